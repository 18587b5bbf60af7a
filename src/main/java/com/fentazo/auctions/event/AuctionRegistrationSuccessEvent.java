/*
 * Holds an auction id set by the constructor. The getter and setter read and replace it with no
 * checks.
 */
package com.fentazo.auctions.event;

public class AuctionRegistrationSuccessEvent {

    private String mAuctionId;

    public AuctionRegistrationSuccessEvent(String auctionId) {
        mAuctionId =auctionId;
    }

    public String getAuctionId() {
        return mAuctionId;
    }

    public void setAuctionId(String auctionId) {
        this.mAuctionId = auctionId;
    }
}
