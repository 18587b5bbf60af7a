/*
 * Carries the error id and message from a bid error reply, the quick-error element of the bid
 * namespace. getBundle exposes them under the EXTRA_BID_ERROR keys, and getQuickError wraps them
 * in an exception through QuickXmppException.createInstance.
 */
package com.fentazo.auctions.svc.xmpp.packet;

import android.os.Bundle;

import com.fentazo.auctions.svc.xmpp.err.QuickXmppException;

import org.jivesoftware.smack.packet.IQ;

/**
 * <![CDATA[
 * <iq from='auction10@muc.example.com/54f9a513-2266-4cbd-af63-72da8ac6baaf/someuser@example.com/mobile/obj1'
 * type='error'
 * id='bid23'
 * to='someuser@example.com/mobile'>
 *
 * <quick-error xmlns='http://xmpp.quickable.com/auctionv1/bid'>
 *
 * <tooslow>The auction is over. No longer accepting bids.</tooslow>
 *
 * <quick-error>
 *
 * <error type='cancel'>
 * <item-not-found xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/>
 * </error>
 * </iq>
 * ]]>
 */

public class BidError extends IQ {

  public static final String ELEMENT = "quick-error";
  public static final String NAMESPACE = "http://xmpp.quickable.com/auctionv1/bid";

  public static final String EXTRA_BID_ERROR_ID = "com.fentazo.auctions.BidError.ErrorId";
  public static final String EXTRA_BID_ERROR_MSG = "com.fentazo.auctions.BidError.ErrorMsg";

  /**
   * Becomes the error id of the exception from getQuickError, where getErrorClass returns it
   * again.
   */
  private String errorClass;
  private String errorMessage;


  public BidError() {

  }

  public void setErrorClass(String name) { errorClass = name; }
  public String getErrorClass() { return errorClass; }

  public void setErrorMsg(String msg) { errorMessage = msg; }
  public String getErrorMsg() { return errorMessage; }

  public String getChildElementXML() {
    return "<TODO></TODO>";
  }

  public Bundle getBundle(Bundle b) {
    // A null argument gets a new Bundle; unset fields are stored as null values.
    if(b == null) {
      b = new Bundle();
    }
    b.putString(EXTRA_BID_ERROR_ID, errorClass);
    b.putString(EXTRA_BID_ERROR_MSG, errorMessage);
    return b;
  }

  /**
   * The exception is returned, not thrown, and its concrete type is always
   * QuickBidRejectedException.
   */
  public Exception getQuickError() {
    return QuickXmppException.createInstance(errorClass, errorMessage);
  }
}
