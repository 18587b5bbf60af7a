/*
 * Realtime message wrapping a pending bid that was rejected; the bid can be replaced later through
 * its setter.
 */
package com.fentazo.auctions.svc.node;

public class RTRejectedBid extends RTMessage {
	private RTPendingBid bid;
	
	public RTRejectedBid(RTPendingBid bid) {
		this.bid = bid;
	}

	public RTPendingBid getBid() {
		return bid;
	}

	public void setBid(RTPendingBid bid) {
		this.bid = bid;
	}
}
