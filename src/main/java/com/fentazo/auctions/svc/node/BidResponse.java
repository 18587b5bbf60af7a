/*
 * Picks the concrete bid response class from the type inside the JSON "response" object, so
 * callers read a BidEntry through one abstract getter.
 */
package com.fentazo.auctions.svc.node;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Collection;

public abstract class BidResponse extends GenericServerResponse {

    public abstract BidEntry getBidEntry();

    public Collection<BidEntry> result_page;

    public static BidResponse createFromJsonObject(JsonObject jsObj) {
        Gson gson = new Gson();

        JsonObject response = jsObj.getAsJsonObject("response");

        // Returns null when the input has no "response" member.
        if(response == null){
            return null;
        }

        // Requires a "type" member; any value other than timed_bid maps to DefaultBidResponse.
        String bidType = response.get("type").getAsString();

        if("timed_bid".equals(bidType)) {
            return gson.fromJson(jsObj, TimedAuctionBidResponse.class);
        } else {
            return gson.fromJson(jsObj, DefaultBidResponse.class);
        }
    }
}
