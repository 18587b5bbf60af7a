/*
 * Failure event for a user update, exposing its Throwable through getError.
 */
package com.fentazo.auctions.event;

public class UpdateUserFailedEvent {

    Throwable throwable;

    public UpdateUserFailedEvent(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getError() {
        return throwable;
    }

}
