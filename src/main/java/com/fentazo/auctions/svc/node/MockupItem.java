package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class MockupItem implements Parcelable {

	/**
	 * a unique ID identifying the item. Items with the same row_id are
	 * considered equal.
	 */
	protected String row_id;

	/**
	 * Full Hal URL to see details about this item
	 */
	protected String self_url;

	/**
	 * Full URL to a human readable page for the item.
	 */
	protected String detail_url;
	/**
	 * the item title
	 */
	protected String title;

	/**
	 * number of lots
	 */
	protected int lot_count;

	/**
	 * The string saying why the catalog is live or starting soon
	 */
	protected String date_string;
	/**
	 * the lot being live at the auction or not
	 */
	protected boolean is_live;

	/**
	 * is auction starting soon
	 */
	protected boolean is_starting_soon;

	/**
	 * JSON deserialization
	 */
	protected MockupItem() {

	}

	/**
	 * 1 marks the item live and 2 marks it starting soon. Any other value leaves both flags false.
	 */
	public MockupItem(String title, int isLiveCount) {
		this.title = title;
		is_live = isLiveCount == 1;
		is_starting_soon = isLiveCount == 2;
	}
	public MockupItem(String title, int count, String date_string) {
		this.title = title;
		this.lot_count = count;
		this.date_string = date_string;
	}

	// BEGIN: Parcelable Interface

	public MockupItem(Parcel in) {
		// Only row_id, self_url and detail_url go into a parcel, in this order on both sides.
		this.row_id = in.readString();
		this.self_url = in.readString();
		this.detail_url = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.row_id);
		dest.writeString(this.self_url);
		dest.writeString(this.detail_url);
	}

	public static final Parcelable.Creator<MockupItem> CREATOR = new Creator<MockupItem>() {
		public MockupItem createFromParcel(Parcel in) {
			return new MockupItem(in);
		}

		public MockupItem[] newArray(int size) {
			return new MockupItem[size];
		}
	};

	// END: Parcelable Interface

	public String getID() {
		return this.row_id;
	}

	/**
	 * Equality rests on row_id alone. An item with a null row_id equals nothing, not even itself.
	 */
	public boolean equals(Object o) {
		if (o instanceof MockupItem) {
			MockupItem mockupItem = (MockupItem) o;
			return (this.row_id != null && this.row_id.equals(mockupItem
					.getID()));
		}
		return false;
	}

	public int hashCode() {
		return this.row_id.hashCode() + 248 + 124;
	}

	public String getDetailUrl() {
		// Falls back to the HAL self URL when no human-readable page URL is set.
		return (this.detail_url != null) ? this.detail_url : this.self_url;
	}

	public String getTitle() {
		return this.title;
	}

	public boolean isLive() {
		return this.is_live;
	}

	public boolean isStartingSoon() {
		return this.is_starting_soon;
	}

	public int getLotCount() {
		return lot_count;
	}

	public String getDateString() {
		return date_string;
	}
}
