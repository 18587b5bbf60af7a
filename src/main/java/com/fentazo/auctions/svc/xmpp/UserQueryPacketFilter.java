/*
 * Accepts exactly the packets parsed as UserQueryIQ, the type that QuickAuctionQueryUserIQProvider
 * returns, and rejects everything else.
 */
package com.fentazo.auctions.svc.xmpp;

import com.fentazo.auctions.svc.xmpp.packet.UserQueryIQ;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

public class UserQueryPacketFilter implements PacketFilter {

    @Override
    public boolean accept(Packet packet) {
        return packet instanceof UserQueryIQ;
    }
}
