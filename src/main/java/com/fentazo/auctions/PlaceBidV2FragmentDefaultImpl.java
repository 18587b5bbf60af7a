/*
 * A bid-placing screen for one auction lot: it shows the lot's header, the chosen bidding group
 * and a tappable list of bid amounts that a PlaceBidListLoader computes in the background.
 * initViews reads the lot and group from the arguments, builds the adapter over mAmounts, and
 * starts the first load through setCurrentBid, refreshBidList and refreshAmounts; onLoadFinished
 * then fills the list or offers a retry. Button taps go to mCallbacks, which submit or delete the
 * bid elsewhere. Once the app posts a UserProfileRefreshedEvent, the screen re-reads the user's
 * bid and reloads the list; it closes the activity unless that refresh came from the retry dialog.
 */
package com.fentazo.auctions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.adapter.PlaceBidListAdapter;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.PlaceBidListLoader;
import com.fentazo.auctions.util.TenantBuildRules;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own LoaderCallbacks, so every load of bid amounts uses loader id 0 and reports
 * back here on the main thread.
 */
public class PlaceBidV2FragmentDefaultImpl extends PlaceBidFragmentDefaultImpl implements LoaderManager.LoaderCallbacks<List<String>> {

    protected TextView mEstimateTextView;
    protected TextView mLotTitleTextView;
    protected TextView mArtistTextView;
    protected TextView mLotNumberTextView;
    protected TextView mGroupTextView;
    protected TextView mCurrentBidTextView;
    protected ListView mPriceListView;

    protected ImageView mThumbnailImageView;

    protected LinearLayout mBidLayout;

    protected ProgressBar mProgressBar;
    protected ProgressBar mListProgressBar;

    protected Button mPlaceBidButton;
    protected Button mDeleteButton;
    protected Button mSelectButton;
    protected PlaceBidListAdapter mPlaceBidListAdapter;

    protected RelativeLayout mGroupBiddingLayout;

    /**
     * Written on each row tap, but placing a bid reads the adapter's selected position instead.
     */
    protected int mSelectedPosition;
    /**
     * The user's existing absentee bid as the loader's string form, or null when there is none;
     * setBidEntryText sets it and refreshAmounts sends it to the loader.
     */
    protected String mAbsenteeBid;
    /**
     * Bundle keys written by refreshAmounts and read back by onCreateLoader; both sides must use
     * these same constants.
     */
    private final String ARG_AUCTION_LOT_SUMMARY = "auctionLotSummary";
    private final String ARG_BASE_BID = "baseBid";
    private final String ARG_ABSENTEE_BID = "absenteeBid";

    /**
     * True when the lot already carries a bid entry; it switches the title to edit mode and may
     * show the delete button.
     */
    protected boolean mIsEditing;
    /**
     * The same list instance goes to the adapter, so it is always cleared and refilled in place,
     * never reassigned.
     */
    protected List<String> mAmounts = new ArrayList<String>();
    /**
     * Set only by the retry dialog in onLoadFinished, and read and cleared by the next
     * profile-refreshed event so that event reloads the list instead of finishing the activity.
     */
    private boolean mIsBidListNeedToBeRefreshed;

    public PlaceBidV2FragmentDefaultImpl() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts loader 0 with null args, which makes onCreateLoader build the argument-less
        // loader; refreshAmounts later replaces it with a configured one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_placebid_v2, container, false);
        getActivity().setTitle(getString(R.string.fragment_placebid_placebid));
        initViews(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscription lasts only from onStart to onStop, so profile refresh events posted
        // while the fragment is stopped never reach onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initViews(View v) {
        mSelectButton = (Button) v.findViewById(R.id.btnSelectGroup);
        mSelectButton.setOnClickListener(this);

        mArtistTextView = (TextView) v.findViewById(R.id.lblArtist);

        mLotNumberTextView = (TextView) v.findViewById(R.id.lblLotNumber);
        mLotTitleTextView = (TextView) v.findViewById(R.id.lblLotTitle);
        mEstimateTextView = (TextView) v.findViewById(R.id.lblEstimate);
        mCurrentBidTextView = (TextView) v.findViewById(R.id.lblCurrentBid);
        mPriceListView = (ListView) v.findViewById(R.id.listViewPrices);
        mThumbnailImageView = (ImageView) v.findViewById(R.id.imgLotThumbnail);

        mBidLayout = (LinearLayout) v.findViewById(R.id.bidLayout);

        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        mPlaceBidButton = (Button) v.findViewById(R.id.btnPlaceBid);
        mPlaceBidButton.setOnClickListener(this);

        mDeleteButton = (Button) v.findViewById(R.id.btnDeleteBid);
        mDeleteButton.setOnClickListener(this);

        // This reassigns mProgressBar to the list's progress bar, so the button handlers and
        // showListProgressBar all toggle that one view.
        mProgressBar = (ProgressBar) v.findViewById(R.id.listProgressBar);

        // The group label must be found before setGroup runs, because setGroup skips all text
        // updates while mGroupTextView is null.
        mGroupTextView = (TextView) v.findViewById(R.id.lblGroup);
        // The arguments must carry a "parcelables" array with the lot summary at index 0 and the
        // group entry at index 1.
        Parcelable[] parcelables = getArguments().getParcelableArray("parcelables");
        setHeader(parcelables[0]);
        setGroup(parcelables[1]);

        // setHeader has to run first, because the adapter needs the lot's auction.
        mPlaceBidListAdapter = new PlaceBidListAdapter(getActivity(),
                mAuctionLotSummaryEntry.getAuction(),
                mAmounts);
        mPriceListView.setAdapter(mPlaceBidListAdapter);
        mPriceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedPosition = position;
                mPlaceBidListAdapter.setSelectedPricePosition(position);
                mPlaceBidListAdapter.notifyDataSetChanged();
            }
        });
        mPriceListView.setStackFromBottom(false);

        // Clears mAmounts and starts the first background load of amounts; the list stays hidden
        // behind the progress bar until onLoadFinished.
        setCurrentBid();

        mIsEditing = mAuctionLotSummaryEntry.getBidEntry() != null;

        if (mIsEditing) {
            getBaseActivity().setTitle(getString(R.string.fragment_placebid_editbid));
            // Deleting is offered only for non-timed auctions, and only when the build rules allow
            // it.
            if (!mAuctionLotSummaryEntry.isTimedAuction()) {
                if (DefaultBuildRules.getInstance().isAllowingDeletingBids()) {
                    mDeleteButton.setVisibility(View.VISIBLE);
                }
            }
        }

        mGroupTextView = (TextView) v.findViewById(R.id.lblGroup);
        mGroupBiddingLayout = (RelativeLayout) v.findViewById(R.id.layoutGroupBidding);
        if (TenantBuildRules.getInstance().isGroupBiddingEnabled()) {
            mGroupBiddingLayout.setVisibility(View.VISIBLE);
        } else {

            mGroupBiddingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the amounts, so bid changes made while the screen was hidden show
        // up.
        setCurrentBid();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnSelectGroup:
                mCallbacks.onSelectButtonClick();
                break;

            case R.id.btnDeleteBid:
                // Unregistered users are sent to log in before any callback runs.
                boolean isRegistered = AuthController.getInstance().isRegistered();
                if (!isRegistered) {
                    mCallbacks.onLoginToPlaceBid();
                    return;
                }
                if (mCallbacks != null) {
                    mCallbacks.onDeleteBid();
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btnPlaceBid:
                isRegistered = AuthController.getInstance().isRegistered();
                if (!isRegistered) {
                    mCallbacks.onLoginToPlaceBid();
                    return;
                }
                int index = mPlaceBidListAdapter.getSelectedPricePosition();
                // Needs both a selected row and a loaded list; otherwise the user sees a prompt to
                // select an amount and nothing is sent.
                if (index > -1 && mAmounts.size() > 0) {
                    mCallbacks.onPlaceBidClick(mAmounts.get(index));
                    // The progress bar stays up until the profile-refreshed event hides it.
                    mProgressBar.setVisibility(View.VISIBLE);
                } else {
                    CroutonWrapper.showAlert(getActivity(), getString(R.string.select_place_bid));
                }
                break;
        }
    }

    @Override
    protected void setHeader(Parcelable parcelable) {
        mAuctionLotSummaryEntry = (AuctionLotSummaryEntry) parcelable;
        if (mAuctionLotSummaryEntry != null) {
            if (mThumbnailImageView != null) {
                ImageLoaderWrapper.getImageLoader()
                        .load(mAuctionLotSummaryEntry.getThumbnailUrl())
                        .into(mThumbnailImageView);
            }
            String estimateString = DefaultBuildRules.getInstance().
                    getEstimateString(mAuctionLotSummaryEntry.getEstimateLow(),
                            mAuctionLotSummaryEntry.getEstimateHigh());
            //estimate
            if (estimateString == null || TextUtils.isEmpty(estimateString)) {
                mEstimateTextView.setVisibility(View.GONE);
            }
            mEstimateTextView.setText(String.format(getString(R.string.lot_estimate), estimateString));

            mLotTitleTextView.setText(mAuctionLotSummaryEntry.getTitle());
            String artist = mAuctionLotSummaryEntry.getArtistName();
            // Without an artist name, the artist line shows the lot description and the title gets
            // two lines instead of one.
            if (artist == null || TextUtils.isEmpty(artist)) {
                mArtistTextView.setText(mAuctionLotSummaryEntry.getDescription());
            } else {
                mArtistTextView.setText(artist);
            }

            if (artist != null && !TextUtils.isEmpty(artist)) {
                mLotTitleTextView.setMaxLines(1);
                mLotTitleTextView.setMinLines(1);
            } else {
                mLotTitleTextView.setMaxLines(2);
                mLotTitleTextView.setMinLines(2);
            }

            mLotTitleTextView.setText(mAuctionLotSummaryEntry.getTitle());
            mLotNumberTextView.setText(getString(R.string.lot_number, mAuctionLotSummaryEntry.getLotIdentity()));

            BidEntry bidEntry = mAuctionLotSummaryEntry.getBidEntry();
            if (bidEntry != null) {
                // Also records mAbsenteeBid, which refreshAmounts and getBaseBid then read.
                setBidEntryText(bidEntry);
            } else {
                mCurrentBidTextView.setText("");
            }
        }
    }

    @Override
    protected void setGroup(Parcelable parcelable) {

        mGroupEntry = (GroupEntry) parcelable;
        if (mGroupTextView != null) {
            // A group counts as chosen only when it has a name; the select button text then
            // changes from "select" to "change".
            if (mGroupEntry != null &&
                    mGroupEntry.getName() != null) {
                mGroupTextView.setText(getString(R.string.fragment_placebid_group) + " " + mGroupEntry.getName());
                mSelectButton.setText(getString(R.string.view_group_change));

            } else {
                mGroupTextView.setText(getString(R.string.fragment_placebid_nogroup));
                mSelectButton.setText(getString(R.string.view_group_select));
            }
        }
    }

    @Override
    protected String getTextFromBidInput() {
        // The screen has no free-text amount field, since amounts come only from the list.
        return "";
    }

    /**
     * greenrobot EventBus calls onEventMainThread methods on the UI thread, so the views can be
     * touched directly here.
     */
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        String auctionId = mAuctionLotSummaryEntry.getAuction().getId();
        String lotId = mAuctionLotSummaryEntry.getId();
        UserController userController = BaseApplication.getAppInstance().getUserController();
        // Takes the user's latest bid on this lot from the refreshed profile; a null result clears
        // the lot's bid entry.
        BidEntry bidEntry = userController.getBidForLotId(auctionId, lotId);
        mAuctionLotSummaryEntry.setBidEntry(bidEntry);
        setCurrentBid();
        mProgressBar.setVisibility(View.GONE);
        refreshBidList();
        // With no retry pending, a profile refresh here means a bid was placed or deleted, so the
        // screen closes.
        if (!mIsBidListNeedToBeRefreshed) {
            getActivity().finish();
        }
        mIsBidListNeedToBeRefreshed = false;
    }

    protected void refreshBidList() {
        // -- Refresh Prices ListView
        boolean isRegistered = AuthController.getInstance().isRegistered();
        // Unregistered users get no amount list, and no load is started for them.
        if (!isRegistered) {
            mPriceListView.setVisibility(View.GONE);
        } else {
            mPriceListView.setVisibility(View.VISIBLE);
            refreshAmounts();
        }
    }


    protected void refreshAmounts() {
        // The list is emptied before the load starts, even when no lot is set and no load follows.
        mAmounts.clear();
        Bundle args = new Bundle();
        args.putString(ARG_ABSENTEE_BID, mAbsenteeBid);
        args.putString(ARG_BASE_BID, getBaseBid());
        args.putParcelable(ARG_AUCTION_LOT_SUMMARY, mAuctionLotSummaryEntry);
        if (mAuctionLotSummaryEntry != null) {
            // forceLoad makes the restarted loader compute at once instead of waiting for a
            // content change.
            getLoaderManager().restartLoader(0, args, this).forceLoad();
            showListProgressBar(true);
        }
    }

    private void setBidEntryText(BidEntry bidEntry) {
        if (bidEntry == null) {
            mAbsenteeBid = null;
            mCurrentBidTextView.setText("");
        } else {
            String currencyString = CurrencyUtils.getSimpleCurrencyString(bidEntry.getAbsenteeBidCurrencyValue());
            mAbsenteeBid = bidEntry.getAbsenteeBid();
            // Non-timed auctions show only a "you bid" line; timed auctions use the separate bid
            // layout instead.
            if (!mAuctionLotSummaryEntry.isTimedAuction()) {
                mCurrentBidTextView.setText(getString(R.string.fragment_placebid_youbid, currencyString));
                mCurrentBidTextView.setVisibility(View.VISIBLE);
            } else {
                if (mBidLayout != null) {
                    mBidLayout.setVisibility(View.VISIBLE);
                    mCurrentBidTextView.setVisibility(View.GONE);
                    TextView bidTextView = (TextView) mBidLayout.findViewById(R.id.lblBid);
                    TextView bidDescTextView = (TextView) mBidLayout.findViewById(R.id.lblBidDesc);
                    SpannableStringBuilder stringBuilder
                            = new SpannableStringBuilder();
                    stringBuilder.append(getString(R.string.fragment_placebid_youbid, currencyString));
                    bidTextView.setText(stringBuilder.toString());
                    // The first loaded amount is shown as the minimum bid, so this text appears
                    // only when setBidEntryText runs after the list has been filled.
                    if (mAmounts.size() > 0) {
                        CurrencyValue baseBid = new CurrencyValue(mAmounts.get(0), mAuctionLotSummaryEntry.getCurrencyCode());
                        String startingPrice = CurrencyUtils.getSimpleCurrencyString(baseBid);
                        bidDescTextView.setText(String.format(getString(R.string.fragment_placebid_v2_minimumorhigher), startingPrice));
                    }
                }

            }
        }
    }

    protected void setCurrentBid() {
        refreshBidList();
    }

    /**
     * Only called for a non-empty result; it needs the adapter to exist, which initViews ensures.
     */
    private void fillListWithAmounts(List<String> amounts) {
        if (mPlaceBidListAdapter != null) {
            showListProgressBar(false);

            // Amounts are added before setBidEntryText and the selection lookup, because both read
            // mAmounts.
            mAmounts.addAll(amounts);

            BidEntry bidEntry = mAuctionLotSummaryEntry.getBidEntry();
            setBidEntryText(bidEntry);
            // Preselects the row that matches the user's current bid, or row 0 if none matches.
            int selectedPosition = getSelectionIndexForAmount(mAbsenteeBid);
            mPlaceBidListAdapter.setSelectedPricePosition(selectedPosition);
            mPriceListView.setSelection(selectedPosition);
            mPriceListView.smoothScrollToPosition(selectedPosition);
            mPlaceBidListAdapter.notifyDataSetChanged();
        }
    }

    private void showListProgressBar(boolean show) {
        if (mPriceListView != null) {
            mPriceListView.setVisibility((show) ? View.GONE : View.VISIBLE);
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility((show) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns the index of the first exact string match, or 0 when there is none or when amount is
     * null; for ["100","110","120"] and "110" it returns 1, and for "105" it returns 0.
     */
    private int getSelectionIndexForAmount(String amount) {
        int i = 0;
        for (String amountItem : mAmounts) {
            if (amountItem.equals(amount)) {
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * Gives the loader its starting amount: the user's absentee bid, or, for a timed auction with
     * a current bid, the larger of that bid and the user's own. With a current bid of "200" and an
     * absentee bid of "250" it returns "250"; with "300" and "250" it returns "300".
     */
    private String getBaseBid() {

        String baseBid = mAbsenteeBid;
        if (mAuctionLotSummaryEntry != null && mAuctionLotSummaryEntry.isTimedAuction()) {
            TimedAuctionBidEntry timedCurrentBid = mAuctionLotSummaryEntry.getTimedAuctionBid();
            if (timedCurrentBid != null) {
                baseBid = timedCurrentBid.getAmount();
                if (mAuctionLotSummaryEntry.getBidEntry() != null) {
                    BidEntry absenteeBid = mAuctionLotSummaryEntry.getBidEntry();
                    // Both amounts must be numeric strings, since the BigDecimal constructor
                    // throws NumberFormatException otherwise.
                    BigDecimal baseBidDecimal = new BigDecimal(baseBid);
                    BigDecimal lotCurrentBidDecimal = new BigDecimal(absenteeBid.getAbsenteeBid());
                    if (baseBidDecimal.compareTo(lotCurrentBidDecimal) == -1) {
                        baseBid = absenteeBid.getAbsenteeBid();
                    }
                }
            }
        }
        return baseBid;
    }

    @Override
    public Loader<List<String>> onCreateLoader(int id, Bundle args) {
        PlaceBidListLoader loader;
        // A null args bundle comes only from the initLoader call in onCreate.
        if (args != null) {
            AuctionLotSummaryEntry auctionLotSummaryEntry = args.getParcelable(ARG_AUCTION_LOT_SUMMARY);
            String baseBid = args.getString(ARG_BASE_BID);
            String absenteeBid = args.getString(ARG_ABSENTEE_BID);
            loader = new PlaceBidListLoader(getContext(), getUserController(), auctionLotSummaryEntry, absenteeBid, baseBid);
        } else {

            loader = new PlaceBidListLoader(getContext());
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<List<String>> loader, List<String> data) {
        // An empty result offers a retry: answering yes refreshes the user profile and sets the
        // flag, so the next profile event reloads the list instead of closing the screen.
        if (data.isEmpty()) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.error_title_unknown)
                    .setMessage(R.string.error_loading_bid_values)
                    .setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showListProgressBar(true);
                            getUserController().refreshUserProfile();
                            mIsBidListNeedToBeRefreshed = true;
                        }
                    })
                    .setNeutralButton(R.string.btnNo, null)
                    .show();
            // The progress bar is hidden and the list shown again while the dialog is open.
            showListProgressBar(false);
        } else {
            fillListWithAmounts(data);
        }

    }

    @Override
    public void onLoaderReset(Loader<List<String>> loader) {

    }
}
