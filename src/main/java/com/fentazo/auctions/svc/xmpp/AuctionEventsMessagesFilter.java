/*
 * Accepts only messages whose "events" extension in the room-info namespace was parsed into an
 * AuctionEventsMessage; any other packet, or any other extension type, is rejected.
 */
package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.packet.AuctionEventsMessage;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

public class AuctionEventsMessagesFilter implements PacketFilter {

	@Override
	public boolean accept(Packet packet) {
		if (packet instanceof Message) {
			PacketExtension ext = packet
					.getExtension("events",
							"http://xmpp.quickable.com/auctionv1/room-info");
			// A missing extension comes back as null and fails instanceof, so such messages fall
			// through to false.
			if (ext instanceof AuctionEventsMessage) {
				return true;
			}
		}
		return false;
	}

}
