/*
 * Base for failure events: it holds the Throwable passed to the constructor so getError can return
 * it.
 */
package com.fentazo.auctions.event;

public abstract class AbstractErrorEvent {

    private Throwable throwable;

    protected AbstractErrorEvent(Throwable throwable) {
        this.throwable = throwable;
    }

    public Throwable getError() {
        return throwable;
    }
}
