/*
 * Runs the bid requests for one lot and hands the changed lot back to the caller. The fragments
 * report user actions through the two callback interfaces. Bid and delete requests go to the bid
 * controller, whose answers arrive as EventBus events on the main thread. A success updates the
 * lot, sets it as the activity result and refreshes the user profile, and the activity finishes
 * only when that refresh arrives. Failures hide the toolbar progress and show the error, leaving
 * the screen open for another try.
 */
package com.fentazo.auctions.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fentazo.auctions.GroupSelectFragment;
import com.fentazo.auctions.PlaceBidFragment;
import com.fentazo.auctions.event.BidSubmitErrorEvent;
import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.event.DeleteBidErrorEvent;
import com.fentazo.auctions.event.DeleteBidResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.Group;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;

/**
 * Base of the place bid screens: submits, updates and deletes the user's absentee bid on one lot
 * (passed as "auction_info") and returns the updated lot in {@link #ARG_LOT_SUMMARY}.
 */
public abstract class PlaceBidBaseActivity extends ToolbarActivity
    implements PlaceBidFragment.Callbacks, GroupSelectFragment.Callbacks {

    public static final String ARG_LOT_SUMMARY = "com.fentazo.auctions.ui.lotSummaryEntry";

    protected static final String ARG_AUCTION_INFO = "auction_info";
    private static final String STATE_GROUP_ENTRY = "groupEntry";

    protected AuctionLotSummaryEntry mAuctionLotSummaryEntry;
    protected GroupEntry mGroupEntry;
    protected String mAmount;

    /**
     * Stays false until a bid is saved or deleted, so profile refreshes before that only hide the
     * progress bar.
     */
    private boolean mShouldFinishAfterProfileRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        // The lot is required, and starting without extras fails at once rather than later on a
        // null lot.
        if (null == extras) {
            throw new RuntimeException("You have to pass AuctionLotSummaryEntry to PlaceBidActivity");
        }
        mAuctionLotSummaryEntry = extras.getParcelable(ARG_AUCTION_INFO);

        // A restored group wins over the bid's group, so a group picked before a rotation is kept.
        if (savedInstanceState != null) {
            mGroupEntry = savedInstanceState.getParcelable(STATE_GROUP_ENTRY);
        } else {
            BidEntry bidEntry = mAuctionLotSummaryEntry.getBidEntry();
            if (bidEntry != null && !TextUtils.isEmpty(bidEntry.getGroupId())) {
                // Preselects the group of the user's existing bid on this lot, if that bid has a
                // non-empty group id.
                mGroupEntry = new GroupEntry(bidEntry.getGroupId(), "1", 1);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_GROUP_ENTRY, mGroupEntry);
    }

    // PlaceBidFragment.Callbacks

    @Override
    public void onLoginToPlaceBid() {
        Intent intent = new Intent(this, AuthActivity.class);
        intent.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
        startActivityForResult(intent, 123);
    }

    @Override
    public void onPlaceBidClick(String bidAmount) {
        setToolbarProgressBarVisibility(true);
        // Kept so the submit response handler can store this amount as the lot's bid value.
        mAmount = bidAmount;

        BidEntry bidEntry = new BidEntry();
        bidEntry.setAbsenteeBid(bidAmount);
        if (mGroupEntry != null) {
            // Without a chosen group, the bid is sent with no group id.
            bidEntry.setGroupId(mGroupEntry.getName());
        }

        getBidController().submitBid(mAuctionLotSummaryEntry.getAuction().getId(),
                mAuctionLotSummaryEntry.getId(), bidEntry);
    }

    @Override
    public void onUpdateBid(String bidAmount) {
        // Only records the amount; nothing is sent until onPlaceBidClick.
        mAmount = bidAmount;
    }

    @Override
    public void onDeleteBid() {
        setToolbarProgressBarVisibility(true);
        getBidController().deleteBid(mAuctionLotSummaryEntry.getAuction().getId(),
                mAuctionLotSummaryEntry.getId());
    }

    // GroupSelectFragment.Callbacks

    @Override
    public void onGroupSelected(Group group) {
        mGroupEntry = (GroupEntry) group;
        onGroupChanged();
    }

    @Override
    public void onNewGroupButtonClick(String groupName) {
        mGroupEntry = new GroupEntry(groupName, "1", 1);
        onGroupChanged();
    }

    /**
     * Called when the user picked another group (or none) for the bid.
     */
    protected abstract void onGroupChanged();

    // EventBus

    public void onEventMainThread(BidSubmitResponseEvent event) {
        BidEntry bidEntry = event.getBidEntry();
        TimedAuctionBidEntry timedAuctionBidEntry = event.getTimedAuctionBidEntry();

        // The timed bid is only overwritten when the response carries one, while the bid entry
        // below is set even when it is null.
        if (timedAuctionBidEntry != null) {
            mAuctionLotSummaryEntry.setTimedAuctionBid(timedAuctionBidEntry);
        }
        mAuctionLotSummaryEntry.setBidEntry(bidEntry);
        mAuctionLotSummaryEntry.setBidValue(mAmount);

        setLotResult();
        getUserController().refreshUserProfile();
    }

    public void onEventMainThread(BidSubmitErrorEvent event) {
        setToolbarProgressBarVisibility(false);
        ClientErrorWrapper.showErrorCrouton(this, event.getError());
    }

    public void onEventMainThread(DeleteBidResponseEvent event) {
        // Clearing the bid entry marks the lot as having no bid when the caller reads the result.
        mAuctionLotSummaryEntry.setBidEntry(null);

        setLotResult();
        getUserController().refreshUserProfile();
    }

    public void onEventMainThread(DeleteBidErrorEvent event) {
        setToolbarProgressBarVisibility(false);
        ClientErrorWrapper.showErrorCrouton(this, event.getError());
    }

    @Override
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        super.onEventMainThread(event);
        // Hides the progress shown since the request, then closes only if a bid change has already
        // set the result.
        setToolbarProgressBarVisibility(false);
        if (mShouldFinishAfterProfileRefresh) {
            finish();
        }
    }

    private void setLotResult() {
        Intent data = new Intent();
        data.putExtra(ARG_LOT_SUMMARY, mAuctionLotSummaryEntry);
        setResult(Activity.RESULT_OK, data);
        mShouldFinishAfterProfileRefresh = true;
    }
}
