/*
 * Error event for a failed user registration, passing its cause to AbstractErrorEvent.
 */
package com.fentazo.auctions.event;

public class UserRegistrationFailedEvent extends AbstractErrorEvent {

  public UserRegistrationFailedEvent(Throwable throwable) {
    super(throwable);
  }

}
