/*
 * IQ that sends a bid amount by wrapping a BidMessage, whose XML becomes the IQ's child element,
 * and that reports acceptance of a result into a Bundle.
 */
package com.fentazo.auctions.svc.xmpp.packet;

import android.os.Bundle;

import org.jivesoftware.smack.packet.IQ;

public class BidIQ extends IQ {

  public static final String ELEMENT = "bid";
  public static final String NAMESPACE = "http://xmpp.quickable.com/auctionv1/bid";

  public static final String EXTRA_BID_ACCEPTED = "com.fentazo.auctions.BidAccepted";

  private BidMessage bidMessage;

  public BidIQ() {
    bidMessage = new BidMessage();
  }

  /**
   * Unlike the no-arg constructor, this one marks the IQ as a set request.
   */
  public BidIQ(String amount) {
    bidMessage = new BidMessage();
    bidMessage.setAmount(amount);
    setType(Type.SET);
  }

  public void setAmount(String amount) {
    // Both constructors already create bidMessage, so this only guards against a null one.
    if(bidMessage == null) {
      bidMessage = new BidMessage();
    }
    bidMessage.setAmount(amount);
  }

  public String getChildElementXML() {
    return bidMessage.toXML();
  }

  public Bundle getBundle(Bundle b) {
    if(b == null) {
      b = new Bundle();
    }

    // The accepted flag is written only for a result carrying no error; in every other case
    // nothing is written, not even false.
    if(Type.RESULT.equals(getType())) {
      if(getError() == null) {
        b.putBoolean(EXTRA_BID_ACCEPTED, true);
      }
    }

    return b;
  }

}
