/*
 * Phone version of the bids presenter: each click opens a separate activity instead of updating a
 * pane in place.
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

public class UserBidsPhonePresenter extends UserBidsBasePresenter {

    public UserBidsPhonePresenter(UserAuctionBidsActivity activity, AuctionSummaryEntry auction) {
        super(activity, auction);
    }

    /**
     * Opens the single-pane review activity as a lot review and passes the summary as an extra.
     * The result returns to the activity's onActivityResult with request code 1222.
     */
    public void onBidListItemClick(int position, AuctionLotSummaryEntry itemSummary) {
        Intent intent = new Intent(mActivity, ItemReviewSinglePaneActivity.class);
        intent.putExtra(ItemReviewBaseActivity.ARG_ITEM_TYPE, ItemReviewBaseActivity.ARG_ITEM_TYPE_LOT);
        intent.putExtra(LotItemReviewFragment.ARG_LOT_ITEM, itemSummary);
        mActivity.startActivityForResult(intent, 1222);
    }

    /**
     * Opens the auction's lot list with the auction as an extra; no result is expected back.
     */
    public void onAuctionDetailsClick(AuctionSummaryEntry auction) {
        Intent intent = new Intent(mActivity, AuctionLotsActivity.class);
        intent.putExtra(AuctionLotsActivity.ARG_AUCTION, auction);
        mActivity.startActivity(intent);
    }

    
}
