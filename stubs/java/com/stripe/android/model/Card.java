// Stand-in for com.stripe.android.model.Card (Stripe is a billing service; the real stripe-android is not used):
// the card data the app collects, with only the members the app calls (plus what the Stripe stand-in reads).
package com.stripe.android.model;

public class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;
    private final String name;
    private final String addressLine1;
    private final String addressLine2;
    private final String addressCity;
    private final String addressState;
    private final String addressZip;
    private final String addressCountry;

    public Card(String number, Integer expMonth, Integer expYear, String cvc, String name,
            String addressLine1, String addressLine2, String addressCity, String addressState,
            String addressZip, String addressCountry) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
        this.name = name;
        this.addressLine1 = addressLine1;
        this.addressLine2 = addressLine2;
        this.addressCity = addressCity;
        this.addressState = addressState;
        this.addressZip = addressZip;
        this.addressCountry = addressCountry;
    }

    /**
     * @return whether the number has 12 to 19 digits (spaces and dashes aside) and passes the Luhn check
     */
    public boolean validateNumber() {
        String digits = getDigits();
        // Any 12 to 19 Luhn-valid digits pass here; stripe-android also rejects unknown brands and
        // lengths that don't fit the brand.
        if (digits == null || digits.length() < 12 || digits.length() > 19) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    public String getNumber() {
        return number;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    /**
     * @return the number's digits, or null if it holds anything but digits, spaces and dashes
     */
    private String getDigits() {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("[\\s-]", "");
        return digits.matches("\\d+") ? digits : null;
    }
}
