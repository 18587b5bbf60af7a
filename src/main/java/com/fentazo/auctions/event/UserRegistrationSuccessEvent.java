/*
 * Success event for a registration, carrying the username; the setter lets it be changed after
 * construction.
 */
package com.fentazo.auctions.event;

public class UserRegistrationSuccessEvent {

  private String username;

  public UserRegistrationSuccessEvent(String username) {
    this.username = username;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

}
