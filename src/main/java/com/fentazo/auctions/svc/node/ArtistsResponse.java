/*
 * Server response with query info and one page of artist summaries.
 */
package com.fentazo.auctions.svc.node;

import java.util.Collection;

public class ArtistsResponse extends GenericServerResponse {
    public QueryInfo query_info;
    public Collection<ArtistSummaryEntry> result_page;
}
