/*
 * Queues bid-related background jobs and keeps one pending set per kind of request, so a repeat
 * request is ignored until its reply arrives. Each request method adds a key to its set and queues
 * a job only if that key was absent. The matching onEventMainThread handler removes the key on
 * success or on error. The EventBus delivers those handlers on the main thread, after the
 * constructor registers this object. Keys are item ids for single bids, lot ids for bid deletion
 * and auction ids for the rest; a key that no reply removes keeps blocking that request.
 */
package com.fentazo.auctions.controller;

import com.fentazo.auctions.event.AuctionRegistrationFailedEvent;
import com.fentazo.auctions.event.AuctionRegistrationSuccessEvent;
import com.fentazo.auctions.event.BidSubmitErrorEvent;
import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.event.DeleteBidErrorEvent;
import com.fentazo.auctions.event.DeleteBidResponseEvent;
import com.fentazo.auctions.event.DeleteGroupErrorEvent;
import com.fentazo.auctions.event.DeleteGroupResponseEvent;
import com.fentazo.auctions.event.SetQuantityErrorEvent;
import com.fentazo.auctions.event.SetQuantityResponseEvent;
import com.fentazo.auctions.event.UpdateMaxSpendableErrorEvent;
import com.fentazo.auctions.event.UpdateMaxSpendableResponseEvent;
import com.fentazo.auctions.svc.job.CreateBidsJob;
import com.fentazo.auctions.svc.job.DeleteBidJob;
import com.fentazo.auctions.svc.job.DeleteGroupJob;
import com.fentazo.auctions.svc.job.RegisterToBidJob;
import com.fentazo.auctions.svc.job.UpdateGroupJob;
import com.fentazo.auctions.svc.job.UpdateMaxSpendableJob;
import com.fentazo.auctions.svc.node.AuctionRegistrationRequest;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.EitherOrEntry;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

public class BidController {
	
	/**
	 * Runs the queued jobs; this class only enqueues them and learns the outcome through events.
	 */
	private JobManager mJobManager;
		
	/**
	 * Holds item ids from submitBid and auction ids from submitBids, so one set guards both paths.
	 */
	private Set<String> mPendingBidQueries;
	private Set<String> mPendingQuantityQueries;
	private Set<String> mPendingRegistrationQueries;
	private Set<String> mPendingDeleteQueries;
	private Set<String> mPendingMaxSpendableQueries;
	private Set<String> mPendingDeleteBidQueries;
	
	public BidController( JobManager jobManager ) {
		mJobManager = jobManager;	
		mPendingBidQueries = new HashSet<String>();
		mPendingQuantityQueries = new HashSet<String>();
		mPendingRegistrationQueries = new HashSet<String>();
		mPendingDeleteQueries = new HashSet<String>();
		mPendingMaxSpendableQueries = new HashSet<String>();
		mPendingDeleteBidQueries = new HashSet<String>();
		// The onEventMainThread handlers below are called only because of this registration.
		EventBus.getDefault().register( this );
	}

	public void submitBid( String auctionId, String itemId, BidEntry bidEntry ) {
		// A repeat call for an item whose bid is still pending is dropped with no callback.
		if ( !mPendingBidQueries.contains(itemId) ) {
			mPendingBidQueries.add(itemId);
			mJobManager.addJobInBackground( new CreateBidsJob( auctionId, itemId, bidEntry ) );
		}
	}
	

	public void submitBids( String auctionId, BidEntry[] bidEntries ) {
		// Keyed by auction id, so all batch submissions for one auction share a single slot.
		if ( !mPendingBidQueries.contains(auctionId) ) {
			mPendingBidQueries.add(auctionId);
			
			mJobManager.addJobInBackground( new CreateBidsJob( auctionId, bidEntries ) );
		}
	}
	

	public void deleteBid( String auctionId, String lotId ) {
		if ( !mPendingDeleteBidQueries.contains(lotId) ) {
			mPendingDeleteBidQueries.add(lotId);
			mJobManager.addJobInBackground( new DeleteBidJob( auctionId, lotId ) );
		}
	}
	

	public void registerToBid( AuctionRegistrationRequest auctionRegistrationRequest ) {
		if ( !mPendingRegistrationQueries.contains(auctionRegistrationRequest.auctionId) ) {
			mPendingRegistrationQueries.add(auctionRegistrationRequest.auctionId);
			RegisterToBidJob registerToBidJob = new RegisterToBidJob( auctionRegistrationRequest );
			mJobManager.addJobInBackground( registerToBidJob );
			
		}
	}
	
	public void updateMaxSpendable( String auctionId, String amountString ) {
		if ( !mPendingMaxSpendableQueries.contains(auctionId) ) {
			mPendingMaxSpendableQueries.add(auctionId);
			mJobManager.addJobInBackground( new UpdateMaxSpendableJob( auctionId, amountString ) );
		}
	}
	
	public void setQuantity( String auctionId, EitherOrEntry eitherOrEntry ) {
		if (!mPendingQuantityQueries.contains(auctionId)) {
			mPendingQuantityQueries.add(auctionId);
			mJobManager.addJobInBackground(new UpdateGroupJob(auctionId, eitherOrEntry));
		}
	}
	
	public void deleteGroup( String auctionId, GroupEntry groupEntry ) {
		if (!mPendingDeleteQueries.contains(auctionId)) {
			mPendingDeleteQueries.add(auctionId);
			mJobManager.addJobInBackground(new DeleteGroupJob(auctionId, groupEntry));
		}
	}
	
	/**
	 * Removes the key of whichever entry form the reply carries: the lot id for a single bid, and
	 * the auction id of the first entry for a batch, which matches the key submitBids added.
	 */
	public void onEventMainThread( BidSubmitResponseEvent event ) {
		if ( event != null ) {
			if ( event.getBidEntry() != null ) {
				mPendingBidQueries.remove( event.getBidEntry().getLotId() );
			} else if ( event.getTimedAuctionBidEntry() != null ) {
				mPendingBidQueries.remove(event.getTimedAuctionBidEntry().getAuctionLotId());
			}
			
			if ( event.getBidEntries() != null && event.getBidEntries().length > 0 ) {
				mPendingBidQueries.remove(event.getBidEntries()[0].getAuctionId());
			}
		}
	}
	
	/**
	 * With no id the failed request can't be singled out, so every pending bid key is released;
	 * for example, with items A and B both pending, both become submittable again.
	 */
	public void onEventMainThread( BidSubmitErrorEvent event ) {
		if ( event != null ) {
			// the error event may carry no id
			if ( event.getId() != null ) {
				mPendingBidQueries.remove( event.getId() );
			} else {
				mPendingBidQueries.clear();
			}
		}
	}
	
	public void onEventMainThread( SetQuantityResponseEvent event ) {
		if ( event != null ) {
			mPendingQuantityQueries.remove( event.getAuctionId() );
		}
	}

	/**
	 * Same rule as for bids: a missing auction id releases every pending quantity update.
	 */
	public void onEventMainThread( SetQuantityErrorEvent event ) {
		if ( event != null ) {
			// the error event may carry no id
			if ( event.getAuctionId() != null ) {
				mPendingQuantityQueries.remove( event.getAuctionId() );
			} else {
				mPendingQuantityQueries.clear();
			}
		}
	}
	
	/**
	 * Both success and failure release the auction id, so registration can be retried after either
	 * outcome.
	 */
	public void onEventMainThread(AuctionRegistrationSuccessEvent event) {
		if ( event != null ) {
			mPendingRegistrationQueries.remove( event.getAuctionId() );
		}
	}

	public void onEventMainThread(AuctionRegistrationFailedEvent event) {
		if ( event != null ) {
			mPendingRegistrationQueries.remove( event.getAuctionId() );
		}
	}
	
	public void onEventMainThread(DeleteGroupResponseEvent event) {
		if ( event != null ) {
			mPendingDeleteQueries.remove( event.getAuctionId() );
		}
	}
	
	public void onEventMainThread(DeleteGroupErrorEvent event) {
		if ( event != null ) {
			mPendingDeleteQueries.remove( event.getAuctionId() );
		}
	}
	
	public void onEventMainThread(UpdateMaxSpendableResponseEvent event) {
		if ( event != null ) {
			mPendingMaxSpendableQueries.remove( event.getAuctionId() );
		}
	}
	
	public void onEventMainThread(UpdateMaxSpendableErrorEvent event) {
		if ( event != null ) {
			mPendingMaxSpendableQueries.remove( event.getAuctionId() );
		}
	}
	
	/**
	 * The lot id here must equal the one passed to deleteBid for the marker to clear.
	 */
	public void onEventMainThread( DeleteBidResponseEvent event ) {
		if ( event != null ) {
			mPendingDeleteBidQueries.remove( event.getLotId() );
		}
	}
	
	public void onEventMainThread( DeleteBidErrorEvent event ) {
		if ( event != null ) {
			mPendingDeleteBidQueries.remove( event.getLotId() );
		}
	}

}
