/*
 * Deduplicates lot-detail, lot-list and watch requests sent as background jobs. Each request sets
 * a pending marker, and the matching EventBus reply clears it on the main thread. Detail and list
 * requests are tracked per URL in separate sets, so different URLs can load at once. Watch and
 * unwatch share one flag, so only one watch change of any kind runs at a time. Replies arrive only
 * between the constructor's registration and cleanup.
 */
package com.fentazo.auctions.controller;

import com.fentazo.auctions.event.LotDetailsErrorEvent;
import com.fentazo.auctions.event.LotDetailsResponseEvent;
import com.fentazo.auctions.event.LotQueryErrorEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.event.WatchItemFailedEvent;
import com.fentazo.auctions.event.WatchItemSuccessEvent;
import com.fentazo.auctions.svc.job.GetAuctionLotDetailsJob;
import com.fentazo.auctions.svc.job.GetAuctionLotsJob;
import com.fentazo.auctions.svc.job.WatchItemJob;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

public class LotController {

	private static final String TAG = LotController.class.getSimpleName();
	
	private JobManager mJobManager;
	
	/**
	 * URLs of detail jobs that have been queued and not yet answered.
	 */
	private Set<String> mPendingDetailQueries;
	private Set<String> mPendingSummaryQueries;
	
	/**
	 * One flag covers all four watch methods: while any watch or unwatch is pending, further calls
	 * for any item are dropped, not queued.
	 */
	private boolean mIsWatchQueryPending;

	public LotController( JobManager jobManager ) {
		mJobManager = jobManager;
		
		mPendingDetailQueries = new HashSet<String>();
		mPendingSummaryQueries = new HashSet<String>();
		
		EventBus.getDefault().register( this );
	}
	
	/**
	 * After this, no replies are received, so any markers still set stay set.
	 */
	public void cleanup() {
		EventBus.getDefault().unregister( this );
	}
	
	private void logPendingDetailQueries() {
		LogUtil.LOGD( TAG, "PendingDetailQueries:" );
		
		for (String s: mPendingDetailQueries) {
			LogUtil.LOGD( TAG, " -- %s", s );
		}
	}
	
	/**
	 * True from loadLotDetails(url) until the detail reply or error for that URL arrives.
	 */
	public boolean isRequestPending(String url){
		return mPendingDetailQueries.contains(url);
	}

	public void loadLotDetails( String url ) {
		LogUtil.LOGD( TAG, "loadLotDetails()" );
		
		// A URL that is already pending is ignored, and no second job is queued.
		if ( !mPendingDetailQueries.contains(url) ) {
			mPendingDetailQueries.add( url );
			mJobManager.addJobInBackground( new GetAuctionLotDetailsJob( url ) );
		}
	}
	
	public void onEventMainThread( LotDetailsResponseEvent event ) {
		LogUtil.LOGD( TAG, "(%s) DetailsResponse", event.getUrl() );
		// The URL in the reply must equal the one passed to loadLotDetails for the marker to
		// clear.
		mPendingDetailQueries.remove( event.getUrl() );
	}
	
	public void onEventMainThread( LotDetailsErrorEvent event ) {
		LogUtil.LOGD( TAG, "(%s) ErrorResponse", event.getUrl() );
		mPendingDetailQueries.remove( event.getUrl() );
	}
	
	public void getLots( String url, boolean useSession ) {
		// The dedup key is the URL alone, so a second call with the same URL but a different
		// useSession is dropped while the first is pending.
		if ( !mPendingSummaryQueries.contains(url) ) {
			mPendingSummaryQueries.add( url );
			mJobManager.addJobInBackground( new GetAuctionLotsJob( url, useSession ) );
		}
	}
	
	public void onEventMainThread( LotQueryResponseEvent event ) {
		LogUtil.LOGD( TAG, "(%s) LotsResponse", event.getRequestUrl() );
		mPendingSummaryQueries.remove( event.getRequestUrl() );
	}
	
	/**
	 * Error replies give the URL through getUrl and success replies through getRequestUrl; both
	 * must match the URL given to getLots.
	 */
	public void onEventMainThread( LotQueryErrorEvent event ) {
		LogUtil.LOGD( TAG, "(%s) ErrorResponse", event.getUrl() );
		mPendingSummaryQueries.remove( event.getUrl() );
	}
	
	public void watchItem( AuctionLotSummaryEntry item ) {
		// A null item is ignored and leaves the flag untouched.
		if ( item != null ) {
			if ( !mIsWatchQueryPending ) {
				mIsWatchQueryPending = true;
				mJobManager.addJobInBackground( new WatchItemJob( true, item ) );
			}
		}
	}
	
	public void unwatchItem( AuctionLotSummaryEntry item ) {
		if ( item != null ) {
			if ( !mIsWatchQueryPending ) {
				mIsWatchQueryPending = true;
				mJobManager.addJobInBackground( new WatchItemJob( false, item ) );
			}
		}
	}
	
	// With position in item list
	public void watchItem( AuctionLotSummaryEntry item, int positionInWatchList ) {
		if ( item != null ) {
			if ( !mIsWatchQueryPending ) {
				mIsWatchQueryPending = true;
				// The position overloads differ only in passing the list index on to the job.
				mJobManager.addJobInBackground( new WatchItemJob( true, item, positionInWatchList ) );
			}
		}
	}
	
	public void unwatchItem( AuctionLotSummaryEntry item, int positionInWatchList ) {
		if ( item != null ) {
			if ( !mIsWatchQueryPending ) {
				mIsWatchQueryPending = true;
				mJobManager.addJobInBackground( new WatchItemJob( false, item, positionInWatchList ) );
			}
		}
	}
	
	public void onEventMainThread( WatchItemSuccessEvent event ) {
		LogUtil.LOGD( TAG, "(%s) WatchItemSuccessResponse", event.getWatchUrl() );
		// Both success and failure release the flag, whichever item the reply is for.
		mIsWatchQueryPending = false;
	}
	
	public void onEventMainThread( WatchItemFailedEvent event ) {
		LogUtil.LOGD( TAG, "(%s) WatchItemErrorResponse", event.getWatchUrl() );
		mIsWatchQueryPending = false;
	}
	
}
