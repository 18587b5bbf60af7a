/*
 * Keeps string query parameters in a HashMap and lets them cross Android component boundaries as a
 * Parcelable. Callers fill it with put or setSearchString and read it back as a map or as Apache
 * NameValuePair objects.
 */
package com.fentazo.auctions.svc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpParameterBuilder implements Parcelable {
    private static final String PARAM_SEARCH = "q";

    /**
     * Holds one value per key, so putting an existing key replaces its value. Iteration follows
     * HashMap order, so neither the parcel nor toNameValuePair keeps insertion order.
     */
    private final Map<String, String> mParams;

    public HttpParameterBuilder() {
        mParams = new HashMap<String, String>();
    }

    public HttpParameterBuilder(Parcel in) {
        // Reads the layout that writeToParcel writes: a count, then that many key and value
        // strings in alternation. The two methods must change together.
        final int size = in.readInt();
        mParams = new HashMap<String, String>(size);
        for (int i = 0; i < size; i++) {
            final String key = in.readString();
            final String value = in.readString();
            mParams.put(key, value);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        final int size = mParams.size();
        dest.writeInt(size);

        for (String key : mParams.keySet()) {
            dest.writeString(key);
            dest.writeString(mParams.get(key));
        }
    }

    public static final Creator<HttpParameterBuilder> CREATOR
            = new Creator<HttpParameterBuilder>() {
        public HttpParameterBuilder createFromParcel(Parcel in) {
            return new HttpParameterBuilder(in);
        }

        public HttpParameterBuilder[] newArray(int size) {
            return new HttpParameterBuilder[size];
        }
    };

    public void put(String key, String value) {
        mParams.put(key, value);
    }

    public void setSearchString(String query) {
        put(PARAM_SEARCH, query);
    }

    public Map<String, String> toMap() {
        // Returns the map itself, so changes made through it change this builder.
        return mParams;
    }

    public List<NameValuePair> toNameValuePair() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (String key : mParams.keySet()) {
            NameValuePair pair = new BasicNameValuePair(key, mParams.get(key));
            pairs.add(pair);
        }
        return pairs;
    }
}
