/*
 * Base class for presenters of the user's auction-bids screen. Subclasses decide what a bid-list
 * click and an auction-details click do, while updateItem passes a changed lot summary to the
 * activity's bid-list fragment.
 */
package com.fentazo.auctions.util;

import com.fentazo.auctions.BidListFragment;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.UserAuctionBidsActivity;

public abstract class UserBidsBasePresenter {

    protected UserAuctionBidsActivity mActivity;
    protected AuctionSummaryEntry mAuction;

    public UserBidsBasePresenter(UserAuctionBidsActivity activity, AuctionSummaryEntry auction) {
        super();
        mActivity = activity;
        mAuction = auction;
    }

    public abstract void onBidListItemClick(int position, AuctionLotSummaryEntry itemSummary);
    
    public abstract void onAuctionDetailsClick(AuctionSummaryEntry auction);
    
    /**
     * Does nothing when the activity currently has no bid-list fragment.
     */
    public void updateItem(int position, AuctionLotSummaryEntry itemSummary) {
        
        BidListFragment fragment = mActivity.getBidListFragment();
        
        if (fragment != null) {
            fragment.updateSelectedItem(position, itemSummary);
        }
    }
    
}
