package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the server nodes that carry a row_id and their URLs.
 */
public abstract class ItemEntry implements Parcelable {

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
     * JSON deserialization
     */
    public ItemEntry() {

    }

    // BEGIN: Parcelable Interface

    public ItemEntry(Parcel in) {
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

    // END: Parcelable Interface

    public String getId() {
        return this.row_id;
    }

    public boolean equals(Object o) {
        if (o instanceof ItemEntry) {
            ItemEntry itemEntry = (ItemEntry) o;
            return (this.row_id != null && this.row_id.equals(itemEntry
                    .getId()));
        }
        return false;
    }

    public int hashCode() {
        return (this.row_id != null ? this.row_id.hashCode() : 0) + 248 + 124;
    }

    public String getDetailUrl() {
        return (this.detail_url != null) ? this.detail_url : this.self_url;
    }

    public void setDetailUrl(String detailUrl) {
        this.detail_url = detailUrl;
    }
}
