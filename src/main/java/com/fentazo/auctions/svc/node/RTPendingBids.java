/*
 * Realtime message carrying a type string and a batch of pending bids.
 */
package com.fentazo.auctions.svc.node;

public class RTPendingBids extends RTMessage {
	
	private String type;
	private RTPendingBid[] message;

	public String getType() {
		return this.type;
	}
	
	public RTPendingBid[] getMessage() {
		return this.message;
	}

}
