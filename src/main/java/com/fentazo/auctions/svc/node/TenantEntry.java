/*
 * Keeps a tenant's bid table as a raw Gson JsonObject and parcels it as its JSON text. On request
 * it turns the table into an array of BidTableEntry, one per key, each paired with that key's list
 * of strings.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class TenantEntry implements Parcelable
{
    private JsonObject bid_table;

    public TenantEntry(Parcel in) {
        Gson gson = new Gson();
        // Gson returns null for null text, so a null table written by writeToParcel comes back as
        // null.
        bid_table = gson.fromJson(in.readString(), JsonObject.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Written as JSON text so the parcel constructor can parse it back
        parcel.writeString(bid_table == null ? null : bid_table.toString());
    }

    /**
     * Returns null when there is no table; for example, {"a":["1","2"]} yields one BidTableEntry
     * with key a and the list 1, 2.
     */
    public BidTableEntry[] getBidTable() {
        if (bid_table == null) {
            return null;
        }
        Map<String, List<String>> resultMap = getBidTableAsMap();
        BidTableEntry[] result = new BidTableEntry[resultMap.size()];

        int i = 0;
        for (Map.Entry<String, List<String>> entry : resultMap.entrySet()) {
            result[i] = new BidTableEntry(entry.getKey(), entry.getValue());
            i++;
        }

        return result;
    }

    private Map<String, List<String>> getBidTableAsMap() {
        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, List<String>>>() {}.getType();
        // Round-trips through text so Gson can bind the table to the generic map type; every value
        // must be an array of strings.
        return gson.fromJson(bid_table.toString(), type);
    }

    public static final Parcelable.Creator<TenantEntry> CREATOR = new Parcelable.Creator<TenantEntry>() {
        @Override
        public TenantEntry createFromParcel(Parcel in) {
            return new TenantEntry(in);
        }

        @Override
        public TenantEntry[] newArray(int size) {
            return new TenantEntry[size];
        }
    };
}
