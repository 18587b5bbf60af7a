/*
 * Callback contract for the registration steps: confirmation, shipping address, payment data with
 * a Stripe card and cardholder name, and main user details. A second shipping overload also
 * carries the two user ids.
 */
package com.fentazo.auctions;

import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.stripe.android.model.Card;

public interface UserRegistrationCallback {
    void onConfirmSuccessRegistration();

    void onShippingAddressFilled(AddressEntry shippingAddress);

    void onUserPaymentDataFilled(AddressEntry billingAddress, Card card, String cardholder);

    void onMainUserInfoFilled(String mainUserId, String secondUserId, UpdateCustomerRequest user);

    void onShippingAddressFilled(String mainUserId, String secondUserId, AddressEntry shippingAddress);
}
