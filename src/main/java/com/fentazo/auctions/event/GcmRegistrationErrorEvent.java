/*
 * Error event holding only the Throwable passed up to AbstractErrorEvent.
 */
package com.fentazo.auctions.event;

public class GcmRegistrationErrorEvent extends AbstractErrorEvent {

    public GcmRegistrationErrorEvent(Throwable throwable) {
        super(throwable);
    }
}
