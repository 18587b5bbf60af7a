/*
 * Parses a quick-error IQ payload into a BidError by pulling events until the closing quick-error
 * tag. The id text becomes the error class and the message text becomes the error message.
 */
package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.packet.BidError;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class QuickAuctionErrorIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		BidError bid = new BidError();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				// Other elements are skipped. If id or message is absent, its setter is never
				// called and the matching BidError field keeps its initial value.
				if (parser.getName().equals("quick-error")) {
					// nothing to do

				} else if (parser.getName().equals("id")) {
					bid.setErrorClass(parser.nextText());

				} else if (parser.getName().equals("message")) {
					bid.setErrorMsg(parser.nextText());

				}
			} else if (eventType == XmlPullParser.END_TAG) {
				if (parser.getName().equals("quick-error")) {
					done = true;
				}
			}
		}
		return bid;
	}
}
