/*
 * Copies the editable fields of a card into a request body. The id, brand, last4 and preferred
 * flag are not copied, so they are not sent.
 */
package com.fentazo.auctions.svc.node;

/**
 * Body of POST /{version}/me/payment-methods/stripe/{card_id}, written by CardUpdateRequestSerrializer.
 */
public class EditCreditCardRequest {
    public String name;
    public String address_line1;
    public String address_city;
    public String address_state;
    public String address_zip;
    public String address_country;
    public int exp_month;
    public int exp_year;

    /**
     * Expects a non-null card and copies its values at construction. Later edits to the card do
     * not reach the request.
     */
    public EditCreditCardRequest(CreditCardEntry creditCard) {
        name = creditCard.getOwnerName();
        address_line1 = creditCard.getAddress();
        address_city = creditCard.getAddressCity();
        address_state = creditCard.getAddressState();
        address_zip = creditCard.getAddressZip();
        address_country = creditCard.getAddressCountry();
        exp_month = creditCard.getExpMonth();
        exp_year = creditCard.getExpYear();
    }
}
