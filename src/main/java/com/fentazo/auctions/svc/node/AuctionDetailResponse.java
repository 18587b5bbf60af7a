package com.fentazo.auctions.svc.node;

public class AuctionDetailResponse extends GenericServerResponse {
    /**
     * The auction detail sits under the response field.
     */
    public AuctionDetailEntry response;
}
