/*
 * Accepts only messages whose "auction" extension in the auction-info namespace was parsed into an
 * AuctionInfoMessage; every other packet returns false.
 */
package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.packet.AuctionInfoMessage;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

public class AuctionInfoMessagesFilter implements PacketFilter {

	@Override
	public boolean accept(Packet packet) {
		if (packet instanceof Message) {
			PacketExtension ext = packet
					.getExtension("auction",
							"http://xmpp.quickable.com/auctionv1/auction-info");
			// instanceof rejects both a missing extension (null) and one parsed into any other
			// extension type.
			if (ext instanceof AuctionInfoMessage) {
				return true;
			}
		}
		return false;
	}

}
