/*
 * Error event whose state is only the Throwable kept by AbstractErrorEvent.
 */
package com.fentazo.auctions.event;

public class LoginErrorEvent extends AbstractErrorEvent {

    public LoginErrorEvent(Throwable throwable) {
        super(throwable);
    }
}
