/*
 * Error event that can also carry an auction id, while the cause stays in AbstractErrorEvent.
 */
package com.fentazo.auctions.event;

public class AuctionRegistrationFailedEvent extends AbstractErrorEvent {

    private String mAuctionId;

    /**
     * Leaves the auction id null until setAuctionId is called, so handlers must allow for a
     * missing id.
     */
    public AuctionRegistrationFailedEvent(Throwable throwable) {
        super(throwable);
    }

    public AuctionRegistrationFailedEvent(Throwable throwable, String auctionId) {
        super(throwable);
        mAuctionId = auctionId;
    }

    public String getAuctionId() {
        return mAuctionId;
    }

    public void setAuctionId(String auctionId) {
        this.mAuctionId = auctionId;
    }
}
