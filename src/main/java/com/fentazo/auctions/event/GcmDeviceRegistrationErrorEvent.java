/*
 * Error event that adds nothing beyond the Throwable held by AbstractErrorEvent.
 */
package com.fentazo.auctions.event;

public class GcmDeviceRegistrationErrorEvent extends AbstractErrorEvent {

    public GcmDeviceRegistrationErrorEvent(Throwable throwable) {
        super(throwable);
    }
}
