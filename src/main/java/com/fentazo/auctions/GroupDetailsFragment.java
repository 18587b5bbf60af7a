/*
 * Shows one bid group's lots for an auction and lets the user change the group's quantity or act
 * on the group. The fragment arguments carry the group and the lot summary. On every resume,
 * callForGroupLots asks the lot controller for the group's lots. The answer arrives on the
 * EventBus, which fills the list adapter, refreshes the group's bids and rebuilds the quantity
 * spinner. Button clicks go to the hosting activity through Callbacks, which onAttach requires the
 * activity to implement. Bus events are only received between onStart and onStop.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fentazo.auctions.adapter.BaseLotAdapter;
import com.fentazo.auctions.adapter.LotItemsAdapter;
import com.fentazo.auctions.event.LotQueryErrorEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.AuctionsApiURLs;
import com.fentazo.auctions.svc.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.Group;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.LogUtil;

import de.greenrobot.event.EventBus;

public class GroupDetailsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Instance field holding the runtime class name, used only as the log tag.
     */
    private final String TAG = getClass().getName();
    /**
     * Bundle keys written by newInstance and read back in onCreateView.
     */
    private static final String AUCTION_LOT_KEY = "auctionLotSummary";
    private static final String GROUP_KEY = "group";

    private Spinner mQuantitySpinner;
    private TextView mHeaderTitleTextView;
    private TextView mHeaderDescriptionTextView;
    /**
     * The group being shown. The spinner listener writes its quantity, and the same object is
     * passed to the cancel, save and delete callbacks.
     */
    private GroupEntry mGroupEntry;
    private AuctionLotSummaryEntry mAuctionLotSummaryEntry;
    /**
     * Filled by lot query responses and emptied each time callForGroupLots runs.
     */
    private BaseLotAdapter mWrappedAdapter;

    private Button mCancelButton;
    private Button mContinueShoppingButton;
    private Button mSaveChangesButton;
    private Button mDeleteGroupButton;

    private AbsListView mLotsListView;
    private TextView mLotTitle;

    private ProgressBar mProgressBar;

    private Callbacks mCallbacks;

    /**
     * Callbacks for interaction with parent activity
     */
    public interface Callbacks {

        public void onItemSelected(int position, AuctionLotSummaryEntry item);

        public void onCancelButtonClick(Group group);

        public void onContinueShoppingClick();

        public void onSaveChangesButtonClick(Group group);

        public void onDeleteGroupButtonClick(Group group);
    }

    /**
     * Stores both entries as arguments so they are still available when the system recreates the
     * fragment.
     */
    public static GroupDetailsFragment newInstance(
            GroupEntry groupEntry, AuctionLotSummaryEntry auctionLotSummaryEntry) {
        GroupDetailsFragment groupDetailsFragment = new GroupDetailsFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable(GROUP_KEY, groupEntry);
        arguments.putParcelable(AUCTION_LOT_KEY, auctionLotSummaryEntry);

        groupDetailsFragment.setArguments(arguments);

        return groupDetailsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstance) {
        View v = layoutInflater.inflate(R.layout.fragment_groupdetails, container, false);

        // Both arguments must be present, because mGroupEntry is dereferenced a few lines below
        // and mAuctionLotSummaryEntry in initViews.
        mGroupEntry = getArguments().getParcelable(GROUP_KEY);
        mAuctionLotSummaryEntry = getArguments().getParcelable(AUCTION_LOT_KEY);

        mWrappedAdapter = LotItemsAdapter.createInstance(getActivity());

        getActivity().setTitle(getString(R.string.fragment_groupdetails_group, mGroupEntry.getName()));

        initViews(v);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast fails for any host that does not implement Callbacks, and the exception is
            // rethrown with a message naming the host class.
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().getName() +
                    " must implement GroupDetailsFragment.Callbacks interface");
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_groupdetails_continue_button:
                mCallbacks.onContinueShoppingClick();
                break;
            case R.id.view_groupdetails_cancel_button:
                mCallbacks.onCancelButtonClick(mGroupEntry);
                break;
            case R.id.view_groupdetails_save_button:
                mCallbacks.onSaveChangesButtonClick(mGroupEntry);
                // The header progress bar stays visible until a UserProfileRefreshedEvent arrives
                // and hides it.
                showProgressBar(true);
                break;
            case R.id.view_groupdetails_delete_button:
                mCallbacks.onDeleteGroupButtonClick(mGroupEntry);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here delivers bus events to the onEventMainThread methods on the main thread
        // until onStop unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lots are queried again on every resume, not only on the first one.
        callForGroupLots();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mLotsListView != null) {
            // Detaches the adapter while paused; callForGroupLots sets it back on the next resume.
            mLotsListView.setAdapter(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Handles a lot query result. It hides the toolbar progress, shows the lot count, syncs the
     * group with the registration's bids, appends the lots and rebuilds the spinner.
     */
    public void onEventMainThread(LotQueryResponseEvent event) {
        getBaseActivity().setToolbarProgressBarVisibility(false);
        LogUtil.LOGD(TAG, "(%s) LotsResponse", event.getRequestUrl());

        mLotTitle.setText(String.format(getString(R.string.fragment_groupdetails_lots),
                event.getLots().size()));

        // Uses the bids of the user's registration for this auction. It must run before
        // prepareQuantitySpinner, which sizes the spinner from mGroupEntry.getLots().
        mGroupEntry.updateLots(getUserController()
                .getAuctionRegistration(mAuctionLotSummaryEntry.getAuction().getId())
                .getBids());

        // addItems appends, and callForGroupLots clears the adapter on each new request.
        mWrappedAdapter.addItems(event.getLots());
        mWrappedAdapter.notifyDataSetChanged();
        prepareQuantitySpinner();
    }

    /**
     * Query errors are only logged.
     */
    public void onEventMainThread(LotQueryErrorEvent event) {
        LogUtil.LOGD(TAG, "(%s) ErrorResponse", event.getUrl());
    }

    public void onEventMainThread(UserProfileRefreshedEvent event) {
        getBaseActivity().setToolbarProgressBarVisibility(false);
        prepareQuantitySpinner();
        showProgressBar(false);
    }

    private void initViews(View v) {
        // The header is inflated without a parent and added to the list as a header row, so its
        // buttons, spinner and progress bar scroll with the lots.
        View headerView = getLayoutInflater(null).inflate(R.layout.view_groupdetails_list_header, null);

        initListView(v, headerView);
        mLotsListView.setAdapter(mWrappedAdapter);
        // The row id, not the position, is used as the adapter index; ListView positions count the
        // header row.
        mLotsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mCallbacks != null) {
                    mCallbacks.onItemSelected(
                            (int) l, mWrappedAdapter.getItem((int) l));
                }
            }
        });

        // The title and description views are looked up in the fragment's root view. The cancel
        // and save buttons, the spinner, the lot title and the progress bar come from the header
        // view.
        mHeaderTitleTextView = (TextView) v.findViewById(R.id.view_groupdetails_header_title_textview);
        mHeaderTitleTextView.setText(mAuctionLotSummaryEntry.getAuction().getTitle());
        mHeaderDescriptionTextView = (TextView) v.findViewById(R.id.view_groupdetails_header_description_textview);
        mHeaderDescriptionTextView.setText(mAuctionLotSummaryEntry.getArtistName());

        mCancelButton = (Button) headerView.findViewById(R.id.view_groupdetails_cancel_button);
        mCancelButton.setOnClickListener(this);
        mQuantitySpinner = (Spinner) headerView.findViewById(R.id.view_groupdetails_quantity_spinner);
        mContinueShoppingButton = (Button) v.findViewById(R.id.view_groupdetails_continue_button);
        mContinueShoppingButton.setOnClickListener(this);
        mSaveChangesButton = (Button) headerView.findViewById(R.id.view_groupdetails_save_button);
        mSaveChangesButton.setOnClickListener(this);
        mDeleteGroupButton = (Button) v.findViewById(R.id.view_groupdetails_delete_button);
        mDeleteGroupButton.setOnClickListener(this);
        mLotTitle = (TextView) headerView.findViewById(R.id.view_groupdetails_listtitle_textview);
        // Placeholder text until the first response replaces it with the lot count.
        mLotTitle.setText(getString(R.string.fragment_groupdetails_nolots));

        mProgressBar = (ProgressBar) headerView.findViewById(R.id.progressBar);
    }

    private void initListView(View v, View headerView) {
        mLotsListView = (ListView) v.findViewById(R.id.view_groupdetails_lots_listview);
        ((ListView) mLotsListView).addHeaderView(headerView);
    }

    private void callForGroupLots() {
        // Hidden again by the LotQueryResponseEvent handler.
        getBaseActivity().setToolbarProgressBarVisibility(true);

        String auctionId = mAuctionLotSummaryEntry.getAuction().getId();
        String url = AuctionsApiURLs.getAuctionLotsUrl(auctionId);

        AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(url);

        // Requests every absentee-bid lot of the auction, restricted to the bid group with this
        // group's name.
        url = builder.setAbsenteeBidLots(
                AuctionsApiUrlParamBuilder.AbsenteeBidRequestType.ALL)
                .setBidGroup(mGroupEntry.getName())
                .build();

        // The result is not returned here; it arrives later as a LotQueryResponseEvent or a
        // LotQueryErrorEvent.
        BaseApplication.getAppInstance().getLotController().getLots(url, true);

        // Reattaches the adapter that onPause removed.
        if (mLotsListView != null)
            mLotsListView.setAdapter(mWrappedAdapter);

        if (mWrappedAdapter != null) {
            mWrappedAdapter.clear();
        }
    }

    private void prepareQuantitySpinner() {

        int numGroupTokens = mGroupEntry.getLots().size();

        // Offers one fewer quantity than there are lots, except for a single lot. For example, 1
        // lot gives ["1"] and 4 lots give ["1","2","3"].
        String[] quantities = new String[numGroupTokens == 1 ? 1 : numGroupTokens - 1];

        for (int i = 0; i < quantities.length; i++)
            quantities[i] = String.valueOf(i + 1);

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                getActivity(), android.R.layout.simple_spinner_item, quantities);

        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mQuantitySpinner.setAdapter(spinnerArrayAdapter);
        mQuantitySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view,
                            int position, long id) {

                        // Writes the chosen quantity string back only when it differs. This relies
                        // on getQuantity returning a non-null string.
                        if (!mGroupEntry.getQuantity().equals(quantities[position])) {
                            mGroupEntry.setQuantity(quantities[position]);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

        // The stored quantity must parse as an integer. It maps to a zero-based position clamped
        // to the valid range: "0" gives position 0, and "5" with three entries gives 4, then 2.
        int quantity = Integer.valueOf(mGroupEntry.getQuantity());
        int position = quantity - 1 < 0 ? 0 : quantity - 1;

        if ((quantities != null && quantities.length > 0) && (position >= quantities.length)) {
            position = quantities.length - 1;
        }

        // If the listener fires for this selection, a clamped value is written back to the group.
        // For example, "5" becomes "3".
        mQuantitySpinner.setSelection(position);
    }

    private void showProgressBar(boolean visible) {
        // Guarded because the progress bar only exists after initViews has run.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

}
