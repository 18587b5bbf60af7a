package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Metadata for one lot picture. Every string field may be null and is parcelled as null.
 */
public final class LotImageRecord implements Parcelable {
	
	/**
	 * a readable integer representation of the picture in the lot
	 */
	private int index;
	/**
	 * a short title associated to the picture
	 */
	private String caption;
	
	/**
	 * base url on the server of the corresponding thumbnail
	 */
	private String thumbnail_url;
	
	/**
	 * base url on the server of the corresponding detail
	 */
	private String detail_url;
	
	// BEGIN: Parcelable Interface
	
	public LotImageRecord(Parcel in) {
		// The read order must match writeToParcel: index, caption, thumbnail URL, then detail URL.
		this.index = in.readInt();
		this.caption = in.readString();
		this.thumbnail_url = in.readString();
		this.detail_url = in.readString();
	}
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.index);
		parcel.writeString(this.caption);
		parcel.writeString(this.thumbnail_url);
		parcel.writeString(this.detail_url);
	}

	public static final Parcelable.Creator<LotImageRecord> CREATOR = new Creator<LotImageRecord>() {
		public LotImageRecord createFromParcel(Parcel in) {
			return new LotImageRecord(in);
		}

		public LotImageRecord[] newArray(int size) {
			return new LotImageRecord[size];
		}
	};
	
	// END: Parcelable Interface	
	
	public int getIndex() {
		return index;
	}
	
	public String getCaption() {
		return caption;
	}
	
	public String getThumbnailUrl() {
		return thumbnail_url;
	}
	
	public String getDetailUrl() {
		return detail_url;
	}
	
	public String toString() {
		return "[" + super.toString() + 
				" caption=" + this.caption + 
				" thumbnail_url=" + this.thumbnail_url + 
				" detail_url=" + this.detail_url;
	}
}
