/*
 * Signal with no payload that a user update completed successfully.
 */
package com.fentazo.auctions.event;

public class UpdateUserSuccessEvent {

  public UpdateUserSuccessEvent() {
  }

}
