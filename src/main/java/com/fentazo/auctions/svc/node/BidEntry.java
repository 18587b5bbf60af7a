package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fentazo.auctions.util.TypedJsonString;
import com.google.gson.JsonObject;

import java.util.Comparator;

import retrofit.mime.TypedInput;

/**
 * Class BidEntry represents a paddle bid. Values of this class are read and written to/from server.
 */
public class BidEntry extends ItemEntry implements Parcelable {
	/**
	 * Bid fields as the server uses them. The Parcel form covers only part of them.
	 */
	private String auction_id;
	private String registration_id;
	private String lot_id;
	private String amount;
	private String group_id;
	private String max_bid;
	private String currency_code;
	/**
	 * Defaults to true. getAsJsonObject also forces it to true.
	 */
	private boolean confirmed = true;

    private boolean plus_one;
    private String auction_lot_id;

	/**
	 * Bid Group Comparator
	 *
	 */
	public static class BidComparator implements Comparator<BidEntry>{
		@Override
		public int compare(BidEntry lhs, BidEntry rhs) {
			// Bids with no group id, null or empty, sort before grouped ones. Grouped bids are
			// ordered by id, ignoring case.
			if(TextUtils.isEmpty(lhs.getGroupId()) && TextUtils.isEmpty(rhs.getGroupId())){
				return 0;
			}
			else if(TextUtils.isEmpty(lhs.getGroupId()) && !TextUtils.isEmpty(rhs.getGroupId())){
				return -1;
			}
			else if(!TextUtils.isEmpty(lhs.getGroupId()) && TextUtils.isEmpty(rhs.getGroupId())){
				return 1;
			}
			else{
				return lhs.getGroupId().compareToIgnoreCase(rhs.getGroupId());
			}
		}

	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Method writes to a Parcel the bid object data in specific order
	 * @param parcel
	 * @param flags
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		// The order must match the Parcel constructor. This writes self_url directly instead of
		// calling super.writeToParcel.
		parcel.writeString(auction_id);
		parcel.writeString(self_url);
		parcel.writeString(lot_id);
		parcel.writeString(registration_id);
		parcel.writeString(max_bid);
		parcel.writeString(group_id);
		// Booleans take one byte each, and the reader treats only 1 as true.
		parcel.writeByte((byte) (confirmed ? 1 : 0));
        parcel.writeByte((byte) (plus_one ? 1 : 0));
		parcel.writeString(currency_code);
        parcel.writeString(auction_lot_id);
	}

	/**
	 * Constructor would accept android Parcel object as an argument and
	 * initialize the fields with data in Parcel class object.
	 *
	 * @param in : parcel object
	 */
	public BidEntry(Parcel in){
		// Reads in the same order writeToParcel writes.
		auction_id = in.readString();
		self_url = in.readString();
		lot_id = in.readString();
		registration_id = in.readString();
		max_bid = in.readString();
		group_id = in.readString();
		confirmed = in.readByte() == 1;
        plus_one = in.readByte() == 1;
		currency_code = in.readString();
        auction_lot_id = in.readString();
	}

	public BidEntry(){}

	/**
	 * Parcelable creator.
	 *
	 */
	public static final Creator<BidEntry> CREATOR = new Creator<BidEntry>() {
		public BidEntry createFromParcel(Parcel in) {
			return new BidEntry(in);
		}

		public BidEntry[] newArray(int size) {
			return new BidEntry[size];
		}
	};

	/**
	 * Returns the Auction Lot ID
	 *
	 * @return String: the auction lot ID
	 */
	public String getLotId(){
		return lot_id;
	}

	/**
	 * Returns the registration ID
	 *
	 * @return String: the registration ID
	 */
	public String getRegistrationId(){
		return registration_id;
	}

	/**
	 * Returns the absentee bids for an auction lot
	 *
	 * @return String: the absentee bids for an auction lot
	 */
	public String getAbsenteeBid(){
		return max_bid;
	}

    /**
     * Returns AbsenteeBid as CurrencyValue or null
     *
     * @return null, if any of max_bid and currency_code is null
     * @return CurrencyValue
     */
    public CurrencyValue getAbsenteeBidCurrencyValue(){
        // Returns null unless both max_bid and currency_code are set.
        return (max_bid != null && currency_code != null) ? new CurrencyValue(max_bid, currency_code) : null;
    }

	/**
	 * Stores the auciton lot ID
	 *
	 * @param lot_id String: lot ID of the auction lot
	 */
	public void setAuctionLotId(String lot_id){
		// This sets lot_id, not auction_lot_id.
		this.lot_id = lot_id;
	}

	/**
	 * Stores the registration ID
	 *
	 * @param registration_id String: the registration ID
	 */
	public void setRegistrationId(String registration_id){
		this.registration_id = registration_id;
	}

	/**
	 * Stores the absentee bids
	 *
	 * @param string String: the absentee bids
	 */
	public void setAbsenteeBid(String string) {
		// This writes max_bid, the same field setMaxBid writes.
		this.max_bid = string;
	}

	/**
	 * Getter for the group_id field
	 *
	 * @return String: the group_id field
	 */
	public String getGroupId(){
		return this.group_id;
	}

	/**
	 * Setter for the group_id field
	 *
	 * @param group_id String: the group_id field
	 */
	public void setGroupId(String group_id){
		this.group_id = group_id;
	}

	/**
	 * Setter for the confirmed field
	 *
	 * @param confirmed the confirmed field
	 */
	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public String getAuctionId() {
		return this.auction_id;
	}

	public void setAuctionId(String auctionId) {
		this.auction_id = auctionId;
	}


	/**
	 * @return the amount
	 */
	public String getAmount() {
		return amount;
	}

	/**
	 * @param amount the amount to set
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * @param code
	 */
	public void setCurrencyCode(String code){
		currency_code = code;
	}

	/**
	 * @return the currency_code
	 */
	public String getCurrencyCode() {
		return currency_code;
	}

	/**
	 * @param maxBid the max_bid to set
	 */
	public void setMaxBid(String maxBid) {
		this.max_bid = maxBid;
	}

	/**
	 * @return a boolean that indicates if the bid was confirmed
	 */
	public boolean isConfirmed() {
		return confirmed;
	}

    /**
     * @return a boolean that indicates if the bid was plus_one
     */
    public boolean isPlus_one() {
        return plus_one;
    }

    /**
     * @return the auction_lot_id
     */
    public String getAuctionLotId() {
        return auction_lot_id;
    }


	/**
	 * Translate this bid into a TypedInput object to be sent as a post
	 * parameter object to the server
	 *
	 * @return
	 */
	public TypedInput getAsTypedInput() {
		// The body is the text of getAsJsonObject, so building it also sets confirmed to true.
		JsonObject json = getAsJsonObject();
		TypedInput body = new TypedJsonString(json.toString());

		return body;
	}


	/**
	 * Translate this bid into a String Object to be sent to the server
	 *
	 * @return the Bid
	 */
	public JsonObject getAsJsonObject(){
		JsonObject map = new JsonObject();
		// Null fields are left out, except group_id. That key is always present and becomes JSON
		// null when unset.
		if(auction_id != null) {
			map.addProperty("auction_id", auction_id);
		}
		if(lot_id != null) {
			map.addProperty("lot_id", lot_id);
		}
		if(registration_id != null) {
			map.addProperty("registration_id", registration_id);
		}
		if(max_bid != null) {
			map.addProperty("max_bid", max_bid);
		}
		map.addProperty("group_id", group_id);
        // This sets the object's own field too, so after building a request isConfirmed() returns
        // true.
        confirmed = true;
		map.addProperty("confirmed", confirmed);
        map.addProperty("plus_one", plus_one);
		if(amount != null) {
			map.addProperty("amount", amount);
		}
		if(currency_code != null) {
			map.addProperty("currency_code", currency_code);
		}

		return map;
	}

}
