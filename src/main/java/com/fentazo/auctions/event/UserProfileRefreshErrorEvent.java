/*
 * Failure event for a profile refresh, exposing the cause through getError.
 */
package com.fentazo.auctions.event;

public class UserProfileRefreshErrorEvent {

  Throwable throwable;

  public UserProfileRefreshErrorEvent(Throwable throwable) {
    this.throwable = throwable;
  }

  public Throwable getError() {
    return throwable;
  }

}
