/*
 * Error event that also carries an auction id and a lot id. Both come from the constructor, and
 * the setters can replace them later, so the values are not fixed once the event is built.
 */
package com.fentazo.auctions.event;

public class DeleteBidErrorEvent extends AbstractErrorEvent {

    private String mAuctionId;
    private String mLotId;

    public DeleteBidErrorEvent(Throwable throwable, String auctionId, String lotId) {
        super(throwable);
        mAuctionId = auctionId;
        mLotId = lotId;
    }

    public String getAuctionId() {
        return mAuctionId;
    }

    public void setAuctionId(String auctionId) {
        this.mAuctionId = auctionId;
    }


    public String getLotId() {
        return mLotId;
    }

    public void setLotId(String lotId) {
        this.mLotId = lotId;
    }
}
