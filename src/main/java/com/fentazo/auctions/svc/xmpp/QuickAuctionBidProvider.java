/*
 * Parses a bid message extension into a BidMessage by pulling events until the closing bid tag.
 * The user and amount element texts become the bidder and the amount.
 */
package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.packet.BidMessage;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class QuickAuctionBidProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		BidMessage bid = new BidMessage();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				// Unknown elements are ignored. A repeated user or amount element overwrites the
				// earlier value, so the last one wins.
				if (parser.getName().equals("bid")) {
					// nothing to do
				} else if (parser.getName().equals("user")) {
					bid.setBidder(parser.nextText());
				} else if (parser.getName().equals("amount")) {
					bid.setAmount(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Stopping on the bid end tag leaves the parser positioned at the end of the
				// extension, where Smack expects a provider to leave it.
				if (parser.getName().equals("bid")) {
					done = true;
				}
			}
		}
		return bid;
	}

}
