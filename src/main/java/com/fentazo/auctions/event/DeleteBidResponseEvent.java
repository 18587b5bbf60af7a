/*
 * Pairs an auction id with a lot id. The constructor sets both and the setters can change them.
 * Null ids are stored as given.
 */
package com.fentazo.auctions.event;

public class DeleteBidResponseEvent {

    private String mAuctionId;
    private String mLotId;

    public DeleteBidResponseEvent(String auctionId, String lotId) {
        this.mAuctionId = auctionId;
        this.mLotId = lotId;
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
