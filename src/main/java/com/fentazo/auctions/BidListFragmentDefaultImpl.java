/*
 * Shows the lots a user has bid on in one auction as a grid with sticky group headers, plus an
 * auction header, a "submit all" button and an optional spending-limit editor. It overrides the
 * BidListFragment hooks initAbsListView, prepareListAdapter, prepareBaseUrl and sendRequest; lot
 * pages come back as LotQueryResponseEvent and are appended to the adapter. Headers are rebuilt
 * from the registration's bids on every page. onCreate restores the auction, registration, mode
 * and upcoming flag from saved state or arguments, and onSaveInstanceState writes the same keys
 * back. Bus events arrive only between onStart and onStop, and a spending-limit save completes in
 * two steps: the update response, then a profile refresh.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fentazo.auctions.adapter.BidLotsAdapter;
import com.fentazo.auctions.adapter.BidLotsAdapterDefaultImpl;
import com.fentazo.auctions.controller.BidController;
import com.fentazo.auctions.event.AuctionRequestErrorEvent;
import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.event.LotQueryErrorEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.event.UpdateMaxSpendableErrorEvent;
import com.fentazo.auctions.event.UpdateMaxSpendableResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshErrorEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.AuctionsApiURLs;
import com.fentazo.auctions.svc.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.Fieldset;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.TenantBuildRules;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Listens both for group-header taps from the adapter and for taps on several views, which onClick
 * tells apart by view id.
 */
public class BidListFragmentDefaultImpl extends BidListFragment implements BidLotsAdapterDefaultImpl.OnGroupDetailsClickListener, View.OnClickListener {

    /**
     * Set only in onAttach, when the activity implements Callbacks, and otherwise stays null, so
     * every use is null-checked.
     */
    protected Callbacks mCallbacks;

    /**
     * Null when the fragment was opened with only an id; onResume then requests the auction and
     * the AuctionResponseEvent handler fills this in.
     */
    protected AuctionSummaryEntry mAuction;
    /**
     * Looked up by auction id; prepareBaseUrl and prepareHeaders both read it, and
     * updateSelectedItem reads it again after bids change.
     */
    protected RegistrationEntry mRegistration;

    private String mAuctionId;

    private TextView mSalesTotalTextView;
    private TextView mAuctionTitleView;
    private TextView mAuctionTimeView;

    private EditText mSpendingLimitEditText;
    private TextView mSpendingLimitTextView;
    private Button mSpendingLimitEditButton;
    private Button mSpendingLimitSaveButton;

    /**
     * 1 shows won lots only, 2 lost lots only, and any other value all lots; the same value also
     * picks the adapter built in prepareListAdapter.
     */
    private int mMode = 0;
    /**
     * Chooses the empty-list message and whether the spending-limit editor may be shown at all.
     */
    private boolean mIsUpcoming;
    /**
     * Set when edit mode opens and cleared on save, so onPause knows whether the keyboard and edit
     * views are showing.
     */
    private boolean mIsKeyboardEnabled;

    protected View mProgressView;
    protected View mAuctionInfoContainer;
    protected EmptyViewLayout mEmptyListMessage;

    @Override
    protected String getAnalyticsScreenName() {
        return "UserBidListScreen";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null || getArguments() != null) {
            // Saved state wins over arguments, so the arguments are read only on first creation.
            Bundle bundle = (savedInstanceState == null) ? getArguments() : savedInstanceState;

            mAuction = bundle.getParcelable("auction");
            // The id comes from the parcelled auction if there is one, and otherwise from the
            // plain "key_auction_id" string.
            String id = (mAuction != null) ? mAuction.getId() :
                    bundle.getString("key_auction_id");

            mRegistration = getBaseApplication().getUserController()
                    .getAuctionRegistration(id);
            mAuctionId = id;

            mMode = bundle.getInt("mode");
            mIsUpcoming = bundle.getBoolean("isUpcoming");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_auction_bids, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The declined banner and its info button appear only when a registration exists and its
        // pending state is DECLINED.
        if (mRegistration != null
                && mRegistration.getPendingRegistrationState() ==
                RegistrationEntry.PendingRegistrationState.DECLINED) {
            View viewDeclined = findViewById(R.id.viewAuctionDeclined);
            viewDeclined.setVisibility(View.VISIBLE);
            findViewById(R.id.btnDeclinedInfo).setOnClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((BidLotsAdapter) getWrappedAdapter()).setPlaceBidItemListener(new BidLotsAdapter.PlaceBidItemListener() {
            @Override
            public void onPlaceBidItemClick(int lotId, AuctionLotSummaryEntry auctionLotSummaryEntry) {
                // Passes place-bid taps from the adapter to the host activity; they are dropped
                // when the activity does not implement Callbacks.
                if (mCallbacks != null) {
                    mCallbacks.onPlaceBidItemClick(lotId, auctionLotSummaryEntry);
                }
            }
        });
        // init looks views up with findViewById, so it runs here, after onViewCreated has the
        // layout in place.
        init();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; no bus events reach this fragment while it is
        // stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches the auction only when it was not passed in; the answer comes back as
        // AuctionResponseEvent or AuctionRequestErrorEvent.
        if (mAuction == null) {
            loadAuctionInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the screen while editing hides the keyboard and puts the label and edit button
        // back.
        if (mIsKeyboardEnabled) {
            hideKeyboard();
            enableSpendingLimitEditMode(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones onCreate reads, so a recreated fragment restores the same
        // auction, mode and flag.
        outState.putParcelable("auction", mAuction);
        outState.putBoolean("isUpcoming", mIsUpcoming);
        outState.putString("key_auction_id", mAuctionId);
        outState.putInt("mode", mMode);
    }

    @Override
    public AbsListView initAbsListView() {
        return (StickyGridHeadersGridView) findViewById(R.id.bid_list_grid);
    }

    @Override
    public BaseAdapter prepareListAdapter() {
        // The headers come from the registration's bids, not from lots, so they exist before any
        // page loads; the adapter starts with an empty lot list.
        List<GroupEntry> headers = prepareHeaders();

        BaseAdapter adapter = BidLotsAdapter.createInstance(
                mMode,
                getActivity(),
                new ArrayList<AuctionLotSummaryEntry>(),
                headers, this);

        return adapter;
    }

    @Override
    public String prepareBaseUrl() {
        String url = null;

        // Without a registration there is no auction id to query, so the method returns null.
        if (mRegistration != null) {
            String requestBase = AuctionsApiURLs.getAuctionLotsUrl(mRegistration.getAuctionId());
            // Sorting by bid group first and lot number second keeps lots of one group together;
            // each page holds 25 lots.
            AuctionsApiUrlParamBuilder urlBuilder = new AuctionsApiUrlParamBuilder(requestBase)
                    .orderBy(OrderByField.BID_GROUP, OrderValue.ASC)
                    .orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC)
                    .setPageSize(25)
                    .setFieldset(getFieldsets());

            // For example, mode 1 adds the won-only filter, mode 2 the lost-only filter, and mode
            // 0 or any other value requests all lots.
            switch (mMode) {
                case 1:
                    urlBuilder.setWonOnly();
                    break;
                case 2:
                    urlBuilder.setLostOnly();
                    break;
                default:
                    urlBuilder.setAllLots();
                    break;
            }

            url = urlBuilder.build();
        }
        return url;
    }

    @Override
    public void sendRequest(String requestUrl) {
        BaseAdapter adapter = getWrappedAdapter();
        // The spinner is shown only while the list is empty, so later pages load without covering
        // the grid.
        if (adapter == null || adapter.getCount() <= 0) {
            mProgressView.setVisibility(View.VISIBLE);
        }
        // The result arrives on the bus as LotQueryResponseEvent on success or LotQueryErrorEvent
        // on failure.
        getLotController().getLots(requestUrl, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bid_list_empty_msg:
                if (mCallbacks != null) {
                    mCallbacks.onUpcomingAuctionsClick();
                }
                break;

            case R.id.auction_bids_submit_all:
                // Reads the registration again by id so that the bids submitted are the current
                // ones, not those cached in mRegistration.
                RegistrationEntry registration = getBaseApplication()
                        .getUserController()
                        .getAuctionRegistration(mAuctionId);
                getBaseApplication().getBidController().submitBids(mAuctionId, registration.getBids());
                break;

            case R.id.btnEdit:
                enableSpendingLimitEditMode(true);
                break;

            case R.id.btnSave:
                // The toolbar spinner stays on, and the editor stays open, until
                // UpdateMaxSpendableResponseEvent leads to a profile refresh and
                // UserProfileRefreshedEvent arrives.
                getBaseActivity().setToolbarProgressBarVisibility(true);
                BidController bidController = getBaseApplication().getBidController();
                // The field's raw text is sent unchanged; it is not parsed or checked here.
                String maxSpendable = mSpendingLimitEditText.getText().toString();
                bidController.updateMaxSpendable(mAuctionId, maxSpendable);
                hideKeyboard();
                mIsKeyboardEnabled = false;
                break;

            case R.id.btnDeclinedInfo:
                // The positive button opens the contact page and the neutral button just closes
                // the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.registration_declined_title)
                        .setMessage(getString(R.string.registration_declined_dialog_message, getString(R.string.app_name)))
                        .setPositiveButton(R.string.registration_contact_us,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        openContactUsPage();
                                    }
                                })
                        .setNeutralButton(R.string.btnOK, null)
                        .show();
                break;
        }
    }

    private void openContactUsPage() {
        // The contact address is a string resource, opened with ACTION_VIEW by whatever app
        // handles it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.app_contact_us)));
        startActivity(browserIntent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BidLotsAdapterDefaultImpl adapter = ((BidLotsAdapterDefaultImpl) getWrappedAdapter());
        AuctionLotSummaryEntry lot = adapter.getItem(position);
        // The lot is marked selected in the adapter before the host is told, so the highlight
        // matches the lot passed on.
        adapter.setSelectedItem(position);

        if (mCallbacks != null) {
            mCallbacks.onBidListItemClick(position, lot);
        }
    }

    @Override
    public void onGroupClick(GroupEntry groupEntry) {
        if (mCallbacks != null) {
            // The adapter's first lot, at position 0, is passed along with the tapped group.
            mCallbacks.onGroupClick(groupEntry, ((BidLotsAdapterDefaultImpl) getWrappedAdapter()).getItem(0));
        }
    }

    @Override
    public void setSelectedItem(int itemPosition) {
        BidLotsAdapterDefaultImpl adapter = (BidLotsAdapterDefaultImpl) getWrappedAdapter();
        adapter.setSelectedItem(itemPosition);
    }

    @Override
    public void updateSelectedItem(int lotId, AuctionLotSummaryEntry entry) {
        // The bids have changed, so the registration is read again; the new URL and the headers
        // are both built from it.
        mRegistration = getBaseApplication().getUserController()
                .getAuctionRegistration(mAuctionId);
        // bids have changed, url must be prepared again
        mNextUrl = prepareBaseUrl();
        // The adapter is cleared right after the first page is requested, so the incoming page is
        // not appended to the old lots.
        loadPage(mNextUrl);
        ((BidLotsAdapterDefaultImpl) mAdapter).clear();
    }

    // events
    public void onEventMainThread(LotQueryResponseEvent event) {
        // Every registered subscriber gets every LotQueryResponseEvent on the bus, so only
        // responses that isExpectedResponse accepts for this request URL are handled.
        if (isExpectedResponse(event.getRequestUrl())) {
            onResponseSuccess(event.getQueryInfo());

            BidLotsAdapterDefaultImpl adapter = (BidLotsAdapterDefaultImpl) mAdapter;

            // need to make sure the headers list are up to date if new list has arrived
            adapter.setHeaders(prepareHeaders());

            // Each page is appended, so the count grows page by page and the empty check below
            // sees the running total.
            adapter.addAll(event.getLots());
            adapter.notifyDataSetChanged();

            mProgressView.setVisibility(View.GONE);
            // With no lots, upcoming auctions show the no-placed-bids message and others the
            // no-past-bids message.
            mEmptyListMessage.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            if (adapter.getCount() == 0) {
                if (mIsUpcoming) {
                    EmptyViewLayout.Helper.displayNoPlacedBids(mEmptyListMessage);
                } else {
                    EmptyViewLayout.Helper.displayNoPastBids(mEmptyListMessage);
                }
            } else {
                // For example, 3 lots with a bid sum of 150 show "3 BIDS - Total spent: " followed
                // by the currency string for 150; the count is the number of lots loaded so far.
                if (TenantBuildRules.getInstance().isMyBidsTotalSpentHeaderEnabled()) {
                    mSalesTotalTextView = (TextView) findViewById(R.id.lblSaleTotal);
                    mSalesTotalTextView.setVisibility(View.VISIBLE);
                    mSalesTotalTextView.setText(String.format("%1$s BIDS - Total spent: %2$s", adapter.getCount(), CurrencyUtils.getSimpleCurrencyString(adapter.getBidsSum())));
                }
            }
        }
    }

    public void onEventMainThread(AuctionResponseEvent event) {
        // Stores the fetched auction and redraws the title and time from it.
        this.mAuction = event.auction;
        prepareAuctionInfo();
    }

    public void onEventMainThread(LotQueryErrorEvent event) {
        onResponseError(new Exception(event.getError()));
    }

    public void onEventMainThread(AuctionRequestErrorEvent event) {
        // If the auction cannot be fetched, the whole header is hidden instead of showing empty
        // fields.
        mAuctionInfoContainer.setVisibility(View.GONE);
    }

    /**
     * Max Spendable feature events
     */
    public void onEventMainThread(UpdateMaxSpendableResponseEvent event) {
        // A successful save refreshes the profile, and the refreshed event then redraws the limit
        // from the updated registration.
        getUserController().refreshUserProfile();
    }

    public void onEventMainThread(UpdateMaxSpendableErrorEvent event) {
        // not going to do anything for the moment
    }

    public void onEventMainThread(UserProfileRefreshedEvent event) {
        // The spending-limit views exist only when initMaxSpendableViews took its enabled branch,
        // so refreshes are ignored when the editor is not shown.
        if (mSpendingLimitTextView == null) {
            return;
        }
        refreshMaxSpendableTextView();
        enableSpendingLimitEditMode(false);
    }

    public void onEventMainThread(UserProfileRefreshErrorEvent event) {
        // not going to do anything for the moment
    }

    // own methods
    protected void init() {
        mAuctionInfoContainer = findViewById(R.id.auction_bids_auction_info_container);
        // A tenant rule may hide the header, but its views are still looked up, so later code can
        // set their text without checks.
        if (!TenantBuildRules.getInstance().hasBidListAuctionHeader()) {
            mAuctionInfoContainer.setVisibility(View.GONE);
        }

        mAuctionTitleView = (TextView) findViewById(R.id.auction_bids_auction_title);
        mAuctionTimeView = (TextView) findViewById(R.id.auction_bids_auction_time);
        mEmptyListMessage = (EmptyViewLayout) findViewById(R.id.bid_list_empty_msg);
        mEmptyListMessage.setOnClickListener(this);

        mProgressView = findViewById(R.id.bid_list_progress);

        initMaxSpendableViews();
        findViewById(R.id.auction_bids_submit_all).setOnClickListener(this);

        // The details view is the tap target when the layout has one; otherwise the whole info
        // container is.
        View auctionDetails = findViewById(R.id.auction_bids_auction_details);
        if (auctionDetails != null) {
            auctionDetails.setOnClickListener(this);
        } else {
            mAuctionInfoContainer.setOnClickListener(this);
        }

        // Fills the header at once if the auction is already known; otherwise the
        // AuctionResponseEvent handler does it later.
        prepareAuctionInfo();
    }

    protected List<Fieldset> getFieldsets() {
        Fieldset[] fieldsets = TenantBuildRules.getInstance().getLotQueryFieldsets();
        // Returns null when the tenant defines no fieldsets, and that null is passed straight to
        // setFieldset.
        return fieldsets != null ? Arrays.asList(fieldsets) : null;
    }

    private void initMaxSpendableViews() {
        // The editor is set up only for upcoming auctions with the feature on; otherwise the whole
        // block is hidden and the four fields stay null.
        if (mIsUpcoming && TenantBuildRules.getInstance().isMaxSpendableFeatureEnabled()) {
            mSpendingLimitEditButton = (Button) findViewById(R.id.btnEdit);
            mSpendingLimitSaveButton = (Button) findViewById(R.id.btnSave);
            mSpendingLimitEditText = (EditText) findViewById(R.id.inputMaxSpendable);
            mSpendingLimitTextView = (TextView) findViewById(R.id.lblMaxSpendable);

            mSpendingLimitSaveButton.setOnClickListener(this);
            mSpendingLimitEditButton.setOnClickListener(this);
            refreshMaxSpendableTextView();
        } else {
            findViewById(R.id.view_max_spendable).setVisibility(View.GONE);
        }

    }

    /**
     * Its callers run only once the views exist: the edit button is wired only when they do,
     * onPause checks the edit flag, and the refresh handler checks for null.
     */
    private void enableSpendingLimitEditMode(boolean enable) {
        mSpendingLimitEditButton.setVisibility(enable ? View.GONE : View.VISIBLE);
        mSpendingLimitSaveButton.setVisibility(enable ? View.VISIBLE : View.GONE);
        mSpendingLimitEditText.setVisibility(enable ? View.VISIBLE : View.GONE);
        mSpendingLimitTextView.setVisibility(!enable ? View.VISIBLE : View.GONE);

        if (enable) {
            mSpendingLimitEditText.requestFocus();
            // Moves the cursor to the end of the current value so the user can edit it straight
            // away.
            mSpendingLimitEditText.setSelection(mSpendingLimitEditText.getText().length());
            showKeyboard();
            mIsKeyboardEnabled = true;
        }
    }

    private void refreshMaxSpendableTextView() {
        // Uses the loaded auction's id when there is one and the stored id otherwise.
        String auctionId = (mAuction == null) ? mAuctionId : mAuction.getId();
        RegistrationEntry registrationEntry = getUserController().getAuctionRegistration(auctionId);

        if (registrationEntry != null) {
            String maxSpendable = registrationEntry.getMaxSpendable();
            // A null limit shows the "unlimited" string, while the edit field gets the raw value.
            mSpendingLimitTextView.setText((maxSpendable == null)
                    ? getString(R.string.spending_limit_unlimited)
                    : maxSpendable);
            mSpendingLimitEditText.setText(maxSpendable);
        }
    }

    private void loadAuctionInfo() {
        // Reads only the arguments, not saved state, for the auction id.
        String auctionId = getArguments().getString("key_auction_id");
        BaseApplication application = getBaseApplication();
        application.getAuctionController().getAuction(auctionId);
    }

    protected void prepareAuctionInfo() {
        if (mAuction != null) {
            mAuctionTitleView.setText(mAuction.getTitle());
            Date eventDate = mAuction.getStartTime();
            if (eventDate != null) {
                String formattedEventDate = DateUtils.convertDateAndTimeToFullString(eventDate);
                String place = mAuction.getLocationName();
                String auctionTimeString;
                // For example, a known place gives "formatted date - place", while a null or empty
                // place gives the formatted date alone.
                if (place != null && !TextUtils.isEmpty(place)) {
                    auctionTimeString = String.format("%1$s - %2$s", formattedEventDate, place);
                } else {
                    auctionTimeString = formattedEventDate;
                }
                mAuctionTimeView.setText(auctionTimeString);
            }
        }
    }

    /**
     * Merges placed and live bids, sorts them with BidComparator, and walks them in order. A new
     * header starts whenever a bid's group id differs from the current header's name, and each bid
     * adds one to that header's lot count. A null group id counts as a header named "". For
     * example, sorted group ids null, A, A, B give headers ("",1), (A,2) and (B,1). The method
     * relies on the sort putting bids of one group next to each other; otherwise a group gets more
     * than one header.
     */
    private List<GroupEntry> prepareHeaders() {
        List<GroupEntry> groups = new ArrayList<>();

        // group currently being counted
        GroupEntry group = null;

        // create group headers by counting number of lots in group
        ArrayList<BidEntry> bids = new ArrayList<>(Arrays.asList(mRegistration.getBids()));
        bids.addAll(Arrays.asList(mRegistration.getLiveBids()));
        Collections.sort(bids, new BidEntry.BidComparator());
        for (BidEntry bid : bids) {
            String groupId = bid.getGroupId();

            if (group == null ||
                    ((group.getName() == null) && (groupId != null)) ||
                    ((group.getName() != null) && !group.getName().equals(groupId == null ? "" : groupId))) {
                if (groupId == null) {
                    group = new GroupEntry("", null, 0);
                } else {
                    // Uses the registration's either-or group entry when it has one for this id,
                    // and otherwise builds a bare entry named by the id; in both cases the count
                    // starts at zero.
                    group = mRegistration.getEitherOr().getGroup(groupId);
                    if (group == null) {
                        group = new GroupEntry(groupId, null, 0);
                    }
                    group.setLotCount(0);
                }
                groups.add(group);
            }

            group.setLotCount(group.getLotCount() + 1);
        }

        return groups;
    }
}
