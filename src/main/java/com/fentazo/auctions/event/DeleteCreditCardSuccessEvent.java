/*
 * Holds a single card id that the constructor sets and setCardId can replace. No validation is
 * done.
 */
package com.fentazo.auctions.event;

public class DeleteCreditCardSuccessEvent {

    private String mCardId;

    public DeleteCreditCardSuccessEvent(String cardId) {
        mCardId = cardId;
    }

    public String getCardId() {
        return mCardId;
    }

    public void setCardId(String cardId) {
        this.mCardId = cardId;
    }

}
