package com.fentazo.auctions.event;

/**
 * Event fired when the auction registration status was updated successfully.
 */
public class UpdateAuctionRegistrationSuccessEvent {

  /**
   * Carries no data. The event type alone signals a successful update.
   */
  public UpdateAuctionRegistrationSuccessEvent() {
  }

}
