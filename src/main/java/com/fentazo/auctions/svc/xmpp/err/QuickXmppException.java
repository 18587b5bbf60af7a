/*
 * Checked exception that carries an error id alongside its message, and the message is also passed
 * to Exception as its own message.
 */
package com.fentazo.auctions.svc.xmpp.err;

public class QuickXmppException extends Exception {

  private static final long serialVersionUID = -4249434378422541580L;

  private final String mErrorId;
  private final String mErrorMessage;


  public QuickXmppException(String errorId, String errorMsg) {
    super(errorMsg);
    mErrorId = errorId;
    mErrorMessage = errorMsg;
  }

  public String getErrorClass() { return mErrorId; }

  /**
   * Always builds a QuickBidRejectedException, whatever the errorId, and returns it typed as the
   * base class.
   */
  public static QuickXmppException createInstance(String errorId, String errorMsg) {
    QuickXmppException err;

    err = new QuickBidRejectedException(errorId, errorMsg);

    return err;
  }
}
