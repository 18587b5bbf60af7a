/*
 * Server reply with query info and one page of category summaries.
 */
package com.fentazo.auctions.svc.node;

import java.util.Collection;

public class CategoriesResponse extends GenericServerResponse {

    public QueryInfo query_info;
    public Collection<CategorySummaryEntry> result_page;

}
