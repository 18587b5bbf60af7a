package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentazo.auctions.util.ServerDateFormat;

import java.util.Date;

public class OfferSummaryEntry implements Parcelable {

	/**
	 * a unique ID identifying the offer. Offer objects with the same row_id are
	 * considered equal.
	 */
	protected String row_id;

	/**
	 * Full Hal URL to see details about this offer
	 */
	protected String self_url;

	/**
	 * Full URL to a human readable page for the offer.
	 */
	protected String detail_url;

	/**
	 * the vendor detail object.
	 * 
	 */
	protected RetailerSummaryEntry retailer;

	/**
	 * the offer title
	 */
	protected String offer_title;

	/**
	 * The offer's original price
	 */
	protected String offer_original_price;

	/**
	 * The offer's discounted purchase price
	 */
	protected String offer_purchase_price;

	/**
	 * the starting time for the offer
	 */
	protected String offer_start_time;

	/**
	 * quantity remaining
	 */
	protected int inventory_remaining;


	/**
	 * JSON deserialization
	 */
	protected OfferSummaryEntry() {

	}

	// BEGIN: Parcelable Interface

	public OfferSummaryEntry(Parcel in) {
		// The field order must mirror writeToParcel exactly, with inventory_remaining read last.
		this.row_id = in.readString();
		this.self_url = in.readString();
		this.detail_url = in.readString();
		// readValue pairs with writeValue, which tags the type, so a null retailer comes back as
		// null.
		this.retailer = (RetailerSummaryEntry) in.readValue(RetailerSummaryEntry.class.getClassLoader());
		this.offer_title = in.readString();
		this.offer_original_price = in.readString();
		this.offer_purchase_price = in.readString();
		this.offer_start_time = in.readString();
		this.inventory_remaining = in.readInt();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.row_id);
		dest.writeString(this.self_url);
		dest.writeString(this.detail_url);
		dest.writeValue(this.retailer);
		dest.writeString(this.offer_title);
		dest.writeString(this.offer_original_price);
		dest.writeString(this.offer_purchase_price);
		dest.writeString(this.offer_start_time);
		dest.writeInt(this.inventory_remaining);
	}

	public static final Parcelable.Creator<OfferSummaryEntry> CREATOR = new Creator<OfferSummaryEntry>() {
		public OfferSummaryEntry createFromParcel(Parcel in) {
			return new OfferSummaryEntry(in);
		}

		public OfferSummaryEntry[] newArray(int size) {
			return new OfferSummaryEntry[size];
		}
	};

	// END: Parcelable Interface

	public String getID() {
		return this.row_id;
	}

	/**
	 * Equality uses row_id only. A null row_id makes the offer unequal to everything, itself
	 * included.
	 */
	public boolean equals(Object o) {
		if (o instanceof OfferSummaryEntry) {
			OfferSummaryEntry offerSummary = (OfferSummaryEntry) o;
			return (this.row_id != null && this.row_id.equals(offerSummary
					.getID()));
		}
		return false;
	}

	public int hashCode() {
		// Equal offers always share a non-null row_id, so their hashes agree.
		return this.row_id.hashCode() + 248 + 124;
	}

	public String getDetailUrl() {
		// Prefers the human-readable page and falls back to the HAL self URL when that is null.
		return (this.detail_url != null) ? this.detail_url : this.self_url;
	}


	public String getTitle() {
		return this.offer_title;
	}

	public int getInventoryRemaining() {
		return this.inventory_remaining;
	}


	public String getStartTimeString() {
		return this.offer_start_time;

	}

	public Date getStartTime() {
		// A new ServerDateFormat is built on each call, so no formatter is shared between callers.
		ServerDateFormat sdf = new ServerDateFormat();

		return sdf.parse(offer_start_time);

	}

	/**
	 * Prices stay as the server's strings. No numeric conversion happens here.
	 */
	public String getPurchasePrice() {
		return this.offer_purchase_price;

	}

	public String getOriginalPrice() {
		return this.offer_original_price; 
	}
}
