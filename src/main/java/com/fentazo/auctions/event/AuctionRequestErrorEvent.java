package com.fentazo.auctions.event;

/**
 * Used as the error from the controller when the users querys a particular auction by id.
 */
public class AuctionRequestErrorEvent extends AbstractErrorEvent {
    /**
     * Id of the requested auction, so subscribers can match the failure.
     */
    public final String auctionId;

    public AuctionRequestErrorEvent(Throwable throwable, String auctionId) {
        super(throwable);
        this.auctionId = auctionId;
    }
}
