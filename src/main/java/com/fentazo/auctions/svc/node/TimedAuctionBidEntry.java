/*
 * Describes one bid on a timed auction: the absentee bid it refers to, its amount, the bidder's
 * registration, the lot and timestamps. It crosses Android component boundaries as a Parcel,
 * writing strings and nested Parcelables in one fixed order that the Parcel constructor reads
 * back. It offers getters, plus setters for the bid id, amount and registration.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class TimedAuctionBidEntry extends ItemEntry implements Parcelable
{
	private String absentee_bid_id;
	/**
	 * Stored as a string; nothing here parses it as a number.
	 */
	private String amount;
	private RegistrationEntry registration;
	private BidEntry absentee_bid;
	private String created_at;
	private String updated_at;
	private AuctionLotSummaryEntry auction_lot;
	private String auction_lot_id;
	
	/**
	 * Each nested Parcelable is read with its own class's loader so the Parcel can create it, and
	 * the sequence must match writeToParcel exactly.
	 */
	public TimedAuctionBidEntry(Parcel in) 
	{
		absentee_bid_id = in.readString();
		amount = in.readString();
		registration = in.readParcelable(RegistrationEntry.class.getClassLoader());
		absentee_bid = in.readParcelable(BidEntry.class.getClassLoader());		
		created_at = in.readString();
		updated_at = in.readString();
		auction_lot = in.readParcelable(AuctionLotSummaryEntry.class.getClassLoader());
		auction_lot_id = in.readString();
	}
	
	@Override
	public int describeContents() 
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeString(absentee_bid_id);
		dest.writeString(amount);
		// Nested objects are written with their class name, and a null registration, bid or lot is
		// written as null and read back as null.
		dest.writeParcelable(registration, flags);;
		dest.writeParcelable(absentee_bid, flags);
		dest.writeString(created_at);
		dest.writeString(updated_at);
		dest.writeParcelable(auction_lot, flags);
		dest.writeString(auction_lot_id);
	}
	
	public String getAbsenteeBidId() {
		return absentee_bid_id;
	}
	
	public void setAbsenteeBidId(String absentee_bid_id) {
		this.absentee_bid_id = absentee_bid_id;
	}
	
	public String getAmount() {
		return amount;
	}
	
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public String getCreatedAt() {
		return created_at;
	}
	
	public String getUpdatedAt() {
		return updated_at;
	}
	
	public RegistrationEntry getRegistration() {
		return registration;
	}
	
	public void setRegistration(RegistrationEntry registration) {
		this.registration = registration;
	}
	
	public BidEntry getAbsenteeBid() {
		return absentee_bid;
	}
	
	public AuctionLotSummaryEntry getAuctionLot() {
		return auction_lot;
	}
	
	public String getAuctionLotId() {
		return auction_lot_id;
	}
	// This is used to regenerate the object.
    // All Parcelables must have a CREATOR that implements these two methods
    public static final Parcelable.Creator<TimedAuctionBidEntry> CREATOR = new Parcelable.Creator<TimedAuctionBidEntry>() {
        public TimedAuctionBidEntry createFromParcel(Parcel in) {
            return new TimedAuctionBidEntry(in);
        }

        public TimedAuctionBidEntry[] newArray(int size) {
            return new TimedAuctionBidEntry[size];
        }
    };
}
