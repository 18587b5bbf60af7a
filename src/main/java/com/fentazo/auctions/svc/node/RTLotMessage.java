/*
 * Realtime message with a lot's details, its list of bids and its bidding state.
 */
package com.fentazo.auctions.svc.node;

public class RTLotMessage extends RTMessage {
	
	private AuctionLotDetailEntry item;
	private RTBid[] bids;
	private RTState state;
	
	public AuctionLotDetailEntry getItem() {
		return this.item;
	}
	
	public RTBid[] getBids() {
		return this.bids;
	}
	
	/**
	 * Treats the last array element as the newest bid, and returns null for a null or empty array.
	 */
	public RTBid getMostRecentBid() {
		return (this.bids != null && this.bids.length > 0) ? this.bids[this.bids.length - 1] : null;		
	}
	
	public RTState getState() {
		return this.state;
	}
	
}
