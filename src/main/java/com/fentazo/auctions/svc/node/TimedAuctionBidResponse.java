/*
 * Bid response wrapping a timed-auction bid entry; getBidEntry yields that entry's absentee bid,
 * or null when there is none.
 */
package com.fentazo.auctions.svc.node;

public class TimedAuctionBidResponse extends BidResponse
{
	private TimedAuctionBidEntry response;

	public TimedAuctionBidResponse() 
	{
		super();
	}
	
	@Override
	public BidEntry getBidEntry()
	{
		return response == null ? null : response.getAbsenteeBid();
	}

	public TimedAuctionBidEntry getTimedAuctionBidEntry() 
	{	
		return response;
	}
	
}
