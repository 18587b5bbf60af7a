package com.fentazo.auctions.svc.node;

import java.util.Date;

/**
 * A bid as received over the realtime channel, with its amount, sender, state and send and receive
 * times.
 */
public class RTBid extends RTMessage {
	
	public int bid;
	public Date rxts;
	public Date txts;
	public String user_id;
	public String paddle;
	public boolean active;
	public RTState state;
	public String type;
	
	public int getAmount() {
		return this.bid;
	}
	
	public Date getTimestamp() {
		return this.rxts;
	}
	
	/**
	 * Milliseconds from txts to rxts, so txts at 1000 ms and rxts at 1250 ms gives 250. Returns -1
	 * when either time is missing.
	 */
	public long getLatency() {
		long ret = -1;
		if ((this.rxts != null) && (this.txts != null))
			ret = this.rxts.getTime() - this.txts.getTime();
		return ret;
	}
	
	public String getUserId() {
		return this.user_id;
	}
	public String getPaddleNumber() {
		return this.paddle;
	}
	public boolean isActive() {
		return this.active;
	}
	public RTState getState() {
		return this.state;
	}
	public String getType() {
		return this.type;
	}
	/**
	 * The literal comes first, so a null type yields false.
	 */
	public boolean isFloorBid() {
		return "floor".equals(this.type);
	}
	
}
