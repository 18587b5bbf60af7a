/*
 * Error event for a failed auction registration update, carrying its cause.
 */
package com.fentazo.auctions.event;

public class UpdateAuctionRegistrationErrorEvent extends AbstractErrorEvent {

  public UpdateAuctionRegistrationErrorEvent(Throwable throwable) {
    super(throwable);
  }

}
