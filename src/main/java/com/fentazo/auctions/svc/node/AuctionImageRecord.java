/*
 * One auction image with an index, a caption and two URLs, passed between components as a
 * Parcelable; it has no setters.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public final class AuctionImageRecord implements Parcelable {
    private int    index;
    private String caption;
    private String thumbnail_url;
    private String detail_url;

    /**
     * Reads in the same order writeToParcel writes: index, caption, thumbnail URL, detail URL.
     * Changing either side alone shifts every later field.
     */
    public AuctionImageRecord(Parcel in) {
        this.index = in.readInt();
        this.caption = in.readString();
        this.thumbnail_url = in.readString();
        this.detail_url = in.readString();
    }

    public static final Creator<AuctionImageRecord> CREATOR = new Creator<AuctionImageRecord>() {
        @Override
        public AuctionImageRecord createFromParcel(Parcel in) {
            return new AuctionImageRecord(in);
        }

        @Override
        public AuctionImageRecord[] newArray(int size) {
            return new AuctionImageRecord[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.index);
        parcel.writeString(this.caption);
        parcel.writeString(this.thumbnail_url);
        parcel.writeString(this.detail_url);
    }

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
}
