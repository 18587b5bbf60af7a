/*
 * Keeps two lists of user strings, one for joins and one for parts, for the events element of the
 * room-info namespace. Callers append with addJoinEvent and addPartEvent, then getBundle puts both
 * lists into an Android Bundle under the EXTRA_JID keys.
 */
package com.fentazo.auctions.svc.xmpp.packet;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

public class AuctionEventsMessage implements PacketExtension {

  public static final String ELEMENT = "events";
  public static final String NAMESPACE = "http://xmpp.quickable.com/auctionv1/room-info";

  public static final String EXTRA_JID_JOINS = "com.fentazo.auctions.Events.Joins";
  public static final String EXTRA_JID_PARTS = "com.fentazo.auctions.Events.Parts";

  private ArrayList<String> joins;
  private ArrayList<String> parts;

  public AuctionEventsMessage() {
    joins = new ArrayList<String>();
    parts = new ArrayList<String>();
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

  public void addJoinEvent(String user) {
    joins.add(user);
  }

  /**
   * Returns the internal list, not a copy, so edits made by the caller change what getBundle later
   * stores.
   */
  public List<String> getJoinEvents() {
    return joins;
  }

  public void addPartEvent(String user) {
    parts.add(user);
  }

  public List<String> getPartEvents() {
    return parts;
  }

  public Bundle getBundle(Bundle b) {
    // A null argument gets a fresh Bundle; otherwise keys are added to the caller's bundle, which
    // is returned.
    if(b == null) {
      b = new Bundle();
    }
    b.putStringArrayList(EXTRA_JID_JOINS, joins);
    b.putStringArrayList(EXTRA_JID_PARTS, parts);
    return b;
  }

}
