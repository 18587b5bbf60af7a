/*
 * Accepts only messages whose "bid" extension in the bid namespace was parsed into a BidMessage,
 * the type that QuickAuctionBidProvider returns.
 */
package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.packet.BidMessage;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

public class NewBidPacketFilter implements PacketFilter {

	@Override
	public boolean accept(Packet packet) {
		if (packet instanceof Message) {
			PacketExtension ext = packet
					.getExtension("bid",
							"http://xmpp.quickable.com/auctionv1/bid");
			if (ext instanceof BidMessage) {
				return true;
			}
		}
		return false;
	}

}
