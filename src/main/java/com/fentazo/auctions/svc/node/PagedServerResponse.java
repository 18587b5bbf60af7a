/*
 * Server reply that also carries paging details in a QueryInfo.
 */
package com.fentazo.auctions.svc.node;

public class PagedServerResponse extends GenericServerResponse {

	private QueryInfo query_info;

	public QueryInfo getQueryInfo() {
		return this.query_info;
	}

}
