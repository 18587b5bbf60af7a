/*
 * Sort fields whose toString returns the server's spelling, so constants concatenate straight into
 * requests. TIME_LEFT sends the compound key "extended_end_time+lot_number".
 */
package com.fentazo.auctions.svc;

public enum  OrderByField {
    LOT_NUMBER("lot_number"),
    ARTIST_NAME("artist_name"),
    ESTIMATE_LOW("estimate_low"),
    ESTIMATE_HIGH("estimate_high"),
    AUCTION_DATE("auction_date"),
    BID_GROUP("bid_group"),
    TIME_LEFT("extended_end_time+lot_number"),
    RELEVANCE("relevance"),
    VINTAGE("vintage");

    private String mServerValue;
    OrderByField(String serverValue) {
        mServerValue = serverValue;
    }

    @Override
    public String toString() {
        return mServerValue;
    }
}
