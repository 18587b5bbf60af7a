/*
 * Collects room join and part notices from an events extension into an AuctionEventsMessage by
 * pulling events until the closing events tag. Each join or part element's text is added as one
 * event in document order, so several of each may appear.
 */
package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.packet.AuctionEventsMessage;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class QuickAuctionEventsProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		AuctionEventsMessage events = new AuctionEventsMessage();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			// Prints the name of every event to standard output. For text events getName returns
			// null, which prints as "null".
			System.out.println(" name=" + parser.getName());
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("events")) {
					// nothing to do
				} else if (parser.getName().equals("join")) {
					events.addJoinEvent(parser.nextText());
				} else if (parser.getName().equals("part")) {
					events.addPartEvent(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("events")) {
					done = true;
				}
			}
		}
		return events;
	}

}
