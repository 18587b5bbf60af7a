/*
 * Realtime message wrapping the current absentee bid as a BidEntry, set once through the
 * constructor.
 */
package com.fentazo.auctions.svc.node;

public class RTCurrentAbsenteeBid extends RTMessage {
	
	private BidEntry absenteeBid;

	public RTCurrentAbsenteeBid(BidEntry absenteeBid) {
		this.absenteeBid = absenteeBid;
	}
	
	public BidEntry getAbsenteeBid(){
		return this.absenteeBid;
	}

}
