/*
 * Bid response envelope whose "response" field holds the BidEntry.
 */
package com.fentazo.auctions.svc.node;

public class DefaultBidResponse extends BidResponse
{
	private BidEntry response;

	public DefaultBidResponse() 
	{
		super();
	}
	
	@Override
	public BidEntry getBidEntry()
	{
		return response;
	}
	
}
