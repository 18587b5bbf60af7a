/*
 * A bid entry that adds a flag, a token and a type string to the ItemEntry fields, and parcels
 * them after the parent's fields.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveBidEntry extends ItemEntry implements Parcelable {
	
	private boolean pending;
	private String token;
	private String type;

	public LiveBidEntry() {
	}

	/**
	 * Returns the pending field as stored.
	 */
	public boolean isManualBiddingAllowed() {
		return this.pending;
	}

	public String getToken() {
		return this.token;
	}

	public String getType() {
		return this.type;
	}

	/**
	 * Parent fields are read first because writeToParcel writes them first, and the three own
	 * fields then follow in the same order.
	 */
	protected LiveBidEntry(Parcel in) {
		super(in);
        this.pending = in.readByte() == 1;
		this.token = in.readString();
		this.type = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(pending ? 1 : 0);
		dest.writeString(token);
		dest.writeString(type);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Creator<LiveBidEntry> CREATOR = new Creator<LiveBidEntry>() {
		@Override
		public LiveBidEntry createFromParcel(Parcel in) {
			return new LiveBidEntry(in);
		}

		@Override
		public LiveBidEntry[] newArray(int size) {
			return new LiveBidEntry[size];
		}
	};
	
}
