/*
 * Error event that also records a url, fixed at construction because there is no setter.
 */
package com.fentazo.auctions.event;

public class LotDetailsErrorEvent extends AbstractErrorEvent {

    private String mUrl;

    public LotDetailsErrorEvent(Throwable throwable, String url) {
        super(throwable);
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
