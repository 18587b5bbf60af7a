/*
 * Builds an AuctionInfoMessage from an auction extension by pulling events until the closing
 * auction tag. It copies the starttime, starting-price, winner, winning-price and status texts
 * through the matching setters. A start time in an unknown format is logged and skipped, and the
 * rest of the extension is still read.
 */
package com.fentazo.auctions.svc.xmpp;

import android.util.Log;

import com.fentazo.auctions.svc.XmppService;
import com.fentazo.auctions.svc.xmpp.packet.AuctionInfoMessage;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class QuickAuctionDetailsProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		AuctionInfoMessage auctionInfo = new AuctionInfoMessage();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if (parser.getName().equals("auction")) {
					// nothing to do
				} else if (parser.getName().equals("starttime")) {
					// setRawStartTime can throw NumberFormatException. nextText has already
					// consumed the element, so after logging, parsing resumes with the next
					// sibling instead of aborting the whole extension.
					try {
						auctionInfo.setRawStartTime(parser.nextText());
					} catch (NumberFormatException e) {
						Log.e(XmppService.TAG, "Server provided the start-time in an unknown format.");
					}
				} else if (parser.getName().equals("starting-price")) {
					auctionInfo.setStartingPrice(parser.nextText());
				} else if (parser.getName().equals("winner")) {
					auctionInfo.setWinner(parser.nextText());
				} else if (parser.getName().equals("winning-price")) {
					auctionInfo.setWinningPrice(parser.nextText());
				} else if (parser.getName().equals("status")) {
					auctionInfo.setStatus(parser.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Elements not named above are passed over. Only the auction end tag stops the
				// loop; the end tags of the child elements are consumed by nextText.
				if (parser.getName().equals("auction")) {
					done = true;
				}
			}
		}
		return auctionInfo;
	}

}
