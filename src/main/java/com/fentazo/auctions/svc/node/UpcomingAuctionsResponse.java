package com.fentazo.auctions.svc.node;

import java.util.Collection;

/**
 * A page of AuctionSummary items returned by the server.
 */
public class UpcomingAuctionsResponse extends GenericServerResponse
{
	/**
	 * Gson fills both fields by name from the response body.
	 */
	public Collection< AuctionSummaryEntry> result_page;  // the actual results for the page
	public QueryInfo query_info; // describes the paging result
}
