/*
 * Carries three credential strings between Android components as a Parcelable. The Parcel
 * constructor reads the fields in the same order that writeToParcel writes them (api_key,
 * session_id, token), so the two must change together. CREATOR is how the platform rebuilds
 * instances.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * OpenTok credentials of a live room's video stream.
 */
public class VideoMetaData implements Parcelable {

    public String api_key;
    public String session_id;
    public String token;

    protected VideoMetaData(Parcel in) {
        api_key = in.readString();
        session_id = in.readString();
        token = in.readString();
    }

    @Override
    public int describeContents() {
        // No special contents, such as file descriptors, are flagged.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(api_key);
        dest.writeString(session_id);
        dest.writeString(token);
    }

    public static final Creator<VideoMetaData> CREATOR = new Creator<VideoMetaData>() {
        @Override
        public VideoMetaData createFromParcel(Parcel in) {
            return new VideoMetaData(in);
        }

        @Override
        public VideoMetaData[] newArray(int size) {
            return new VideoMetaData[size];
        }
    };
}
