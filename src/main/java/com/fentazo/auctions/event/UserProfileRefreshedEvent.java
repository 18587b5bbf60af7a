/*
 * Carries the CustomerDetailRecord obtained by a profile refresh so subscribers can read it
 * through getUserDetails.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.CustomerDetailRecord;

public class UserProfileRefreshedEvent {

  private CustomerDetailRecord userDetails;

  public UserProfileRefreshedEvent(CustomerDetailRecord userDetails){
    this.userDetails = userDetails;
  }

  public CustomerDetailRecord getUserDetails () {
    return userDetails;
  }

}
