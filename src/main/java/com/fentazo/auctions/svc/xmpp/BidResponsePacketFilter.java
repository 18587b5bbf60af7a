/*
 * Recognises IQ replies to a bid. It accepts any BidIQ or BidError, and otherwise any IQ that
 * carries an XMPP error; non-IQ packets are always rejected.
 */
package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.packet.BidError;
import com.fentazo.auctions.svc.xmpp.packet.BidIQ;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

public class BidResponsePacketFilter implements PacketFilter {

	@Override
	public boolean accept(Packet packet) {
		if (packet instanceof IQ) {

			// no need to even check for the auction namespaces
			if (packet instanceof BidIQ || packet instanceof BidError)
				return true;

			// Any IQ carrying an error passes, whatever its namespace, so failed IQs unrelated to
			// bidding are accepted too.
			XMPPError error = packet.getError();
			if (error != null) {
				return true;
			}

		}
		return false;
	}
}
