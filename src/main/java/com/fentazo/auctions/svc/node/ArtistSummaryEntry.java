/*
 * A parcelable artist summary that adds a name, thumbnail URL, watch URL and watched flag to the
 * ItemEntry fields. Fields are read back in the same order writeToParcel writes them, after the
 * superclass part.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class ArtistSummaryEntry extends ItemEntry implements Parcelable {
    public static final Parcelable.Creator<ArtistSummaryEntry> CREATOR
            = new Parcelable.Creator<ArtistSummaryEntry>() {
        public ArtistSummaryEntry createFromParcel(Parcel in) {
            return new ArtistSummaryEntry(in);
        }

        public ArtistSummaryEntry[] newArray(int size) {
            return new ArtistSummaryEntry[size];
        }
    };

    protected String name;
    protected String cover_thumbnail;
    protected String watch_url;
    protected boolean is_watched;

    public ArtistSummaryEntry(Parcel in) {
        super(in);
        name = in.readString();
        cover_thumbnail = in.readString();
        watch_url = in.readString();
        // A nonzero byte means watched; writeToParcel writes 1 or 0.
        is_watched = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The superclass part goes first, matching the super(in) call in the parcel constructor.
        super.writeToParcel(parcel, i);
        parcel.writeString(name);
        parcel.writeString(cover_thumbnail);
        parcel.writeString(watch_url);
        parcel.writeByte((byte) (is_watched ? 1 : 0));
    }

    public String getName() {
        return name;
    }

    public String getCoverThumbnailUrl() {
        return cover_thumbnail;
    }

    public String getWatchUrl() {
        return watch_url;
    }

    public boolean isWatched() {
        return is_watched;
    }
}
