/*
 * Starts background jobs that fetch one auction by id or an auction list by URL, and keeps a set
 * of keys per kind so that a request already in flight is not queued twice. The constructor
 * registers on the default event bus, whose main-thread response and error events remove the key
 * so the same id or URL can be asked for again.
 */
package com.fentazo.auctions.util;

import android.content.Context;

import com.fentazo.auctions.event.AuctionRequestErrorEvent;
import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.event.GetAuctionsErrorEvent;
import com.fentazo.auctions.event.GetAuctionsResponseEvent;
import com.fentazo.auctions.svc.job.GetAuctionJob;
import com.fentazo.auctions.svc.job.GetAuctionsJob;
import com.fentazo.auctions.svc.job.JoinRoomJob;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

public class AuctionController {

	private static final String TAG = AuctionController.class.getSimpleName();

	private JobManager mJobManager;

	/**
	 * Ids of GetAuctionJob requests still waiting for a response or error event; the next set does
	 * the same for list URLs.
	 */
	private Set<String> mPendingAuctionQueries;
	private Set<String> mPendingAuctionsQueries;

	public AuctionController( JobManager jobManager ) {
		mJobManager = jobManager;

		mPendingAuctionQueries = new HashSet<String>();
		mPendingAuctionsQueries = new HashSet<String>();

		EventBus.getDefault().register( this );
	}

	public void getAuction( String auctionId ) {
		LogUtil.LOGD( TAG, "getAuction(%s)", auctionId );

		// Calling getAuction("42") twice before any event for "42" arrives queues one job; the
		// second call only logs.
		if ( !mPendingAuctionQueries.contains(auctionId) ) {
			mPendingAuctionQueries.add( auctionId );
			mJobManager.addJobInBackground( new GetAuctionJob( auctionId ) );
		}
	}

	public void onEventMainThread( AuctionResponseEvent event ) {
		// The id of the returned auction must equal the id that was queued, or the key stays and
		// later requests for it are ignored.
		mPendingAuctionQueries.remove( event.auction.getId() );
	}

	public void onEventMainThread( AuctionRequestErrorEvent event ) {
		mPendingAuctionQueries.remove( event.auctionId );
	}

	public void getAuctions( String url ) {
		if ( !mPendingAuctionsQueries.contains(url) ) {
			mPendingAuctionsQueries.add( url );
			mJobManager.addJobInBackground( new GetAuctionsJob( url ) );
		}
	}

	public void onEventMainThread( GetAuctionsResponseEvent event ) {
		mPendingAuctionsQueries.remove( event.url );
	}

	public void onEventMainThread( GetAuctionsErrorEvent event ) {
		mPendingAuctionsQueries.remove( event.url );
	}

	/**
	 * Not deduplicated: each call queues a new JoinRoomJob.
	 */
	public void joinAuctionRoom( Context context, AuctionSummaryEntry auction ) {
		mJobManager.addJobInBackground( new JoinRoomJob( auction, context ) );
	}
}
