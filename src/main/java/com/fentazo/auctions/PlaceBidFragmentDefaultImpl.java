/*
 * Default bid entry screen. initViews reads the lot summary and group from the two slots of the
 * argument array, fills the header and group label, sets the group-section visibility and wires
 * both buttons to onClick. onResume then replaces the group and amount with the user's existing
 * bid on this lot, if there is one. onPause and the group button push the current amount back
 * through Callbacks. getTextFromBidInput pads or trims the typed text to two decimals with
 * adjustAmount before CurrencyUtils checks it.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.fentazo.auctions.util.TenantBuildRules;

public class PlaceBidFragmentDefaultImpl extends PlaceBidFragment implements View.OnClickListener {
    private EditText mAmountEditText;
    private ImageView mAuctionImageView;

    private TextView mAuthorTextView;
    private TextView mEstimateTextView;
    private TextView mGroupTextView;
    private Button mPlaceBidButton;
    private Button mSelectButton;
    private TextView mTitleTextView;
    private TextView mLotNumberTextView;

    /**
     * Factory routine to make a new instance of this fragment with required
     * arguments to get an auction
     * <p>
     * The argument list is as follows
     * <p>
     * GroupEntry: required
     * AuctionLotSummaryEntry: required
     *
     * @return PlaceBidFragment
     */
    public static PlaceBidFragment newInstance(
        GroupEntry group,
        AuctionLotSummaryEntry auctionLotDetailEntry) {
        // Builds the default class directly, skipping the branding lookup in the base factory;
        // slot 0 holds the lot summary and slot 1 the group, matching AUCTION_DETAIL_KEY and
        // GROUP_KEY.
        final PlaceBidFragment fragment = new PlaceBidFragmentDefaultImpl();

        Bundle bundle = new Bundle();

        /* add parcelables as array */
        Parcelable[] parcelables = new Parcelable[] { auctionLotDetailEntry, group };
        bundle.putParcelableArray(PARCELABLES_KEY, parcelables);

        fragment.setArguments(bundle);

        return fragment;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_placebid, container, false);

        getActivity().setTitle(getString(R.string.fragment_placebid_placebid));

        this.initViews(v);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement Callbacks only prints the stack trace here and leaves
            // mCallbacks null; onPause checks for that.
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        // TabletCallbacks is optional and checked with instanceof, so phone hosts leave
        // mTabletCallbacks null.
        if (activity instanceof TabletCallbacks) {
            mTabletCallbacks = (TabletCallbacks) activity;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_placebid_chosengroup_button:
            // The typed amount is handed over before the group picker opens, so the host keeps the
            // bid while the user chooses a group.
            mCallbacks.onUpdateBid(getTextFromBidInput());
            mCallbacks.onSelectButtonClick();
            break;
        case R.id.view_placebid_button:
            mCallbacks.onPlaceBidClick(getTextFromBidInput());
            break;
        default:
            break;
        }

    }

    /**
     * Restores the bid amount and group from the user's existing bids on this lot
     */
    @Override
    public void onResume() {
        super.onResume();

        // Runs after the view exists; a matching existing bid overrides the group from the
        // arguments and the typed amount, and setGroupEntry then redraws the group label.
        getInfoFromBids();
        setGroupEntry(mGroupEntry);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCallbacks != null) {
            // Saves the typed amount on leaving the screen; skipped when the host did not
            // implement Callbacks.
            mCallbacks.onUpdateBid(getTextFromBidInput());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mTabletCallbacks != null) {
            // Tablet hosts learn of the dismissal before both references are cleared, so no later
            // call reaches a detached activity.
            mTabletCallbacks.onDismiss(this);
        }
        mTabletCallbacks = null;
        mCallbacks = null;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    @Override
    public void setGroupEntry(Parcelable parcelable) {
        mGroupEntry = (GroupEntry) parcelable;
        setGroup(mGroupEntry);
    }

    protected void initViews(View v) {
        /* button */
        mSelectButton = (Button) v.findViewById(R.id.view_placebid_chosengroup_button);
        mSelectButton.setOnClickListener(this);

        mPlaceBidButton = (Button) v.findViewById(R.id.view_placebid_button);
        mPlaceBidButton.setOnClickListener(this);

        /* auctioninfo */
        mEstimateTextView = (TextView) v.findViewById(R.id.vieW_auctioninfo_estimate_textview);
        mTitleTextView = (TextView) v.findViewById(R.id.view_auctioninfo_title_textview);
        mAuthorTextView = (TextView) v.findViewById(R.id.view_auctioninfo_author_textview);
        mLotNumberTextView = (TextView) v.findViewById(R.id.view_auctioninfo_lotnumber_textview);
        mAuctionImageView = (ImageView) v.findViewById(R.id.view_auctioninfo_image);

        /* placebid */
        mAmountEditText = (EditText) v.findViewById(R.id.view_placebid_bid_edittext);

        /* group */
        mGroupTextView = (TextView) v.findViewById(R.id.view_placebid_chosengroup_textview);

        /* parcelable */
        Parcelable[] parcelables = getArguments().getParcelableArray(PARCELABLES_KEY);
        // Either base factory stores a two-element array; the auction-only one fills it with
        // nulls, which setHeader skips and setGroup shows as no group.
        setHeader(parcelables[AUCTION_DETAIL_KEY]);
        setGroup(parcelables[GROUP_KEY]);

        enableGroupLayout(v);
    }

    protected void setHeader(Parcelable parcelable) {
        mAuctionLotSummaryEntry = (AuctionLotSummaryEntry) parcelable;

        // With no summary, the header keeps its layout defaults.
        if (mAuctionLotSummaryEntry != null) {
            mEstimateTextView.setText(DefaultBuildRules.getInstance().getEstimateString(
                    mAuctionLotSummaryEntry.getEstimateLow(),
                    mAuctionLotSummaryEntry.getEstimateHigh()));

            mTitleTextView.setText(mAuctionLotSummaryEntry.getTitle());
            mAuthorTextView.setText(mAuctionLotSummaryEntry.getArtistName());
            mLotNumberTextView.setText(mAuctionLotSummaryEntry.getLotIdentity());

            ImageLoaderWrapper.getImageLoader().load(mAuctionLotSummaryEntry.getThumbnailUrl()).into(mAuctionImageView);
        }
    }

    protected void setGroup(Parcelable parcelable) {
        mGroupEntry = (GroupEntry) parcelable;

        // setGroup can run through setGroupEntry before the view is built, so it always records
        // the group but draws the label only once the view exists; a group with a null name also
        // shows the no-group text.
        if (mGroupTextView != null) {
            if (mGroupEntry != null && mGroupEntry.getName() != null) {
                mGroupTextView.setText(getString(R.string.fragment_placebid_group) + " "
                        + mGroupEntry.getName());
            } else {
                mGroupTextView.setText(getString(R.string.fragment_placebid_nogroup));
            }
        }
    }

    protected String getTextFromBidInput() {

        String amount = mAmountEditText.getText().toString();

        // The adjusted text is checked against a range of 0 to 9.999999999999E10, and callers
        // receive the returned string, not the raw input.
        String correctAmount = CurrencyUtils.validateAndFormatPriceString(adjustAmount(amount), 0,
                                                                          9.999999999999E10,
                                                                          false);

        return correctAmount;
    }

    /**
     * Forces exactly two decimals by splitting on the dot and padding or trimming the fraction.
     */
    private String adjustAmount(String text) {
        String[] after = text.split("\\.");

        String back = "0.00";

        // For example "12.345" gives "12.34" and "12.3" gives "12.30"; only the first fraction is
        // kept, so "1.2.3" gives "1.20".
        if (after.length > 1) {
            String secondPart = after[1];

            if (secondPart.length() > 2) {
                secondPart = secondPart.substring(0, 2);
            } else {
                int cnt = 2 - secondPart.length();
                if (cnt > 0) {
                    for (int i = 0; i < cnt; i++) {
                        secondPart += "0";
                    }
                }
            }

            after[1] = secondPart;
            back = after[0] + "." + after[1];
        } else if (after.length == 1) {
            back = after[0] + ".00";
        }

        // Input made only of dots splits into zero parts and returns the initial "0.00".
        return back;
    }

    public GroupEntry getInfoFromBids() {
        UserController controller = getUserController();
        // With no signed-in profile or no lot, no lookup happens and null is returned, leaving
        // mGroupEntry unchanged.
        if (controller.getUserProfile() == null || mAuctionLotSummaryEntry == null) {
            return null;
        } else {
            RegistrationEntry registrationEntry =
                    controller.getAuctionRegistration(mAuctionLotSummaryEntry.getAuction().getId());

            if (registrationEntry != null) {
                // Each bid is visited, so when several match this lot, the last one decides the
                // group and the amount.
                for (BidEntry entry : registrationEntry.getBids()) {
                    if (entry.getLotId().equals(mAuctionLotSummaryEntry.getId())) {
                        // The bid gives only a group id, so the name is empty but non-null, and
                        // setGroup prints the group label with nothing after it.
                        mGroupEntry = new GroupEntry(entry.getGroupId(), "", 1);

                        if (mAmountEditText != null) {
                            // The absentee bid is shown in its plain string form; adjustAmount
                            // normalises it when it is read back.
                            mAmountEditText.setText("" + entry.getAbsenteeBid());
                        }

                    }
                }
            }
        }

        return mGroupEntry;
    }

    private void enableGroupLayout(View contentView) {

        TextView groupTitleTextView =
                (TextView) contentView.findViewById(R.id.view_placebid_group_textview);
        RelativeLayout groupLayout = (RelativeLayout) contentView
                .findViewById(R.id.view_placebid_groupselection_layout);

        // One tenant rule shows or hides the group title and the selection layout together.
        boolean isGroupBiddingEnabled = TenantBuildRules.getInstance().isGroupBiddingEnabled();

        groupTitleTextView.setVisibility(isGroupBiddingEnabled ?
                                             View.VISIBLE : View.GONE);
        groupLayout.setVisibility(!isGroupBiddingEnabled ?
                                      View.GONE : View.VISIBLE);
    }
}
