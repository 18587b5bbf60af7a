/*
 * Shows a lot's bidding area in one of two states: a single place-bid button, or, once the user
 * has a bid, an absentee panel with the amount, the bid's group, and edit and group buttons.
 * getInfoFromBids looks up the user's BidEntry for a lot and switches between the two states.
 * Along the way, setBid stores the amount as mCurrentBidValue, which handleAuctionType later reads
 * to word the "your bid" label, so that call belongs after the bid is loaded. Button clicks are
 * forwarded to a Callbacks listener registered with setListener.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CurrencyUtils;

public class AbsenteeBidView extends RelativeLayout implements
        View.OnClickListener {

    private Button mPlaceBidButton;

    private Button mAddToGroupButton;

    private Button mEditButton;

    private TextView mBidTextView;

    private TextView mGroupTypeTextView;

    private RelativeLayout mAbsenteeLayout;

    private RelativeLayout mGroupBiddingLayout;

    private TextView mYourBidTextView;

    private Callbacks mCallbacks;

    /**
     * Entry found by the last getInfoFromBids call, or null when the user has no bid on that lot.
     */
    private BidEntry mBidEntry;

    /**
     * Last non-empty amount given to setBid, kept so handleAuctionType can put it in the outbid
     * message.
     */
    private CurrencyValue mCurrentBidValue;


    /**
     * Implemented by the hosting screen to react to this view's buttons.
     */
    public interface Callbacks {

        public void onSubmitBidButtonClick(BidEntry bidEntry);

        public void onPlaceBidButtonClick();

        public void onEditButtonClick();

        public void onAddToGroupButtonClick();
    }

    public AbsenteeBidView(Context context) {
        this(context, null, 0);
    }

    public AbsenteeBidView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsenteeBidView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    public void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with attachToRoot true adds the layout as children of this RelativeLayout, so
        // the lookups below search this view's own subtree.
        View view = inflater.inflate(R.layout.view_item_placebid, this, true);
        mPlaceBidButton = (Button) view.findViewById(R.id.view_item_placebid_button);
        mPlaceBidButton.setOnClickListener(this);

        mAddToGroupButton = (Button) view.findViewById(R.id.view_item_placebid_addtogroup_button);
        mAddToGroupButton.setOnClickListener(this);

        mEditButton = (Button) view.findViewById(R.id.view_item_placebid_edit_button);
        mEditButton.setOnClickListener(this);

        mBidTextView = (TextView) view.findViewById(R.id.view_item_placebid_bid_textview);

        mGroupTypeTextView = (TextView) view.findViewById(R.id.view_item_placebid_grouptype_textview);

        mAbsenteeLayout = (RelativeLayout) view.findViewById(R.id.view_item_placebid_absentee_layout);
        mGroupBiddingLayout = (RelativeLayout) view.findViewById(R.id.view_item_placebid_group_layout);
        mYourBidTextView = (TextView) view.findViewById(R.id.view_item_placebid_youbid_textview);

        // Every new view starts in the place-bid state until bid data is applied.
        displayPlaceBid();
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until a listener has been set.
        if (mCallbacks == null) {
            return;
        }

        switch (view.getId()) {

            case R.id.view_item_placebid_edit_button:
                mCallbacks.onEditButtonClick();
                break;

            case R.id.view_item_placebid_addtogroup_button:
                mCallbacks.onAddToGroupButtonClick();
                break;

            case R.id.view_item_placebid_button:
                mCallbacks.onPlaceBidButtonClick();
                break;
        }
    }

    public void displayPlaceBid() {
        mPlaceBidButton.setVisibility(View.VISIBLE);
        mAbsenteeLayout.setVisibility(View.GONE);
    }

    public void displayAbsenteeBid() {
        mAbsenteeLayout.setVisibility(View.VISIBLE);
        mPlaceBidButton.setVisibility(View.GONE);
    }

    public void setBid(String bidValue, String currencyCode) {
        // An empty or null bidValue leaves both the stored value and the shown text as they were.
        if (!TextUtils.isEmpty(bidValue)) {
            mCurrentBidValue = new CurrencyValue(bidValue, currencyCode);
            mBidTextView.setText(CurrencyUtils.getSimpleCurrencyString(mCurrentBidValue));
        }
    }

    public void setGroup(String groupId) {
        // A null group id means a single bid, shown with the single label and an add-to-group
        // action; otherwise the id is formatted into the group label and the button offers to view
        // that group.
        if (groupId == null) {
            mGroupTypeTextView.setText(R.string.details_absentee_bid_single);
            mAddToGroupButton.setText(R.string.details_absentee_bid_add_to_group);
        } else {
            mGroupTypeTextView.setText(getContext().getString(
                    R.string.details_absentee_bid_group, groupId));
            mAddToGroupButton.setText(R.string.details_absentee_bid_view_group);
        }
    }

    public void setListener(Callbacks callback) {
        mCallbacks = callback;
    }

    /**
     * Returns true when the user has no bid on this lot and the place-bid button is shown, and
     * false when the absentee panel was filled from the found entry.
     */
    public boolean getInfoFromBids(
            AuctionLotSummaryEntry auctionLotSummaryEntry) {

        boolean needToPlaceBid = false;
        UserController userController = BaseApplication.getAppInstance()
                .getUserController();
        mBidEntry = userController
                .getBidEntryFromRegistrationEntries(auctionLotSummaryEntry);

        if (mBidEntry == null) {
            displayPlaceBid();
            needToPlaceBid = true;
        } else {
            setBid(mBidEntry.getAbsenteeBid(),
                    auctionLotSummaryEntry.getCurrencyCode());
            setGroup(mBidEntry.getGroupId());
            displayAbsenteeBid();
        }

        return needToPlaceBid;
    }

    public void handleAuctionType(
            AuctionLotSummaryEntry auctionLotSummaryEntry) {
        // Does nothing for a null lot, or when the layout has no your-bid text view.
        if (mYourBidTextView == null || auctionLotSummaryEntry == null) {
            return;
        }

        if (auctionLotSummaryEntry.isTimedAuction()) {
            // For a timed auction where the user is outbid and an amount is known, the amount
            // moves into the two-line label and the separate amount text is hidden. Every other
            // timed case shows the amount text again, undoing an earlier outbid state.
            if (auctionLotSummaryEntry.isUserOutbid() && mCurrentBidValue != null) {
                mYourBidTextView.setText(String.format(
                        getContext().getString(R.string.absentee_bidview_yourmaxbid_outbid),
                        CurrencyUtils.getSimpleCurrencyString(mCurrentBidValue)));
                mYourBidTextView.setMaxLines(2);
                mBidTextView.setVisibility(View.GONE);
            } else {
                mBidTextView.setVisibility(View.VISIBLE);
                mYourBidTextView.setText(R.string.absentee_bidview_yourmaxbid);
            }
        } else {
            // Non-timed auctions only change the label; the amount text keeps whatever visibility
            // it had.
            mYourBidTextView.setText(R.string.absentee_bidview_youbid);
        }
    }

    public BidEntry getBidEntry() {
        return mBidEntry;
    }

    public void hideGroupBidding() {
        mGroupBiddingLayout.setVisibility(View.GONE);
    }

}
