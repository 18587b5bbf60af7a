/*
 * Parses a bid IQ by pulling XML events until the closing bid tag. The amount text goes into a
 * BidMessage, which is then attached to a new BidIQ as an extension.
 */
package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.packet.BidIQ;
import com.fentazo.auctions.svc.xmpp.packet.BidMessage;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class QuickAuctionBidIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		IQ bid = new BidIQ();
		BidMessage bidMsg = new BidMessage();

		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				// Tags other than bid and amount are skipped. If amount never appears, the
				// attached BidMessage keeps its default amount.
				if (parser.getName().equals("bid")) {
					// nothing to do
				} else if (parser.getName().equals("amount")) {
					bidMsg.setAmount(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// nextText consumes the amount end tag, so only a closing bid tag reaches this
				// check and ends the loop.
				if (parser.getName().equals("bid")) {
					done = true;
				}
			}
		}
		bid.addExtension(bidMsg);
		return bid;
	}

}
