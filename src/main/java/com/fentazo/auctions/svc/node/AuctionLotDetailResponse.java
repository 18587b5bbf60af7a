/*
 * Server response whose response field holds one lot's detail entry.
 */
package com.fentazo.auctions.svc.node;

public class AuctionLotDetailResponse extends GenericServerResponse {
    public AuctionLotDetailEntry response;
}
