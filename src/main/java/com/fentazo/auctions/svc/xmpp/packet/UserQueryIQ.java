/*
 * IQ for asking about one user in the user-info namespace, also holding the name, quick id,
 * profile URL and thumbnail URL set on it. getChildElementXML builds the query by hand, and the
 * jid is the only field it writes, and only for a get request.
 */
package com.fentazo.auctions.svc.xmpp.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * <![CDATA[
 * <iq to='bidder@example.com/mobile'
 * from='auction10@muc.example.com/54f9a513-2266-4cbd-af63-72da8ac6baaf/someuser@example.com/tablet/obj0'
 * type='result'
 * id='test1'>
 * <query xmlns='http://xmpp.quickable.com/auctionv1/user-info'>
 * <user>
 * <jid>
 * someuser@example.com/tablet
 * </jid>
 * <name>Sample User</name>
 * <profile>http://profile/someuser</profile>
 * <thumbnail>http://thumbnail/someuser</thumbnail>
 * </user>
 * </query>
 * </iq>
 * ]]>
 */

public class UserQueryIQ extends IQ {

  public static final String ELEMENT = "query";
  public static final String NAMESPACE = "http://xmpp.quickable.com/auctionv1/user-info";

  private String userjid;
  private String userQuickId;
  private String name;
  private String thumbnailUrl;
  private String self_url;

  public UserQueryIQ() {

  }

  /**
   * Sets the type to GET, which getChildElementXML needs before it writes the jid; the no-arg
   * constructor leaves the default type.
   */
  public UserQueryIQ(String jid) {
    userjid = jid;
    setType(Type.GET);
  }

  public void setUserJID(String jid) {
    userjid = jid;
  }

  public String getUserJID() {
    return userjid;
  }

  public void setUserQuickId(String quickId) {
    userQuickId = quickId;
  }

  public String getUserQuickId() {
    return userQuickId;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setThumbnailUrl(String url) {
    thumbnailUrl = url;
  }

  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  public void setUserProfileUrl(String url) {
    self_url = url;
  }

  public String getUserProfileUrl() {
    return self_url;
  }

  public String getChildElementXML() {
    StringBuilder xml = new StringBuilder();
    xml.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
    xml.append("<user>");
    if (Type.GET.equals(getType())) {
      if (userjid != null) {
        xml.append("<jid>").append(userjid).append("</jid>");
      }
    }

    xml.append("</user>");
    xml.append("</").append(ELEMENT).append(">");

    return xml.toString();
  }
}
