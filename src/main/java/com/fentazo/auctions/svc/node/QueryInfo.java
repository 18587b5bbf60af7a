/*
 * Paging details of a server query: links to the previous and next pages, the page size, the
 * offset where this page starts and the total result count.
 */
package com.fentazo.auctions.svc.node;

public class QueryInfo {
	
	public String base_query;
	public String next_page;
	public String prev_page;
	public int page_size;
	public int page_start_offset;
	public int total_num_results;

	public String getPrevPageURL() {
		return this.prev_page;
	}
	
	public String getNextPageURL() {
		return this.next_page;
	}
	
	public int getPageSize() {
		return this.page_size;
	}
	public int getPageStartOffset() {
		return this.page_start_offset;
	}
	
	public int getTotalResultCount() {
		return this.total_num_results;
	}
	
}
