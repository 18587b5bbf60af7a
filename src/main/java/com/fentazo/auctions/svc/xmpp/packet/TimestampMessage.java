/*
 * Holds a server timestamp parsed from text and puts it into a Bundle under EXTRA_TIMESTAMP.
 */
package com.fentazo.auctions.svc.xmpp.packet;

import android.os.Bundle;

import org.jivesoftware.smack.packet.PacketExtension;

public class TimestampMessage implements PacketExtension {

  public static final String ELEMENT = "timestamp";
  public static final String NAMESPACE = "http://xmpp.quickable.com/auctionv1/datetime";

  public static final String EXTRA_TIMESTAMP = "com.fentazo.auctions.Timestamp.Timestamp";

  /**
   * Stays 0 until setTimestamp succeeds, so getBundle stores 0 before then.
   */
  private long timeSinceEpoch;

  public TimestampMessage() {

  }

  public String getElementName() {
    return ELEMENT;
  }

  public String getNamespace() {
    return NAMESPACE;
  }

  public String toXML() {
    return "<TODO></TODO>";
  }

  public void setTimestamp(String time) {
    // Long.valueOf throws NumberFormatException on null or non-numeric text, and the old value is
    // kept.
    timeSinceEpoch = Long.valueOf(time);
  }

  public long getTimestamp() { return timeSinceEpoch; }

  public Bundle getBundle(Bundle b) {
    if(b == null) {
      b = new Bundle();
    }
    b.putLong(EXTRA_TIMESTAMP, timeSinceEpoch);
    return b;
  }
}
