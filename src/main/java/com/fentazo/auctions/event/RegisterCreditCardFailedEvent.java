/*
 * Error event that only forwards its Throwable to AbstractErrorEvent.
 */
package com.fentazo.auctions.event;

public class RegisterCreditCardFailedEvent extends AbstractErrorEvent {
    public RegisterCreditCardFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
