/*
 * Accepts every Message packet, whatever its type or extensions, and rejects all other packets
 * such as IQ and presence.
 */
package com.fentazo.auctions.svc.xmpp;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class GroupMessagesFilter implements PacketFilter {

	@Override
	public boolean accept(Packet packet) {
		if (packet instanceof Message) {
			return true;
		}
		return false;
	}

}
