/*
 * Event carrying the auction id whose set-quantity call succeeded.
 */
package com.fentazo.auctions.event;

public class SetQuantityResponseEvent {

  private String mAuctionId;

  public SetQuantityResponseEvent(String auctionId) {
    mAuctionId = auctionId;
  }

  public String getAuctionId() {
    return mAuctionId;
  }

}
