/*
 * Reads a timestamp extension into a TimestampMessage by pulling events until the closing
 * timestamp tag. It takes the text either through nextText on a timestamp start tag or from a bare
 * text event.
 */
package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.packet.TimestampMessage;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class QuickAuctionTimestampProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		TimestampMessage timestamp = new TimestampMessage();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			System.out.println(" name = " + parser.getName() + " type="
					+ eventType);
			if (eventType == XmlPullParser.START_TAG) {
				// For a nested timestamp element, nextText reads its content and leaves the parser
				// on that element's end tag, which then ends the loop.
				if (parser.getName().equals("timestamp")) {
					timestamp.setTimestamp(parser.nextText());
				}
			} else if (eventType == XmlPullParser.TEXT) {
				timestamp.setTimestamp(parser.getText());
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("timestamp")) {
					done = true;
				}
			}
		}
		return timestamp;
	}

}
