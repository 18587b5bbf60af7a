package com.fentazo.auctions.svc.xmpp;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * This class combines the service's packet filters, and will return true as
 * soon as one of the filters accepts the packet, otherwise it will return false.
 *
 */
public class XmppServicePacketFilter implements PacketFilter {

	private PacketFilter mAuctionInfoFilter;
	private PacketFilter mAuctionEventsFilter;
	private PacketFilter mNewBidPacketFilter;
	private PacketFilter mGroupMessagesFilter;
    private PacketFilter mUserIQFilter;

	
	/**
	 * The filters are created once here and reused for every packet.
	 */
	public XmppServicePacketFilter() {
		mAuctionInfoFilter = new AuctionInfoMessagesFilter();
		mAuctionEventsFilter = new AuctionEventsMessagesFilter();
		mNewBidPacketFilter = new NewBidPacketFilter();
		mGroupMessagesFilter = new GroupMessagesFilter();
        mUserIQFilter = new UserQueryPacketFilter();
	}
	
	@Override
	public boolean accept(Packet packet) {
		// Stops at the first match. The group filter accepts every Message, so the result is true
		// for all messages plus UserQueryIQ packets.
		return mAuctionEventsFilter.accept(packet)
				|| mAuctionInfoFilter.accept(packet)
				|| mNewBidPacketFilter.accept(packet)
				|| mGroupMessagesFilter.accept(packet)
                || mUserIQFilter.accept(packet);
	}
	

}
