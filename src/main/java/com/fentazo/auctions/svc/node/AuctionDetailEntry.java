/*
 * An auction summary extended with a summary URL, a description and an image list. These are
 * parcelled after the AuctionSummaryEntry part, in the same field order in which they are read
 * back.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AuctionDetailEntry extends AuctionSummaryEntry implements Parcelable {
    public static final Creator<AuctionDetailEntry> CREATOR = new Creator<AuctionDetailEntry>() {
        @Override
        public AuctionDetailEntry createFromParcel(Parcel in) {
            return new AuctionDetailEntry(in);
        }

        @Override
        public AuctionDetailEntry[] newArray(int size) {
            return new AuctionDetailEntry[size];
        }
    };

    protected String summary_url;
    protected String description;
    protected ArrayList<AuctionImageRecord> images;

    /**
     * Leaves the added fields null.
     */
    public AuctionDetailEntry() {

    }
    
    public AuctionDetailEntry(Parcel in) {
        super(in);
        this.summary_url = in.readString();
        this.description = in.readString();
        // writeList stores each image through writeValue; readArrayList uses this class's loader
        // to find the CREATOR of AuctionImageRecord when rebuilding them.
        this.images = in.readArrayList(AuctionDetailEntry.class.getClassLoader());
    }


    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(summary_url);
        parcel.writeString(description);
        // A null images list is written as a null marker and read back as null.
        parcel.writeList(images);
    }

    public String getSummaryUrl() {
        return summary_url;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<AuctionImageRecord> getImages() {
        return images;
    }
}
