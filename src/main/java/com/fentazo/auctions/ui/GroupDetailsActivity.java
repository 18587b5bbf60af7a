/*
 * Shows and edits one bid group for an auction lot inside a GroupDetailsFragment. It forwards the
 * fragment's save, delete and cancel actions to the shared BidController, using the auction id
 * taken from the lot summary extra. Results come back through main-thread event methods: a
 * successful delete or quantity change refreshes the user profile, and only after a delete does
 * the next profile refresh finish the activity with RESULT_OK. Errors hide the progress indicator.
 * Tapping a lot in the group opens its review in ItemReviewSinglePaneActivity.
 */
package com.fentazo.auctions.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.Window;

import com.fentazo.auctions.GroupDetailsFragment;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.BidController;
import com.fentazo.auctions.event.DeleteGroupErrorEvent;
import com.fentazo.auctions.event.DeleteGroupResponseEvent;
import com.fentazo.auctions.event.SetQuantityErrorEvent;
import com.fentazo.auctions.event.SetQuantityResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.EitherOrEntry;
import com.fentazo.auctions.svc.node.Group;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.util.BaseApplication;

/**
 * Group details activity.
 */
public class GroupDetailsActivity extends ToolbarActivity
    implements GroupDetailsFragment.Callbacks {

    public static final String ARG_AUCTION_LOT_SUMMARY = "com.fentazo.auctions.ui.auctionLotSummaryEntry";
    public static final String ARG_SELECTED_GROUP_ENTRY = "com.fentazo.auctions.ui.selectedGroupEntry";

    private AuctionLotSummaryEntry mAuctionLotSummaryEntry;
    private GroupEntry mSelectedGroup;

    /**
     * Taken from the application when the activity is constructed, so the application instance
     * must exist before this activity is created.
     */
    private BidController mBidController = BaseApplication.getAppInstance().getBidController();
    /**
     * Set only by a delete response; it tells the next profile refresh to close the screen.
     */
    private boolean mShouldFinishAfterProfileRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this call comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        // The lot summary extra is required because every controller call reads its auction id, so
        // a missing bundle stops the activity at once.
        if (null == extras) {
            throw new RuntimeException("You have to pass AuctionLotSummaryEntry to GroupDetailsActivity");
        }

        mAuctionLotSummaryEntry = extras.getParcelable(ARG_AUCTION_LOT_SUMMARY);
        mSelectedGroup = (GroupEntry) extras.getParcelable(ARG_SELECTED_GROUP_ENTRY);

        ActionBar actionBar =getSupportActionBar();

        if(actionBar!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Using replace puts a new fragment in place even when one was restored after recreation.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment,
                GroupDetailsFragment.newInstance(mSelectedGroup, mAuctionLotSummaryEntry));
        fragmentTransaction.commit();

        mShouldFinishAfterProfileRefresh = false;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_placebid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {

        // Every item is reported as handled, so nothing reaches the base class; home acts as back.
        switch ( menuItem.getItemId() ) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }

        return true;
    }

    @Override
    public void onSaveChangesButtonClick(Group group) {
        setToolbarProgressBarVisibility(true);
        // The group is cast to GroupEntry without a check, so the fragment must pass one; it is
        // sent as a one-element EitherOrEntry.
        mBidController.setQuantity(
                mAuctionLotSummaryEntry.getAuction().getId(),
                new EitherOrEntry(new GroupEntry[]{(GroupEntry) group})
        );
    }

    @Override
    public void onDeleteGroupButtonClick(Group group) {
        setToolbarProgressBarVisibility(true);
        mBidController.deleteGroup(mAuctionLotSummaryEntry.getAuction().getId(), (GroupEntry) group);
    }

    @Override
    public void onCancelButtonClick(Group group) {
        setToolbarProgressBarVisibility(true);
        // Cancel resubmits the group's lots as bids through submitGroup.
        submitGroup(group);
    }

    @Override
    public void onContinueShoppingClick() {
        setToolbarProgressBarVisibility(false);
        finish();
    }

    @Override
    public void onItemSelected(int position, AuctionLotSummaryEntry auctionLotSummaryEntry) {
        Intent intent = new Intent(this, ItemReviewSinglePaneActivity.class);

        intent.putExtra(
                ItemReviewBaseActivity.ARG_ITEM_TYPE, ItemReviewBaseActivity.ARG_ITEM_TYPE_LOT);
        intent.putExtra(LotItemReviewFragment.ARG_LOT_ITEM, auctionLotSummaryEntry);
        // Uses a plain literal key, unlike the class-prefixed constants.
        intent.putExtra(".isPast", false);

        startActivityForResult(intent, 0);
    }

    protected void submitGroup(Group group) {
        // A group that is not a GroupEntry is ignored, and nothing is submitted.
        if (group instanceof GroupEntry) {
            GroupEntry groupEntry = (GroupEntry) group;
            // The lots list is copied into an array of matching size; for example, a group with
            // three lots submits a three-element BidEntry array.
            submitBids(groupEntry.getLots().toArray(new BidEntry[groupEntry.getLots().size()]));
        }
    }

    protected void submitBids(BidEntry[] bidEntries) {
        mBidController.submitBids(mAuctionLotSummaryEntry.getAuction().getId(), bidEntries);
    }

    public void onEventMainThread(DeleteGroupResponseEvent event) {
        getUserController().refreshUserProfile();
        // The flag is set after the refresh is requested, and the refresh event handler reads it.
        mShouldFinishAfterProfileRefresh = true;
    }

    @Override
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        setProgressBarIndeterminateVisibility(false);
        // Without a prior delete, a refresh only hides the progress indicator, as happens after a
        // quantity change.
        if (mShouldFinishAfterProfileRefresh) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    public void onEventMainThread(DeleteGroupErrorEvent event) {
        setProgressBarIndeterminateVisibility(false);
    }

    public void onEventMainThread(SetQuantityResponseEvent setQuantityResponseEvent) {
        // No finish flag is set here, so the screen stays open after the refresh.
        getUserController().refreshUserProfile();
    }

    public void onEventMainThread(SetQuantityErrorEvent setQuantityResponseEvent) {
        setProgressBarIndeterminateVisibility(false);
    }
}
