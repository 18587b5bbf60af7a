/*
 * Error event for a set-quantity call; the auction id is only present when built with the string
 * constructor, otherwise it is null.
 */
package com.fentazo.auctions.event;

public class SetQuantityErrorEvent extends AbstractErrorEvent {

  private String mAuctionId;

  public SetQuantityErrorEvent(Throwable throwable) {
    super(throwable);
  }

  public SetQuantityErrorEvent(String auctionId) {
    super(new Throwable("Set quantity error"));
    this.mAuctionId = auctionId;
  }

  public String getAuctionId() {
    return mAuctionId;
  }

}
