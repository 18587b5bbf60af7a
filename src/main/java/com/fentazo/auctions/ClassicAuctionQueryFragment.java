/*
 * Shows a paged list of auction summaries in one of four modes, and the mode int read from the
 * fragment arguments picks the endpoint URL, layout, adapter, empty-view messages and analytics
 * screen name. onCreate sets the first URL. onViewCreated finds the list and the empty view, and
 * onActivityCreated builds a mode-specific adapter wrapped in an EndlessLoaderAdapter and then
 * creates the API client. onResume decides whether to fetch. Fetches go through loadPage and
 * sendRequest, and the response callbacks append entries, store the next-page URL and clear
 * mRequestInFlight, which is what loadPage checks to avoid overlapping requests. Item clicks,
 * button clicks and empty-view taps are forwarded to the hosting activity through Callbacks.
 */
package com.fentazo.auctions;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentazo.auctions.adapter.BaseAuctionSummaryAdapter;
import com.fentazo.auctions.adapter.CalendarAdapter;
import com.fentazo.auctions.adapter.ClassicAuctionsAdapter;
import com.fentazo.auctions.adapter.EndlessLoaderAdapter;
import com.fentazo.auctions.adapter.PastAuctionsAdapter;
import com.fentazo.auctions.svc.AuctionsApi;
import com.fentazo.auctions.svc.AuctionsApiURLs;
import com.fentazo.auctions.svc.GenericErrorListener;
import com.fentazo.auctions.svc.err.ClientAuthError;
import com.fentazo.auctions.svc.err.ClientEmptyResultsException;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.err.SessionException;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.QueryInfo;
import com.fentazo.auctions.svc.node.UpcomingAuctionsResponse;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.CalendarUtils;
import com.fentazo.auctions.util.Utils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Retained across configuration changes, so fields such as the URLs, mAuctionEvents and mLastError
 * survive activity recreation, while view fields are looked up again each time a view is created.
 */
public class ClassicAuctionQueryFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener,
        ClassicAuctionsAdapter.OnClassicAuctionClickListener {
	
	public static final String TAG = ClassicAuctionQueryFragment.class.getSimpleName();
	
	/**
	 * MODE_AUCTION_EVENTS and MODE_UPCOMING_AUCTIONS both load the upcoming-auctions URL with
	 * ClassicAuctionsAdapter and the default layout; they differ only in analytics screen name and
	 * in what an empty-view tap does.
	 */
	public static final int MODE_AUCTION_EVENTS = 0;
    public static final int MODE_CALENDAR = 1;
    public static final int MODE_PAST_AUCTION_EVENTS = 2;
    public static final int MODE_UPCOMING_AUCTIONS = 3;
    /**
     * Arguments key for the mode; a missing bundle or key leaves the mode at MODE_AUCTION_EVENTS.
     */
    public static final String ARG_MODE = TAG + ".mode";

    private AuctionsApi mAuctionsApi;
    private AbsListView mAbsListView;
    private EndlessLoaderAdapter mAdapter;
    /**
     * URL of the first page; loadPage() and refresh always start from here.
     */
    private String mBaseUrl;
    /**
     * URL to fetch next; it starts equal to mBaseUrl and is replaced by the next-page URL from
     * each response's QueryInfo, and hasMoreData reads "equal to base" as no further page.
     */
    private String mNextUrl;
    protected Callbacks mCallbacks;
    /**
     * Non-null while a request is pending; loadPage will not start another until a response
     * callback or refresh clears it.
     */
    private Request mRequestInFlight;

    /**
     * Every entry received so far, kept so that the adapter rebuilt in onActivityCreated after
     * recreation can be refilled without refetching.
     */
    protected Collection<AuctionSummaryEntry> mAuctionEvents;
    protected BaseAuctionSummaryAdapter mWrappedAdapter;
    protected int mMode;
    protected EmptyViewLayout mEmptyView;
    
    private boolean mHasError = false;
    /**
     * Last failure, or a ClientEmptyResultsException when no entries came back at all; onResume
     * uses it to show the error again instead of fetching.
     */
    private Exception mLastError;
    
    /**
     * Must be implemented by the host activity; onAttach throws otherwise.
     */
    public interface Callbacks {
        void onClassicAuctionItemClick(AuctionSummaryEntry item);
        void onUpcomingAuctionsClick();
        void onLearnAboutUsClick();
        void onViewBidsClick(AuctionSummaryEntry item);
        void onSeePastSalesClick();
    }

    public ClassicAuctionQueryFragment() {
    }

    public static ClassicAuctionQueryFragment createInstance() {
        return createInstance(MODE_AUCTION_EVENTS);
    }

    /**
     * The mode goes into the arguments bundle so that it is still there when the framework
     * recreates the fragment.
     */
    public static ClassicAuctionQueryFragment createInstance(int mode) {
        ClassicAuctionQueryFragment fragment = new ClassicAuctionQueryFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * This fragment needs to send different screen names to analytics
     * depending on which mode it's displaying. Therefore, we need to override
     * getAnalyticsScreenName() and pass the right screen name back.
     */
    @Override
    protected String getAnalyticsScreenName() {
        if (mMode == MODE_UPCOMING_AUCTIONS)
            return "UpcomingSalesScreen";

        if (mMode == MODE_PAST_AUCTION_EVENTS)
            return "PastSalesScreen";

        if (mMode == MODE_CALENDAR)
            return "CalendarScreen";

        if (mMode == MODE_AUCTION_EVENTS)
            return "MyBidsScreen";

        // Reached by any mode value other than the four constants.
        throw new UnsupportedOperationException("ClassicAuctionQueryFragment needs an analytics name for this unknown mode");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the instance retained, onCreate runs only once per fragment, so the URLs chosen
        // below are not reset on rotation.
        setRetainInstance(true);

        Bundle args = getArguments();

        if (args != null) {
            mMode = args.getInt(ARG_MODE, MODE_AUCTION_EVENTS);
        }

        mAuctionEvents = new ArrayList<AuctionSummaryEntry>();

        // Both URLs start equal, so once items exist hasMoreData reports no further page until a
        // response supplies a different next URL.
        if(mMode == MODE_CALENDAR)
            mBaseUrl = mNextUrl = AuctionsApiURLs.getCalendarURL();
        else if(mMode == MODE_PAST_AUCTION_EVENTS)
            mBaseUrl = mNextUrl = AuctionsApiURLs.getPastAuctionsURL();
        else
            mBaseUrl = mNextUrl = AuctionsApiURLs.getUpcomingAuctionsURL();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        int layoutId;
        if (mMode == MODE_CALENDAR)
            layoutId = R.layout.fragment_calendar_list;
        else if (mMode == MODE_PAST_AUCTION_EVENTS)
            layoutId = R.layout.fragment_past_item_list;
        else layoutId = R.layout.fragment_item_list;

        View view = inflater.inflate(layoutId, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be set before onActivityCreated, whose prepareAbsListView and setAdapter calls use
        // it.
        mAbsListView = initAbsListView();

        mEmptyView = (EmptyViewLayout) view.findViewById(R.id.emptyViewLayout);

        // Not every layout has an empty view; every use of mEmptyView checks for null.
        if (mEmptyView != null)
            mEmptyView.setOnClickListener(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        prepareAbsListView();

        mWrappedAdapter = createWrapperAdapter();
        // Refills the fresh adapter from the retained entries, so after a rotation the list
        // reappears without a network call.
        mWrappedAdapter.addItems(mAuctionEvents);
        mWrappedAdapter.notifyDataSetChanged();

        mAdapter = new EndlessLoaderAdapter(getActivity(), mWrappedAdapter);
        // Appending is turned off here and turned back on by restartAppending in loadPage when a
        // request starts.
        mAdapter.stopAppending();
        // AbsListView.setAdapter only exists from API 11, so on older releases the call goes
        // through the concrete ListView or GridView type; the NewApi suppression covers the
        // guarded call.
        if (Utils.isICS())
            mAbsListView.setAdapter(mAdapter);
        else {
            if (mAbsListView instanceof ListView)
                ((ListView)mAbsListView).setAdapter(mAdapter);
            else if (mAbsListView instanceof GridView)
                ((GridView)mAbsListView).setAdapter(mAdapter);
        }

        // Created last; onResume's loadPage needs both this client and mAdapter.
        mAuctionsApi = new AuctionsApi(getRequestQueue());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof Callbacks)) {
            throw new IllegalArgumentException("Activity must implement this fragment's callbacks");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        // Cleared so late clicks or responses cannot reach a detached activity; every callback use
        // checks for null.
        mCallbacks = null;

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On first start the adapter is empty, so hasMoreData is true and mNextUrl (still the base
        // URL) is fetched. If the last response gave a next URL different from the base, every
        // resume fetches that page. With no more pages and an empty adapter after an error, the
        // base page is retried; with items, an error and nothing pending, the error is shown
        // again.
        if ((mLastError == null) && hasMoreData()) {
            loadPage(mNextUrl);
        } else if(mWrappedAdapter.getCount() == 0) {
            loadPage();
        } else if (mLastError!=null && mRequestInFlight ==null){
        	showError(mLastError);
        }
    }

    /**
     * Only ClassicAuctionsAdapter gets this fragment as its button listener, for the calendar,
     * view-lots and view-bids actions below.
     */
    public BaseAuctionSummaryAdapter createWrapperAdapter() {
        BaseAuctionSummaryAdapter adapter;
        if(mMode == MODE_CALENDAR)
            adapter = CalendarAdapter.createInstance(getActivity());
        else if(mMode == MODE_PAST_AUCTION_EVENTS)
            adapter = PastAuctionsAdapter.createInstance(getActivity());
        else
            adapter = ClassicAuctionsAdapter.createInstance(getActivity());

        if(adapter instanceof ClassicAuctionsAdapter)
        {
            ((ClassicAuctionsAdapter)adapter).setListener(this);
        }

        return adapter;
    }

    public AbsListView initAbsListView() {
        return (AbsListView) findViewById(R.id.list);
    }

    /**
     * True only in past-auctions mode and only when the boolean resource for the current
     * configuration enables multiple columns.
     */
    public boolean isMultiColumn(int mode) {
        return mode == MODE_PAST_AUCTION_EVENTS && getResources().getBoolean(R.bool.past_auction_multi_column);
    }

    /**
     * Always true here; prepareGridView changes the column setup only when this returns true.
     */
    public boolean handleColumnCount() {
    	return true;
    }

    /**
     * Callers must have checked that mAbsListView is a GridView. With multi-column allowed and a
     * min width of, say, 300 px, the grid fits as many columns of at least 300 px as the width
     * allows and stretches them; otherwise it shows one stretched column.
     */
    private void prepareGridView(int mode) {
        GridView gridView = (GridView)mAbsListView;
        gridView.setVerticalSpacing(0);
        gridView.setHorizontalSpacing(0);

        boolean allowForMultiColumnsByResolution = isMultiColumn(mode);
        int minWidth = allowForMultiColumnsByResolution ?
                getResources().getDimensionPixelOffset(R.dimen.past_auction_min_width) : 0;

        if(handleColumnCount()) {
	        if(allowForMultiColumnsByResolution && minWidth > 0) {
	        	gridView.setColumnWidth(minWidth);
	            gridView.setNumColumns(GridView.AUTO_FIT);
	            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	        } else
	        {
	            gridView.setNumColumns(1);
	            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
	        }
        }
    }

    /**
     * True when nothing is loaded yet, or when a next URL exists and differs from the base. For
     * example, base "A" with next "A" and items loaded gives false.
     */
    protected boolean hasMoreData() {
        return (mWrappedAdapter.getCount() == 0) || ((mNextUrl != null) && (!mNextUrl.equals(mBaseUrl)));
    }

    protected void loadPage() {
        loadPage(mBaseUrl);
    }

    protected void loadPage(String url) {

        if (mRequestInFlight == null) {
            // Turns the loading indicator back on and hides any empty-state message before the new
            // request.
            mAdapter.restartAppending();
            
            if(mEmptyView !=null) {
                EmptyViewLayout.Helper.hide(mEmptyView);
            }

            sendRequest(url);
        }

    }

    public void sendRequest(String url)
    {
    	// Stores the returned request as the in-flight marker; calling this directly skips the
    	// check that loadPage makes.
    	mRequestInFlight = mAuctionsApi.getUpcomingAuctions(url, new Response.Listener<UpcomingAuctionsResponse>() {

                    @Override
                    public void onResponse(UpcomingAuctionsResponse response) {
                        onResponseSuccess(response.result_page, response.query_info);
                    }
                },

                new GenericErrorListener() {

                    // Session errors get no handling in this listener.
                    @Override
                    public void onUserAuthErrorResponse(SessionException error) {
                    }

                    @Override
                    public boolean handleErrorResponse(VolleyError volleyError) {
                        onResponseError(volleyError);
                        return false;
                    }

                    @Override
                    public void onClientAuthErrorResponse(ClientAuthError error) {
                        // The response may arrive after the fragment has left its activity, so the
                        // dialog is shown only while one is attached.
                        if (getActivity() != null)
                            ClientErrorWrapper.showErrorDialog(getActivity(), error);
                    }
                });
    }

    /**
     * entries must not be null, because ArrayList.addAll throws on null. The order is: reset the
     * error, show the new items, stop the loading indicator, record the items, then update paging
     * and clear the in-flight marker.
     */
    public void onResponseSuccess(Collection<AuctionSummaryEntry> entries, QueryInfo queryInfo) {
    	mLastError = null;
        mWrappedAdapter.addItems(entries);

        mWrappedAdapter.notifyDataSetChanged();
        mAdapter.stopAppending();

        mAuctionEvents.addAll(entries);
        
        // Checks the running total, so an empty later page after earlier results does not switch
        // to the empty state.
        if(mAuctionEvents.isEmpty()){
        	mLastError = new ClientEmptyResultsException();
        	showError(mLastError);
        }

        // A null QueryInfo leaves mNextUrl as it was.
        if (queryInfo != null) {
            mNextUrl = queryInfo.getNextPageURL();
        }
        mRequestInFlight = null;
    }

    public void onResponseError(Exception throwable) {
    	// Kept so that onResume can redisplay this error when the fragment comes back with no
    	// request pending.
    	mLastError = throwable;
    	Log.e(TAG, "volleyError", throwable);
    	mAdapter.stopAppending();
    	showError(throwable);
        mRequestInFlight = null;
    }

    /**
     * Cancels any pending request, empties both the adapter and the retained list, and loads the
     * base URL again; mNextUrl is replaced when the new first page answers.
     */
    public void refresh() {
        if (mRequestInFlight != null)
            mRequestInFlight.cancel();

        mRequestInFlight = null;
        mWrappedAdapter.clear();
        mWrappedAdapter.notifyDataSetChanged();

        mAuctionEvents.clear();

        loadPage();
    }

    /**
     * Redraws the current items without fetching.
     */
    public void refreshAdapter() {
    	mWrappedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // Reads the item through the AdapterView, so the position is resolved by the adapter set
        // on the list.
        AuctionSummaryEntry item = (AuctionSummaryEntry)adapterView.getItemAtPosition(position);
        if (mCallbacks != null) {
            mCallbacks.onClassicAuctionItemClick(item);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.emptyViewLayout:

                // A connectivity error always retries. Otherwise upcoming and calendar modes lead
                // to past sales, past-auctions mode to the about screen, and MODE_AUCTION_EVENTS
                // retries.
                if(mEmptyView.getEmptyViewType() == EmptyViewLayout.EmptyViewType.Connectivity)
                {
                    refresh();
                }
                else if(mMode == MODE_UPCOMING_AUCTIONS) {
                    if (mCallbacks != null) {
                        mCallbacks.onSeePastSalesClick();
                    }
                }
                else if(mMode == MODE_PAST_AUCTION_EVENTS) {
                    if (mCallbacks != null) {
                        mCallbacks.onLearnAboutUsClick();
                    }
                }
                else if(mMode == MODE_CALENDAR) {
                    if (mCallbacks != null) {
                        mCallbacks.onSeePastSalesClick();
                    }
                }
                else
                    refresh();
                break;

            default:
                break;
        }
    }

    @Override
    public void onAddToCalendarClick(AuctionSummaryEntry auction) {
        if(auction != null)
        {
            // Builds a calendar event from the auction's start, duration, title and truncated
            // description, then records the click with the auction id.
            CalendarUtils.launchCalendarEvent(
                    getActivity(),
                    auction.getStartTime(),
                    auction.getDurationInMillis(),
                    auction.getTitle(),
                    auction.getTruncatedDescription());

            AnalyticsUtils.getInstance().trackAddToCalendarClickEvent(auction.getId());
        }
    }

    @Override
    public void onViewLotsClick(AuctionSummaryEntry auction) {
        if(auction != null && mCallbacks != null)
        {
            // Reuses the item-click callback, so "view lots" opens the same screen as tapping the
            // row, then records the browse event.
            mCallbacks.onClassicAuctionItemClick(auction);
            AnalyticsUtils.getInstance().trackBrowseUpcomingSaleEvent(auction.getId());
        }
    }

    @Override
    public void onViewBidsClick(AuctionSummaryEntry auctionSummaryEntry) {
        if(auctionSummaryEntry != null && mCallbacks != null)
        {
            mCallbacks.onViewBidsClick(auctionSummaryEntry);
        }
    }

    /**
     * Does nothing when the layout has no empty view. An empty result gets a mode-specific
     * message, NoConnectionError gets the connectivity message (whose tap handler retries), and
     * anything else gets the generic error.
     */
    protected void showError(Exception e) {
        if(mEmptyView !=null) {
        	if (e instanceof ClientEmptyResultsException) {
        		if(mMode == MODE_CALENDAR)
                    EmptyViewLayout.Helper.displayNoCalendarEvents(mEmptyView);
                else if(mMode == MODE_PAST_AUCTION_EVENTS)
                    EmptyViewLayout.Helper.displayNoPastAuctions(mEmptyView);
                else
                    EmptyViewLayout.Helper.displayZeroAuctions(mEmptyView);
            } else if(e instanceof NoConnectionError) {
                EmptyViewLayout.Helper.displayConnectivityError(mEmptyView);
            } else {
            	EmptyViewLayout.Helper.displayUnknownError(mEmptyView);
            }
        }
    }

    private void prepareAbsListView() {
        // Called from onActivityCreated, after onViewCreated has looked up mAbsListView.
        mAbsListView.setSelector(R.drawable.list_selector_holo_light);
        mAbsListView.setOnItemClickListener(this);

        if (mAbsListView instanceof GridView) {
            prepareGridView(mMode);
        }
    }
}
