package com.fentazo.auctions.svc.node;

import java.util.Collection;

/**
 * an OffersListResponse is a collection of offer items
 * 
 */
public class OffersListResponse extends PagedServerResponse {

	/**
	 * One page of offers. Paging details come from getQueryInfo.
	 */
	public Collection<OfferSummaryEntry> result_page;

}
