/*
 * Mutable result event naming the auction whose max-spendable update got a response.
 */
package com.fentazo.auctions.event;

public class UpdateMaxSpendableResponseEvent {

  private String mAuctionId;

  public UpdateMaxSpendableResponseEvent(String auctionId) {
    mAuctionId = auctionId;
  }

  public String getAuctionId() {
    return mAuctionId;
  }

  public void setAuctionId(String auctionId) {
    this.mAuctionId = auctionId;
  }

}
