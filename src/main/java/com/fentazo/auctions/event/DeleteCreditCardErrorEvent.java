/*
 * Error event whose only state is the Throwable passed up to AbstractErrorEvent.
 */
package com.fentazo.auctions.event;

public class DeleteCreditCardErrorEvent extends AbstractErrorEvent {
    public DeleteCreditCardErrorEvent(Throwable throwable) {
        super(throwable);
    }
}
