/*
 * One page of auction lot entries plus its query info, added to the generic server response.
 */
package com.fentazo.auctions.svc.node;

import java.util.List;

public class AuctionLotsResponse extends GenericServerResponse {
    public List<AuctionLotSummaryEntry> result_page;
    public QueryInfo query_info;
}
