/*
 * Realtime message for a bid awaiting confirmation, with the amount, the sending time as raw text,
 * and the bidder both as an RTUser and as an id.
 */
package com.fentazo.auctions.svc.node;

public class RTPendingBid extends RTMessage {
	
	private int bid;
	private String txts;
	private RTUser user;
	private String user_id;
	private boolean pending;
	
	public int getBid() {
		return this.bid;
	}
	
	public String getTxts() {
		return this.txts;
	}

	public boolean isPending() {
		return this.pending;
	}

	public RTUser getUser() {
		return this.user;
	}
	
	public String getUserId() {
		return this.user_id;
	}
	
}
