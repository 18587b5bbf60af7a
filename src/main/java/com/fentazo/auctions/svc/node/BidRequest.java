/*
 * Holds a bid value and a timestamp string; setTimestamp replaces the constructor's string.
 */
package com.fentazo.auctions.svc.node;

public class BidRequest {

    private int bid;
    private String txts;

    public BidRequest(int bid, String txts) {
        this.bid = bid;
        this.txts = txts;
    }

    public void setTimestamp(String timestamp) {
        this.txts = timestamp;
    }

}
