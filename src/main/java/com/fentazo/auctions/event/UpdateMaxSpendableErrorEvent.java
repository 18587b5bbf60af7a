/*
 * Error event for a failed max-spendable update, carrying the cause and the auction id involved.
 */
package com.fentazo.auctions.event;

public class UpdateMaxSpendableErrorEvent extends AbstractErrorEvent {

  private String mAuctionId;

  public UpdateMaxSpendableErrorEvent(Throwable throwable, String auctionId) {
    super(throwable);
    this.mAuctionId = auctionId;
  }

  public UpdateMaxSpendableErrorEvent(String auctionId) {
    // With no cause from the caller, a new Throwable with a fixed message is created.
    super(new Throwable("Update max_spendable error"));
    this.mAuctionId = auctionId;
  }

  public String getAuctionId() {
    return mAuctionId;
  }

}
