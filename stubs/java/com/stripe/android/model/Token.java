// Stand-in for com.stripe.android.model.Token (Stripe is a billing service; the real stripe-android is not used):
// a card token made by the Stripe stand-in; the app only reads its id.
package com.stripe.android.model;

public class Token {
    private final String id;

    public Token(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
