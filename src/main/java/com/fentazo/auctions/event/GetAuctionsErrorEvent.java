package com.fentazo.auctions.event;

/**
 * Used as the error from the controller when the users querys for a list of auctions.
 */
public class GetAuctionsErrorEvent extends AbstractErrorEvent {
    /**
     * Request url, so subscribers can match the failure to their own query.
     */
    public final String url;

    public GetAuctionsErrorEvent(Throwable throwable, String url) {
        super(throwable);
        this.url = url;
    }
}
