/*
 * Checked exception for a rejected bid that adds nothing to QuickXmppException beyond its
 * constructor.
 */
package com.fentazo.auctions.svc.xmpp.err;

public class QuickBidRejectedException extends QuickXmppException {

  private static final long serialVersionUID = -7766053687562847983L;

  public QuickBidRejectedException(String errorId, String errorMsg) {
    super(errorId, errorMsg);
  }
}
