/*
 * Holds an auction's state from the auction-info element: server start time, starting price,
 * current high bid, its bidder and a status string. setRawStartTime stores the start time,
 * computeLocalStartTime maps it onto the device clock, and getBundle puts all of it into a Bundle
 * under the EXTRA keys. computeLocalStartTime must run before getBundle, or the local start time
 * stored is still 0.
 */
package com.fentazo.auctions.svc.xmpp.packet;

import android.os.Bundle;
import android.text.TextUtils;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 *
 <![CDATA[
 <iq from='auction1@muc.example.com/bob'
 type='result'
 id='info2'
 to='bob@example.com/mobile'>
 <auction xmlns='http://xmpp.quickable.com/auctionv1/auction-info'>
 <started>148023</started>
 <localstart>9830</localstart>
 <reserve>500</reserve>
 <high>650</high>
 <winner>charlie@example.com/mobile</winner>
 </auction>
 </iq>
 ]]>
 *
 */
public class AuctionInfoMessage implements PacketExtension {

  /**
   * Suggested values for setStatus; setStatus itself stores any string as given.
   */
  public static final String STATUS_WAITING_USERS = "WAITING";
  public static final String STATUS_ABOUT_TO_START = "STARTING";
  public static final String STATUS_ONGOING = "ONGOING";
  public static final String STATUS_DONE = "CLOSED";

  public static final String ELEMENT = "auction";
  public static final String NAMESPACE = "http://xmpp.quickable.com/auctionv1/auction-info";

  public static final String EXTRA_WINNER = "com.fentazo.auctions.winner";
  public static final String EXTRA_STARTING_PRICE = "com.fentazo.auctions.startingPrice";
  public static final String EXTRA_WINNING_PRICE = "com.fentazo.auctions.winningPrice";
  public static final String EXTRA_LOCAL_START_TIME = "com.fentazo.auctions.localStartTime";

  public static final String EXTRA_STATUS = "com.fentazo.auctions.status";

  /**
   * Device-clock milliseconds; set only by computeLocalStartTime.
   */
  private long localStartTime;
  private long startTime;
  private String startingPrice;     //Lowest starting price
  private String winningPrice;  //Current highest bid
  private String winner;            //Current highest bidder
  private String status; //Allows the user to know what's happening

  public AuctionInfoMessage(){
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

  public void setRawStartTime(String time) throws NumberFormatException {
    // A null time throws NullPointerException at trim; blank text stores -1, any other text is
    // parsed and non-numeric text throws NumberFormatException.
    if(TextUtils.isEmpty(time.trim())) {
      startTime = -1;
    }
    else {
      startTime = Long.valueOf(time);
    }
  }

  public long getRawStartTime() {
    return startTime;
  }

  /**
   * Returns the same raw value as getRawStartTime, with no conversion.
   */
  public long getStartTime() {
    return startTime;
  }

  public void setStartingPrice(String amount) {
    startingPrice = amount;
  }

  public String getStartingPrice() {
    return startingPrice;
  }

  public void setWinningPrice(String amount) {
    this.winningPrice = amount;
  }

  public String getWinningPrice() {
    return winningPrice;
  }

  public void setWinner(String jid) {
    winner = jid;
  }

  public String getWinner() {
    return winner;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getStatus() {
    return status;
  }

  public long computeLocalStartTime(long currentTime) {
    long now = System.currentTimeMillis();
    // Both times are taken as seconds and the gap is scaled to milliseconds on top of the device
    // clock: startTime 148023 with currentTime 148013 gives diffS 10, so the result is now plus
    // 10000. A start already past gives a time before now.
    long diffS = startTime - currentTime;
    localStartTime = now +  (1000 * diffS);
    return localStartTime;
  }

  public Bundle getBundle(Bundle b) {
    if(b == null) {
      b = new Bundle();
    }
    // Still 0 here unless computeLocalStartTime ran first.
    b.putLong(EXTRA_LOCAL_START_TIME, localStartTime);
    b.putString(EXTRA_STARTING_PRICE, startingPrice);
    b.putString(EXTRA_WINNER, winner);
    b.putString(EXTRA_WINNING_PRICE, winningPrice);
    b.putString(EXTRA_STATUS, status);
    return b;
  }
}
