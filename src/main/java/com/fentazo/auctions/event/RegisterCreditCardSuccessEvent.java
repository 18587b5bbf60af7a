package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.CreditCardEntry;

/**
 * A successful credit card registration (add or update) event.
 */
public class RegisterCreditCardSuccessEvent {

  /**
   * The registered card. The field is final, so it cannot change after construction.
   */
  public final CreditCardEntry creditCardEntry;

  public RegisterCreditCardSuccessEvent(CreditCardEntry creditCardEntry) {
    this.creditCardEntry = creditCardEntry;
  }

}
