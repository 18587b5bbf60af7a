/*
 * Models a bid with an amount and a bidder id, written out by hand as a bid element and also
 * exportable to a Bundle under the EXTRA_BID keys. BidIQ sends its XML as the IQ child element.
 */
package com.fentazo.auctions.svc.xmpp.packet;

import android.os.Bundle;

import org.jivesoftware.smack.packet.PacketExtension;

public class BidMessage implements PacketExtension {

  public static final String ELEMENT = "bid";
  public static final String NAMESPACE = "http://xmpp.quickable.com/auctionv1/bid";

  public static final String EXTRA_BID_AMOUNT = "com.fentazo.auctions.BidMessage.Amount";
  public static final String EXTRA_BID_BIDDER_JID = "com.fentazo.auctions.BidMessage.Bidder";

  private String amount;
  private String bidder;

  public BidMessage() {

  }

  public String getElementName() {
    return ELEMENT;
  }

  public String getNamespace() {
    return NAMESPACE;
  }

  /**
   * Self-closing the tag and adding the end tag hang on the same test, both fields null versus
   * either set, so the output stays balanced; user is written before amount. With amount 650 and
   * no bidder the result is <bid xmlns="...bid"><amount>650</amount></bid>, and with neither it is
   * only <bid xmlns="...bid"/>.
   */
  public String toXML() {
    StringBuilder xml = new StringBuilder();
    xml.append("<");
    xml.append(ELEMENT);
    xml.append(" xmlns=\"");
    xml.append(NAMESPACE);
    xml.append("\"");
    if( (amount == null) && (bidder == null) ){
      xml.append("/>");

    }
    else {
      xml.append(">");
    }
    if(bidder != null) {
      xml.append("<user>");
      xml.append(bidder);
      xml.append("</user>");
    }
    if(amount != null) {
      xml.append("<amount>");
      xml.append(amount);
      xml.append("</amount>");
    }

    if((bidder != null) || amount != null) {
      xml.append("</");
      xml.append(ELEMENT);
      xml.append(">");
    }

    return xml.toString();
  }

  public void setBidder(String jid) { bidder = jid; }

  public String getBidder() { return bidder; }

  public void setAmount(String amount) {
    this.amount = amount;
  }

  public String getAmount() {
    return amount;
  }

  public Bundle getBundle(Bundle b) {
    if(b == null) {
      b = new Bundle();
    }
    // Unset fields are stored as null.
    b.putString(EXTRA_BID_AMOUNT, amount);
    b.putString(EXTRA_BID_BIDDER_JID, bidder);
    return b;
  }
}
