/*
 * One document of a lot, passed between components as a Parcelable. The Parcel constructor reads
 * url, name and description in the same order writeToParcel writes them.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An element of a lot's document_repository.
 */
public class DocumentEntry implements Parcelable {
    public static final Creator<DocumentEntry> CREATOR = new Creator<DocumentEntry>() {
        @Override
        public DocumentEntry createFromParcel(Parcel in) {
            return new DocumentEntry(in);
        }

        @Override
        public DocumentEntry[] newArray(int size) {
            return new DocumentEntry[size];
        }
    };

    private String url;
    private String name;
    private String description;

    /**
     * Reads in the same order as writeToParcel. Any new field has to be added at the same position
     * in both.
     */
    public DocumentEntry(Parcel in) {
        url = in.readString();
        name = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(url);
        parcel.writeString(name);
        parcel.writeString(description);
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
