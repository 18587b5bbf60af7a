/*
 * Error event that only passes its Throwable up to AbstractErrorEvent.
 */
package com.fentazo.auctions.event;

public class AddAddressFailedEvent extends AbstractErrorEvent {
    public AddAddressFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
