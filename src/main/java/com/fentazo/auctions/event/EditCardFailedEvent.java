/*
 * Error event whose only state is the Throwable kept by AbstractErrorEvent.
 */
package com.fentazo.auctions.event;

public class EditCardFailedEvent extends AbstractErrorEvent {
    public EditCardFailedEvent(Throwable throwable) {
        super(throwable);
    }
}
