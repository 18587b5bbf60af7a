/*
 * Realtime bidding state of a lot: prices as decimal strings, time markers, an active flag and an
 * auctioneer message. The is-methods work out the phase from which of active, started_at,
 * ending_at and ended_at are set, and from the message text.
 */
package com.fentazo.auctions.svc.node;

import java.math.BigDecimal;
import java.util.Date;

public class RTState extends RTMessage {

	public int multiple;
	public String message;
	public RTBid highbid;
	public String starting_price;
	public String ending_price;
	public String asking_price;
	public String increment;
	public Date ending_at;
	public Date starting_at;
	public Date ended_at;
	public Date started_at;
	private Date rxts;
	public boolean active;
	public boolean increment_lock;
	
	private int timer;
	
	/**
	 * Parses the decimal string and drops any fraction, so "12.75" gives 12. asking_price must be
	 * set, since new BigDecimal(null) throws.
	 */
	public int getAskingPrice() {
		return (new BigDecimal(this.asking_price)).intValue();
	}
	
	public int getStartingPrice() {
		return (new BigDecimal(this.starting_price)).intValue();
	}
	
	public String getIncrement() {
		return this.increment;
	}
	
	public boolean isActive() {
		return this.active;
	}
	
	public int getEndingPrice() {
		return (new BigDecimal(this.ending_price)).intValue();
	}

	public boolean isPaused() {
		return (!this.active) && (this.ended_at == null) && (this.ending_at == null);
	}
	
	public boolean isClosed() {
		return (!this.active) && (this.ended_at != null);
	}
	
	/**
	 * Compares case-sensitively and ignores both its argument and the active flag, unlike
	 * isFairWarning.
	 */
	public boolean isFairWarningOccurring(Date currentTimeOffsetToServer) {
		if (message == null) {
			return false;
		}
		return message.equals("Fair Warning");
	}
	
	public boolean isFairWarning(){
		if ( active && message != null 
				&& message.toLowerCase().equals("fair warning") ) {
			return true;
		}
		return false;
	}

	public boolean isLastCall(){
		if ( active && message != null 
				&& message.toLowerCase().equals("last call") ) {
			return true;
		}
		return false;
	}
	
	public RTBid getHighBid() {
		return this.highbid;
	}
	
	public int getTimer() {
		return this.timer;
	}
	
	public boolean isBiddingAboutToBegin() {
		return (!this.active) && (this.started_at == null);
	}
	
	/**
	 * Integer halving rounds down, so an asking price of "110" with an increment of "15" gives 110
	 * - 7 = 103.
	 */
	public int halfIncrementAskingPrice() {
		return this.getAskingPrice() - ((new BigDecimal(this.getIncrement())).intValue() / 2); 
	}

	public boolean isEnding() {
		return this.active && (this.ended_at != null);
	}

	public boolean isPassed() {
		// highbid must be non-null here and in isOpeningBid.
		return (!this.active) && (this.highbid.bid == 0);
	}
	
	public boolean isTimed() {
		return (this.timer > 0);
	}

	public boolean isOpeningBid() {
		return (this.highbid.user_id == null) && (this.highbid.bid == 0);
	}

	// Helpers for handling asking price update messages
	
	public boolean isStandardMessage(){
		return this.message != null && !isLastCall() && !isFairWarning();
	}

	/**
	 * A message that is not standard is null, a last call or a fair warning, and the last two are
	 * excluded, so this is true only when rxts is set and message is null.
	 */
	public boolean isAskingPriceChangedByAuctioneer(){
		return (this.rxts != null) && !isStandardMessage() && !isLastCall() && !isFairWarning();
	}
	
	public Date getRxts(){
		return rxts;
	}
	
}
