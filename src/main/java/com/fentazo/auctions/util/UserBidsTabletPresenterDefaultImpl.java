/*
 * Default tablet presenter, used when no brand class loads. Each of its two click handlers starts
 * a new activity from mActivity and passes the clicked auction or lot as an intent extra.
 */
package com.fentazo.auctions.util;

import android.content.Intent;

import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.ItemReviewBaseActivity;
import com.fentazo.auctions.ui.ItemReviewSinglePaneActivity;
import com.fentazo.auctions.ui.UserAuctionBidsActivity;

public class UserBidsTabletPresenterDefaultImpl extends UserBidsTabletPresenter {

    protected UserBidsTabletPresenterDefaultImpl(UserAuctionBidsActivity activity, AuctionSummaryEntry auction) {
        super(activity, auction);
    }

    @Override
    public void onAuctionDetailsClick(AuctionSummaryEntry auction) {
        Intent i = new Intent(mActivity, AuctionLotsActivity.class);
        // The auction travels under AuctionLotsActivity's own key, so the receiving activity reads
        // it back with that same constant.
        i.putExtra(AuctionLotsActivity.ARG_AUCTION, auction);
        mActivity.startActivity(i);
    }

    @Override
    protected void showItemReview(boolean isNavigating) {

    }

    @Override
    protected void showPlaceBidFragment() {

    }

    @Override
    public void onBidListItemClick(int position, AuctionLotSummaryEntry lot) {
        Intent intent = new Intent(mActivity, ItemReviewSinglePaneActivity.class);
        // Marks the item type as a lot, alongside the lot itself, which is stored under the review
        // fragment's argument key.
        intent.putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE, ItemReviewBaseActivity.ARG_ITEM_TYPE_LOT);
        intent.putExtra(LotItemReviewFragment.ARG_LOT_ITEM, lot);
        mActivity.startActivity(intent);
    }
}
