/*
 * Parses a user query IQ into a UserQueryIQ by pulling events until the closing query tag. It
 * copies the jid, quickable-id, name, thumbnail-url and self-url texts into the matching setters.
 * The user wrapper element is passed over, so its children are read as if they sat directly under
 * query.
 */
package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.packet.UserQueryIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class QuickAuctionQueryUserIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// Declared as IQ but always created as a UserQueryIQ, which is why the casts inside the
		// loop succeed.
		IQ userQuery = new UserQueryIQ();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			System.out.println("UQ name=" + parser.getName());
			System.out.println("UQ  ns=" + parser.getNamespace());
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("query")) {
					// nothing to do
					System.out.println("UQ ns=" + parser.getNamespace());
				} else if (parser.getName().equals("user")) {
					// ignore
				} else if (parser.getName().equals("jid")) {
					((UserQueryIQ) userQuery).setUserJID(parser.nextText());
				} else if (parser.getName().equals("quickable-id")) {
					((UserQueryIQ) userQuery).setUserQuickId(parser
							.nextText());
				} else if (parser.getName().equals("name")) {
					((UserQueryIQ) userQuery).setName(parser.nextText());
				} else if (parser.getName().equals("thumbnail-url")) {
					((UserQueryIQ) userQuery).setThumbnailUrl(parser
							.nextText());
				} else if (parser.getName().equals("self-url")) {
					((UserQueryIQ) userQuery).setUserProfileUrl(parser
							.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Only the query end tag stops the loop. End tags of user and its children are
				// passed over, and child end tags are already consumed by nextText.
				if (parser.getName().equals("query")) {
					done = true;
				}
			}
		}
		return userQuery;
	}

}
