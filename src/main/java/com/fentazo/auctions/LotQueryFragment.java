/*
 * Shows auction lots from a paged API as a one-column list, a multi-column list or an image grid,
 * depending on the mode. loadPage records the request URL in mRequestUrl and asks the lot
 * controller for the page. The response or error arrives as an EventBus event on the main thread
 * and is applied only when its URL equals mRequestUrl, which is then cleared so the next page can
 * be requested. Scrolling near the end, resuming, refreshing and tapping the empty view all lead
 * to loadPage, and each response's next-page URL decides whether hasMoreData allows another page.
 * Lots kept in mLotItems are re-added whenever initGridView builds a new adapter, and a separate
 * one-item request matched by mJumpToLotRequestUrl scrolls to a chosen lot.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.fentazo.auctions.adapter.BaseLotAdapter;
import com.fentazo.auctions.adapter.EndlessLoaderAdapter;
import com.fentazo.auctions.adapter.LotImagesAdapter;
import com.fentazo.auctions.adapter.LotItemsAdapter;
import com.fentazo.auctions.controller.LotController;
import com.fentazo.auctions.event.LotQueryErrorEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.svc.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.err.ClientEmptyResultsException;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.Fieldset;
import com.fentazo.auctions.svc.node.QueryInfo;
import com.fentazo.auctions.ui.widget.EmptyResultsInfo;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.ui.widget.headerlistview.FakeHeaderGridView;
import com.fentazo.auctions.ui.widget.headerlistview.HeaderListFragment;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A fragment showing a paged list or image grid of lots.
 * <p />
 * Activities containing this fragment may implement the {@link Callbacks},
 * {@link PlaceBidCallbacks}, {@link WatchLotItemCallback} and
 * {@link EmptyViewCallback} interfaces to receive events.
 */
public class LotQueryFragment extends BaseFragment implements
                                                   AdapterView.OnItemClickListener,
                                                   View.OnClickListener,
                                                   AbsListView.OnScrollListener,
                                                   BaseLotAdapter.PlaceBidItemListener,
                                                   BaseLotAdapter.WatchLotItemListener,
                                                   HeaderListFragment {

    /**
     * The float height is truncated to whole pixels. Invalidating and refreshing the drawable
     * state make the grid redraw with the new header space. Needs onCreateView to have run,
     * because mGridView is assigned there.
     */
    public void setHeaderViewHeight(float headerViewHeight) {
        mGridView.setHeaderHeight((int) headerViewHeight);
        mGridView.invalidate();
        mGridView.refreshDrawableState();
    }

    /**
     * Only valid after onCreateView has assigned mGridView.
     */
    public void setHeaderTouchCallbacks(FakeHeaderGridView.HeaderedListViewListener listener) {
        mGridView.setHeaderedListViewListener(listener);
    }

    /**
     * The mode selects the adapter in initGridView, the column layout, which header text the
     * response handler shows and which empty view showError uses. The two WITH_HEADER values lie
     * outside the 0 to 8 range and only affect the adapter choice.
     */
    public static final int MODE_AUCTION_LOTS = 0;
    public static final int MODE_AUCTION_RESULTS = 1;
    public static final int MODE_AUCTION_SEARCH_LOTS = 2;
    public static final int MODE_AUCTION_SEARCH_PAST_LOTS = 3;
    public static final int MODE_AUCTION_LOT_IMAGE_GRID = 4;
    public static final int MODE_AUCTION_SEARCH_LOTS_IMAGE_GRID = 5;
    public static final int MODE_AUCTION_LIVESALES_TABLET_LOTS_LIST = 6;
    public static final int MODE_AUCTION_LIVESALES_TABLET_LOTS_IMAGE_GRID = 7;
    public static final int MODE_AUCTION_RESULTS_PAST = 8;
    public static final int MODE_AUCTION_LOTS_WITH_HEADER = 100;
    public static final int MODE_AUCTION_RESULTS_WITH_HEADER = 200;



    /**
     * The host activity may implement this. onItemClick sends header rows to onAuctionItemClick
     * with the lot's auction and every other row to onLotItemClick. Fake items trigger neither.
     */
    public static interface Callbacks {
        public void onAuctionItemClick(int position, AuctionSummaryEntry auction);
        public void onLotItemClick(int position, AuctionLotSummaryEntry lot);
    }

    /**
     * Called from onPlaceBidItemClick when the adapter reports a place-bid tap.
     */
    public static interface PlaceBidCallbacks {
        public void onPlaceBidItemClick(int position, AuctionLotSummaryEntry lot);
    }

    public static interface WatchLotItemCallback {
        public void onWatchLotItemClick(int position, AuctionLotSummaryEntry lot);
    }

    /**
     * When the activity implements this, a tap on the empty view calls it in place of finishing
     * the activity or retrying the load.
     */
    public static interface EmptyViewCallback {
        public void onBrowseLotsClicked();
    }

    public static final String TAG = LotQueryFragment.class.getSimpleName();

    /**
     * Every key is prefixed with the simple class name, so it cannot clash with keys from other
     * fragments that use the same scheme.
     */
    public static final String ARG_MODE = TAG + ".mode";
    public static final String ARG_CATEGORY = TAG + ".category";
    public static final String ARG_ALL_LOST = TAG + ".allLost";
    public static final String ARG_BASE_URL = TAG + ".baseUrl";
    public static final String ARG_USE_SESSION = TAG + ".useSession";

    /**
     * Uses MODE_AUCTION_LOTS and sets no session flag, so onCreate reads mUseSession as false.
     */
    public static LotQueryFragment createInstance(String baseUrl) {
        return createInstance(baseUrl, MODE_AUCTION_LOTS);
    }

    /**
     * Always uses MODE_AUCTION_LOTS. A non-null, non-empty category makes each response show the
     * category header with the result count.
     */
    public static LotQueryFragment createInstance(String baseUrl, String category) {
        LotQueryFragment fragment = new LotQueryFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_BASE_URL, baseUrl);
        arguments.putString(ARG_CATEGORY, category);
        arguments.putInt(ARG_MODE, MODE_AUCTION_LOTS);
        fragment.setArguments(arguments);
        return fragment;
    }

    public static LotQueryFragment createInstance(String baseUrl, int mode) {
        LotQueryFragment fragment = new LotQueryFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_BASE_URL, baseUrl);
        arguments.putInt(ARG_MODE, mode);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * useSession is passed to LotController.getLots with every page request.
     */
    public static LotQueryFragment createInstance(String baseUrl, int mode, boolean useSession) {
        LotQueryFragment fragment = new LotQueryFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_BASE_URL, baseUrl);
        arguments.putInt(ARG_MODE, mode);
        arguments.putBoolean(ARG_USE_SESSION, useSession);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * allLost reaches only the adapter built in the final fallback branch of initGridView.
     */
    public static LotQueryFragment createInstance(String baseUrl, int mode, boolean useSession, boolean allLost) {
        LotQueryFragment fragment = new LotQueryFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_BASE_URL, baseUrl);
        arguments.putInt(ARG_MODE, mode);
        arguments.putBoolean(ARG_USE_SESSION, useSession);
        arguments.putBoolean(ARG_ALL_LOST, allLost);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Exclusive upper bound of the column-count loop in setupImageGrid.
     */
    private final int MAX_ITEMS_FOR_ENDLESS_ADAPTER = 10;
    /**
     * Page sizes for phone and tablet. The pagination listener multiplies the chosen size by a
     * page index to get the request offset.
     */
    private final int ITEMS_PER_PAGE = 40;
    private final int ITEMS_PER_PAGE_TABLET = 70;
    private int mItemsPerPage;
    /**
     * Total result count from the most recent matching response. It is handed to the adapter for
     * fast-scroll positioning.
     */
    private int mTotalItemsCount;
    /**
     * -1 means no mode has been chosen yet. onCreate reads the mode argument only while the value
     * is still -1, so a mode set earlier through setMode is kept.
     */
    private int mMode = -1;
    private boolean mIsTablet;
    private boolean mIsFiltered = false;
    private boolean mIsAllLost = false;

    private Callbacks mCallbacks;
    private PlaceBidCallbacks mPlacebidCallbacks;
    private WatchLotItemCallback mWatchLotItemCallback;
    private EmptyViewCallback mEmptyViewCallback;
    /**
     * Wraps mWrappedAdapter to provide the append-loading row. The grid itself receives
     * mWrappedAdapter in setupSmartAdapter, so this object is used here only to stop or restart
     * appending and, in the error handler, for its count.
     */
    private EndlessLoaderAdapter mAdapter;
    private BaseLotAdapter mWrappedAdapter;
    private String mBaseUrl;
    /**
     * Next page to fetch. It starts equal to mBaseUrl and is replaced by each response's next-page
     * URL, which may be null. hasMoreData treats a non-null value that differs from mBaseUrl as
     * more pages.
     */
    private String mNextUrl;
    /**
     * URL of the request in flight, including the fieldset parameters. While it is non-null,
     * loadPage does nothing. A matching response or error clears it, and so does refresh.
     */
    private String mRequestUrl;
    private String mCategory;
    private String mSearchTerms;
    /**
     * Kept while the instance is retained, so onActivityCreated can show it again in new views.
     * While it is non-null, onResume does not load automatically.
     */
    private Exception mLastError;
    /**
     * Every lot received since the last refresh or mode change, re-added to each adapter that
     * initGridView creates.
     */
    private Collection<AuctionLotSummaryEntry> mLotItems;

    private EmptyViewLayout mEmptyView;
    private TextView mHeader;
    private ProgressBar mProgressBar;
    private EmptyResultsInfo mEmptyResultsInfo;

    private FakeHeaderGridView mGridView;

    private boolean mUseSession;
    private String mActiveLot;
    private String mJumpToLotRequestUrl;
    private AuctionSummaryEntry mAuction;
    /**
     * jumpToLot sends its request at once only while the fragment is resumed. Otherwise it sets
     * mIsNeededToScrollToActiveOnResume, and onResume sends the request.
     */
    private boolean mIsResumed;
    private boolean mIsNeededToScrollToActiveOnResume = false;

    @Override
    protected String getAnalyticsScreenName() {
        // Supplies no analytics screen name for this fragment.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance and its fields survive activity recreation, so onCreate does not run again
        // then, while the views are recreated. The loaded lots, URLs and last error therefore
        // carry over to the new views.
        setRetainInstance(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Both start at the base URL, so the first loadPage fetches page one and hasMoreData
            // sees no later page yet.
            mNextUrl = mBaseUrl = arguments.getString(ARG_BASE_URL);
            if (mMode == -1) {
                mMode = arguments.getInt(ARG_MODE, MODE_AUCTION_LOTS);
            }
            mUseSession = arguments.getBoolean(ARG_USE_SESSION, false);
            mCategory = arguments.getString(ARG_CATEGORY);
            mIsAllLost = arguments.getBoolean(ARG_ALL_LOST, false);
        }
        mIsTablet = getResources().getBoolean(R.bool.isTablet);
        // Tablet builds read isTablet as true and use 70 items per page. Other builds use 40.
        mItemsPerPage = (mIsTablet) ? ITEMS_PER_PAGE_TABLET : ITEMS_PER_PAGE;
        mLotItems = new ArrayList<AuctionLotSummaryEntry>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views found below are cached in fields that the rest of the class uses without
        // further lookups.
        View rootView = inflater.inflate(R.layout.fragment_lot_list, container, false);
        assert rootView != null;
        mGridView = (FakeHeaderGridView) rootView.findViewById(R.id.list);
        mEmptyView = (EmptyViewLayout) rootView.findViewById(R.id.emptyViewLayout);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mHeader = (TextView) rootView.findViewById(R.id.lots_header);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mGridView.setSelector(R.drawable.list_selector_holo_light);
        // The scroll listener drives paging through onScroll, and the click listener routes taps
        // to the host callbacks.
        mGridView.setOnScrollListener(this);
        mGridView.setOnItemClickListener(this);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each interface is checked separately, so the activity may implement any subset.
        // Unimplemented ones stay null, and the matching clicks are ignored.
        if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        }
        if (activity instanceof PlaceBidCallbacks) {
            mPlacebidCallbacks = (PlaceBidCallbacks) activity;
        }
        if (activity instanceof WatchLotItemCallback) {
            mWatchLotItemCallback = (WatchLotItemCallback) activity;
        }
        if (activity instanceof EmptyViewCallback) {
            mEmptyViewCallback = (EmptyViewCallback) activity;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, onItemClick no longer forwards taps.
        mCallbacks = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here and not in onViewCreated because it needs the activity and the laid-out view.
        // false means the adapter is placed on the grid only if the grid has none. A retained
        // error is shown again because the new views do not carry it.
        initGridView(false);
        if (mLastError != null) {
            showError(mLastError);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop only, so query events are delivered only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mWrappedAdapter != null) {
            // Stops the adapter's timer while the fragment is not visible.
            mWrappedAdapter.cancelTimer();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the adapter is empty and no error is set, so hasMoreData is true and
        // page one loads. Any jump to a lot that was deferred while paused is sent afterwards.
        if (mLastError == null && hasMoreData()) {
            loadPage(mNextUrl);
        }
        mIsResumed = true;
        if (mIsNeededToScrollToActiveOnResume) {
            callJumpToLotRequest();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsResumed = false;
    }

    /**
     * Multi-column auto-fit layout is used when the resources allow it and give a positive width,
     * except in the livesales tablet list, which is always one column. The three image-grid modes
     * get LotImagesAdapter, the two header modes a headered LotItemsAdapter, the livesales list a
     * mode-based one, and all other modes one that also takes the all-lost flag. modechange forces
     * the new adapter onto the grid.
     */
    private void initGridView(boolean modechange) {
        boolean isMultiColumn = getResources().getBoolean(R.bool.lot_multi_column);
        int columnWidth = getResources().getDimensionPixelOffset(R.dimen.lot_min_width);

        mGridView.setVerticalSpacing(0);
        mGridView.setHorizontalSpacing(0);
        if (isMultiColumn && columnWidth > 0 && mMode != MODE_AUCTION_LIVESALES_TABLET_LOTS_LIST) {
            mGridView.setColumnWidth(columnWidth);
            mGridView.setNumColumns(GridView.AUTO_FIT);
            mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        } else {
            mGridView.setNumColumns(1);
            mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        }
        // build the list and possibly the list header sections
        if ( mMode == MODE_AUCTION_LOT_IMAGE_GRID
            || mMode == MODE_AUCTION_SEARCH_LOTS_IMAGE_GRID
            || mMode == MODE_AUCTION_LIVESALES_TABLET_LOTS_IMAGE_GRID ) {

            mWrappedAdapter = new LotImagesAdapter(getActivity());
            // Replaces the column count, width and spacing set above with values computed from the
            // view width.
            setupImageGrid();
        }
        else if (mMode == MODE_AUCTION_LOTS_WITH_HEADER || mMode == MODE_AUCTION_RESULTS_WITH_HEADER) {
            mWrappedAdapter = LotItemsAdapter.createInstance(getActivity(), true);

        }
        else if (mMode == MODE_AUCTION_LIVESALES_TABLET_LOTS_LIST) {
            mWrappedAdapter = LotItemsAdapter.createInstance(getActivity(), mMode);

        }
        else {
            mWrappedAdapter = LotItemsAdapter.createInstance(getActivity(), mMode, mIsAllLost);

        }
        mWrappedAdapter.setPlaceBidItemListener(this);
        mWrappedAdapter.setWatchLotItemListener(this);
        // Previously loaded lots are re-added, so a rebuilt adapter shows them without fetching
        // again.
        mWrappedAdapter.addItems(mLotItems);
        mWrappedAdapter.notifyDataSetChanged();
        mAdapter = new EndlessLoaderAdapter(getActivity(), mWrappedAdapter);
        // No loading row is shown until loadPage restarts appending for a later page.
        mAdapter.stopAppending();
        setProperAdapter(modechange);
    }

    private void setProperAdapter(boolean modeChanged) {
        setupSmartAdapter(modeChanged);
    }

    /**
     * The pagination listener turns a page index into an offset on mBaseUrl. For example,
     * page_start_position 3 with 40 items per page requests offset 120, and limit_key becomes the
     * page size. Later calls from the response handler refresh the list view, page size and total,
     * but swap the grid's adapter only when it has none or the mode changed.
     */
    private void setupSmartAdapter(boolean modeChanged) {

        mWrappedAdapter.enableFastScroll(mGridView);
        mWrappedAdapter.setSmartAdapterPaginationListener(new BaseLotAdapter.SmartAdapterPaginationListener() {
            @Override
            public void onPageLoad(int page_start_position, int limit_key) {
                loadPage(
                        new AuctionsApiUrlParamBuilder(mBaseUrl)
                                .setOffset(mItemsPerPage * page_start_position)
                                .setPageSize(limit_key)
                                .build()
                );
            }
        });
        mWrappedAdapter.setAttachedListView(mGridView);
        mWrappedAdapter.setItemsPerPage(mItemsPerPage);
        mWrappedAdapter.setTotalItems(mTotalItemsCount);
        if (mGridView.getAdapter() == null || modeChanged) {
            mGridView.setAdapter(mWrappedAdapter);
        }
    }

    private void setupImageGrid() {
        // Does nothing without a view. When the width is still 0 because layout has not happened,
        // the pre-draw listener below runs this method again once a positive width exists.
        if (getView() != null) {
            int width = getView().getWidth();
            if (width == 0) {
                ViewTreeObserver viewTreeObserver = mGridView.getViewTreeObserver();
                assert viewTreeObserver != null;
                viewTreeObserver.addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                Log.i(TAG, "GridView:ViewTreeObserver:onPreDraw()");
                                if (getView() != null && getView().getWidth() > 0) {
                                    // The listener removes itself before re-running, so the grid
                                    // is sized once per registration.
                                    mGridView.getViewTreeObserver().removeOnPreDrawListener(this);
                                    setupImageGrid();
                                }
                                // Returning true lets the current draw go ahead.
                                return true;
                            }
                        });
            }

            int padding = Utils.convertDpToPx(5);
            int minWidth = getResources().getDimensionPixelOffset(R.dimen.lot_min_width);
            int columnCount = 1;
            int maxWidth = Integer.MAX_VALUE;

            // Stops at the first column count whose width falls below the minimum. For example,
            // with a 1090 px view, 5dp as 10 px and a 300 px minimum, the widths are 1080, 540,
            // 360, then 270 < 300. The loop stops with 4 columns of 270 px. With width 0 it stops
            // at once with one column, and the pre-draw pass later replaces those values.
            for (; columnCount < MAX_ITEMS_FOR_ENDLESS_ADAPTER; columnCount++) {
                maxWidth = (getView().getWidth() - padding) / columnCount;
                if (maxWidth < minWidth) {
                    break;
                }
            }

            // Another 5dp is removed, and the result is used as both the image size and the column
            // width.
            maxWidth -= Utils.convertDpToPx(5);

            ((LotImagesAdapter)mWrappedAdapter).setImageSize(maxWidth);
            mWrappedAdapter.notifyDataSetChanged();

            mGridView.setColumnWidth(maxWidth);
            mGridView.setNumColumns(columnCount);
            mGridView.setVerticalSpacing(padding);
            mGridView.setHorizontalSpacing(padding);
        }
    }

    /**
     * True for the first page, when no error is set and the adapter is empty. Also true when a
     * next-page URL exists and differs from the base URL. Once a response returns a null next-page
     * URL, this becomes false and scroll paging stops.
     */
    protected boolean hasMoreData() {
        return (mLastError == null && mWrappedAdapter.getCount() == 0)
                || (mNextUrl != null && !mNextUrl.equals(mBaseUrl));
    }

    protected void loadPage(String url) {
        // Only one page request is in flight at a time. Further calls are ignored until the
        // response or error handler, or refresh, clears mRequestUrl.
        if (mRequestUrl == null) {
            if (mWrappedAdapter.getCount() == 0) {
                // The full-screen spinner is shown for an empty list. Otherwise the loading row is
                // appended below the existing lots.
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mAdapter.restartAppending();
            }
            mGridView.setVisibility(View.VISIBLE);
            EmptyViewLayout.Helper.hide(mEmptyView);

            mRequestUrl = url;
            // A null URL is reported as empty results without contacting the server.
            if (mRequestUrl == null) {
                mLastError = new ClientEmptyResultsException();
                showError(mLastError);
            } else {
                AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(mRequestUrl);

                // Fieldsets from the build rules are added to the URL. The stored mRequestUrl is
                // this final string, so the event handlers can match only an event that carries
                // the same string.
                Fieldset[] fieldsets = TenantBuildRules.getInstance().getLotQueryFieldsets();
                if (fieldsets != null) {
                    builder.setFieldset(Arrays.asList(fieldsets));
                }

                mRequestUrl = builder.build();
                LogUtil.LOGD(TAG, "loadPage reqUrl=%s", mRequestUrl);
                LotController lotController = getLotController();
                // Nothing is requested when no controller is available.
                if (lotController != null) {
                    lotController.getLots(mRequestUrl, mUseSession);
                }

            }
        }
    }

    /**
     * A response for the current page request is applied. A response for the jump-to-lot URL only
     * scrolls. Any other response is ignored, which also discards late replies for a request
     * abandoned by refresh.
     */
    public void onEventMainThread(LotQueryResponseEvent ev) {
        String reqUrl = ev.getRequestUrl();
        LogUtil.LOGD(TAG, "onResponse reqUrl=%s", reqUrl);
        if (reqUrl.equals(mRequestUrl)) {
            mLastError = null;
            QueryInfo queryInfo = ev.getQueryInfo();
            Collection<AuctionLotSummaryEntry> lots = ev.getLots();
            // The count is taken before the new lots are added, so the fade-in below runs only for
            // the first page.
            int itemCount = mWrappedAdapter.getCount();
            mTotalItemsCount = queryInfo.total_num_results;

            setProperAdapter(false);
            // With fast scroll, the lots are placed at the page's start offset within the full
            // total. Otherwise they are appended. mLotItems grows either way.
            if (mWrappedAdapter.isFastScrollEnabled()) {
                mWrappedAdapter.setTotalItems(mTotalItemsCount);
                mWrappedAdapter.addItems((List) lots, queryInfo.page_start_offset);
            } else {
                mWrappedAdapter.addItems(lots);
            }
            mLotItems.addAll(lots);
            mWrappedAdapter.notifyDataSetChanged();
            mAdapter.stopAppending();
            mProgressBar.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);

            // The fade runs only on the first page and only when Utils.isICS reports true.
            if (itemCount == 0 && Utils.isICS()) {
                mGridView.setAlpha(0.0f);
                mGridView.animate().setDuration(FADE_DURATION).alpha(1.0f).start();
            }

            // Tests all lots gathered so far, not just this page, so an empty later page does not
            // replace a filled list with the empty view.
            if (mLotItems.isEmpty()) {
                mLastError = new ClientEmptyResultsException();
                showError(mLastError);
            }

            // Resources are read only while the fragment is attached. Search modes, or a non-empty
            // category, show the filter text with the terms, the category text or the plain search
            // text, each with the total count. Other modes show the filter count only when
            // filtered and otherwise hide the header.
            if(isAdded()) {
                if((mMode == MODE_AUCTION_SEARCH_LOTS) ||(mMode == MODE_AUCTION_SEARCH_PAST_LOTS)|| mMode == MODE_AUCTION_SEARCH_LOTS_IMAGE_GRID
                        || (mCategory != null && mCategory != "")  ) {
                    if (mIsFiltered) {
                        mHeader.setText(String.format(getResources().getString(R.string.header_lots_search_filter), queryInfo.total_num_results, mSearchTerms));
                    } else if (mCategory != null && mCategory != ""){
                        mHeader.setText(String.format(getResources().getString(R.string.header_lots_search_category), queryInfo.total_num_results, mCategory));
                    } else {
                        mHeader.setText(String.format(getResources().getString(R.string.header_lots_search), queryInfo.total_num_results, mSearchTerms));
                    }
                    mHeader.setVisibility(View.VISIBLE);
                } else {
                    if (mIsFiltered) {
                        mHeader.setText(String.format(getResources().getString(R.string.header_lots_filter), queryInfo.total_num_results));
                        mHeader.setVisibility(View.VISIBLE);
                    } else {
                        mHeader.setVisibility(View.GONE);
                    }

                }
            }

            // Storing the next URL and then clearing the in-flight marker lets onScroll request
            // the following page.
            mNextUrl = queryInfo.getNextPageURL();
            mRequestUrl = null;
        } else if (reqUrl.equals(mJumpToLotRequestUrl)){
            // The one-item page's start offset is the lot's index among all results.
            smoothScrollToActiveLot(ev.getQueryInfo().page_start_offset);
        }
    }

    /**
     * Applied only to the current page request. With nothing loaded, the full-screen error
     * replaces the grid. Otherwise an alert appears and the loaded lots stay. Clearing mRequestUrl
     * lets a tap or a scroll with a known next URL retry.
     */
    public void onEventMainThread(LotQueryErrorEvent ev) {
        String reqUrl = ev.getUrl();
        LogUtil.LOGD(TAG, "onError reqUrl=%s", reqUrl);
        // TextUtils.equals also matches when both URLs are null.
        if (TextUtils.equals(reqUrl, mRequestUrl)) {
            mLastError = (Exception) ev.getError();
            LogUtil.LOGE(TAG, mLastError, "Error loading page");
            mAdapter.stopAppending();
            mProgressBar.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            if (mAdapter.getCount() == 0) {
                showError(mLastError);
                mGridView.setVisibility(View.GONE);
            } else {
                CroutonWrapper.showAlert(getActivity(), "Oops, unable to load next page...");
            }
            mRequestUrl = null;
        }
    }

    /**
     * Clearing the in-flight marker lets the new load start at once, and a late reply for the old
     * URL no longer matches and is ignored. Lots are cleared from both the cache and the adapter,
     * then page one is fetched from the base URL.
     */
    public void refresh() {
        if (mRequestUrl != null) {
            mRequestUrl = null;
        }
        mLotItems.clear();
        mWrappedAdapter.clear();
        mWrappedAdapter.notifyDataSetChanged();
        loadPage(mBaseUrl);
    }

    @Override
    public void onPlaceBidItemClick(int position, AuctionLotSummaryEntry item) {
        if (mPlacebidCallbacks != null) {
            mPlacebidCallbacks.onPlaceBidItemClick(position, item);
        }
    }

    @Override
    public void onWatchLotItemClick(int position, AuctionLotSummaryEntry item) {
        if (mWatchLotItemCallback != null) {
            mWatchLotItemCallback.onWatchLotItemClick(position, item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
        // The grid position is used directly as the adapter position. Disabled positions are
        // ignored.
        if (mWrappedAdapter.isEnabled(position)) {
            final AuctionLotSummaryEntry item = (AuctionLotSummaryEntry) mWrappedAdapter.getItem(position);
            if (mCallbacks != null && !item.isFake()) {
                if (mWrappedAdapter.isHeader(position)) {
                    AuctionSummaryEntry auction = item.getAuction();
                    mCallbacks.onAuctionItemClick(position, auction);
                } else {
                    mCallbacks.onLotItemClick(position, item);
                }
            }
        }
    }

    /**
     * Only the empty view is handled. An EmptyViewCallback wins. Otherwise the zero-watched-lots
     * message finishes the activity, and any other message retries through refresh.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.emptyViewLayout:
                if (mEmptyViewCallback != null) {
                    mEmptyViewCallback.onBrowseLotsClicked();
                }
                else if(mEmptyResultsInfo != null &&
                        mEmptyResultsInfo.getMessageTextResId() == R.string.empty_zero_watched_lots) {
                    getActivity().finish();

                }else {
                    refresh();
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads ahead once the last visible item is within 3 of the end. For example, 40 items
        // with first visible 30 and 8 visible gives 41 > 40, so a load starts. A zero visible
        // count, as in an empty layout pass, is skipped, and loadPage's in-flight check prevents
        // duplicate requests.
        if (visibleItemCount > 0 && (firstVisibleItem + visibleItemCount + 3) > totalItemCount) {
            if (hasMoreData()) {
                loadPage(mNextUrl);
            }
        }
    }

    /**
     * Empty results hide the header. Search modes show empty-search text with no tap action. A
     * supplied EmptyResultsInfo is shown, with a button and tap handler for the zero-watched
     * message. Otherwise the base URL picks the message: "won_only" and "not_won" show the won or
     * lost views with a button, and a null URL or anything else shows zero lots. Connection and
     * other errors make the view tappable, so onClick can retry.
     */
    private void showError(Exception error) {
        if (error instanceof ClientEmptyResultsException) {
            mHeader.setVisibility(View.GONE);
            if (mMode == MODE_AUCTION_SEARCH_LOTS || mMode == MODE_AUCTION_SEARCH_PAST_LOTS) {
                mEmptyView.setOnClickListener(null);
                EmptyViewLayout.Helper.displayEmptySearchResults(mEmptyView);
            } else if (mEmptyResultsInfo != null) {
                mEmptyView.setInfo(mEmptyResultsInfo);
                mEmptyView.setVisibility(View.VISIBLE);
                if(mEmptyResultsInfo.getMessageTextResId() == R.string.empty_zero_watched_lots) {
                    mEmptyView.setButtonText(R.string.empty_zero_watched_lots_button);
                    mEmptyView.setOnClickListener(this);
                }
            } else {
                mEmptyView.setOnClickListener(null);
                if (mBaseUrl == null) {
                    EmptyViewLayout.Helper.displayZeroLotItems(mEmptyView);
                } else if(mBaseUrl.contains("won_only")) {
                    mEmptyView.setOnClickListener(this);
                    EmptyViewLayout.Helper.displayZeroWonLotItems(mEmptyView);
                    mEmptyView.setButtonText(R.string.empty_zero_watched_lots_button);
                } else if(mBaseUrl.contains("not_won")) {
                    mEmptyView.setOnClickListener(this);
                    EmptyViewLayout.Helper.displayZeroLostLotItems(mEmptyView);
                    mEmptyView.setButtonText(R.string.empty_zero_watched_lots_button);
                } else {
                    EmptyViewLayout.Helper.displayZeroLotItems(mEmptyView);
                }
            }
        } else if (error instanceof NoConnectionError) {
            mEmptyView.setOnClickListener(this);
            EmptyViewLayout.Helper.displayConnectivityError(mEmptyView);
        } else {
            mEmptyView.setOnClickListener(this);
            EmptyViewLayout.Helper.displayUnknownError(mEmptyView);
        }
    }

    /**
     * Setting both URLs restarts paging from the new query, and the load starts immediately. Needs
     * initGridView to have run, because refresh uses the adapter.
     */
    public void setBaseUrl(String baseUrl, String searchTerms, boolean isFiltered) {
        mNextUrl = baseUrl;
        mBaseUrl = baseUrl;
        mSearchTerms = searchTerms;
        mIsFiltered = isFiltered;
        refresh();
    }

    /**
     * Changes only the header shown with the next response. Nothing is reloaded.
     */
    public void setSearchTerms(String query, boolean isFiltered) {
        mSearchTerms = query;
        mIsFiltered = isFiltered;
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Before the adapter exists this only stores the mode, and onCreate then no longer overrides
     * it from the arguments. Afterwards the cached lots are dropped, the grid is rebuilt with the
     * new adapter and page one is reloaded.
     */
    public void setMode(int mode) {
        mMode = mode;
        if (mWrappedAdapter != null) {
            mLotItems.clear();
            initGridView(true);
            refresh();
        }
    }

    /**
     * Only list adapters support selection. The scroll is posted 300 ms later, which is
     * FADE_DURATION minus 100, after the selection redraw.
     */
    public void setSelectedItem(final int position) {

        if (mWrappedAdapter instanceof LotItemsAdapter) {
            ((LotItemsAdapter) mWrappedAdapter).setSelectedItem(position);
            mGridView.invalidateViews();
            mWrappedAdapter.notifyDataSetChanged();
            mGridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGridView.smoothScrollToPosition(position);
                }
            }, FADE_DURATION - 100);
        }
    }

    public void clearSelectedItem() {
        if (mWrappedAdapter instanceof LotItemsAdapter) {
            ((LotItemsAdapter) mWrappedAdapter).clearSelectedItem();
        }
    }


    public void setEmptyResultsInfo(EmptyResultsInfo emptyResultsInfo) {
        mEmptyResultsInfo = emptyResultsInfo;
    }

    /**
     * Does nothing before the adapter exists. Otherwise it replaces the item and redraws.
     */
    public void updateItem(int position, AuctionLotSummaryEntry item) {
        if (mWrappedAdapter != null) {
            mWrappedAdapter.setItem(position, item);
            mWrappedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing before the adapter exists. Only the adapter changes, not mLotItems, so a later
     * rebuild from the cache shows the item again.
     */
    public void removeItem(int position, AuctionLotSummaryEntry item) {
        if (mWrappedAdapter != null) {
            mWrappedAdapter.removeItem(position, item);
            mWrappedAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Smoothly scroll to the specified adapter position. The view will
     * scroll such that the indicated position is displayed.
     * @param position Scroll to this adapter position.
     */
    public void smoothScrollToPosition(int position) {
        // Negative positions are clamped to 0. setSelection jumps first, then the smooth scroll
        // aligns the row to the top.
        int scrollToPosition = Math.max(0, position);
        mGridView.setSelection(scrollToPosition);
        mGridView.smoothScrollToPositionFromTop(scrollToPosition, 0);
    }

    /**
     * The grid's count minus the adapter's count is the number of cells in front of the lots. For
     * example, offset 57 with a grid count of 62 and an adapter count of 60 scrolls to position
     * 59.
     */
    public void smoothScrollToActiveLot(int position) {
        smoothScrollToPosition(position + mGridView.getCount() - mWrappedAdapter.getCount()); // past the grid's header cells
    }

    /**
     *  Request a reload of the specified item/lot if the item is currently visible on screen.
     */
    public void reloadItemIfVisible(String lotItemID) {

        // Loop over the visible elements in the list and reload the fields of the matching item
        // if there is one.
        int firstVisibleRow = mGridView.getFirstVisiblePosition();
        int lastVisibleRow = mGridView.getLastVisiblePosition();
        // Checks only the visible positions. Each lot whose id matches has its details reloaded
        // through the controller.
        for (int i = firstVisibleRow; i <= lastVisibleRow; i++ ) {
            AuctionLotSummaryEntry item = (AuctionLotSummaryEntry) mGridView.getItemAtPosition(i);

            if (item != null && item.getId().equals(lotItemID)) {
                LotController lotController = getLotController();
                lotController.loadLotDetails(item.getDetailUrl());
            }
        }
    }

    /**
     * Builds a request for a single item, positioned on the given lot in the auction's lot URL.
     * The response handler recognizes it by this URL and scrolls to the returned offset. The
     * auction must be non-null.
     */
    public void jumpToLot(String lotNumber, AuctionSummaryEntry auctionSummaryEntry) {
        mAuction = auctionSummaryEntry;
        mActiveLot = lotNumber;
        mJumpToLotRequestUrl = new AuctionsApiUrlParamBuilder(mAuction.getLotUrl())
                .goToLot(mActiveLot)
                .setPageSize(1)
                .build();
        if (mIsResumed) {
            callJumpToLotRequest();
        }
        else {
            mIsNeededToScrollToActiveOnResume = true;
        }
    }

    public int getPositionOffset(int position) {
        // Delegates to the adapter's own position mapping.
        return mWrappedAdapter.getPositionOffset(position);
    }

    /**
     * Uses the application's controller and always requests with the session. Clears the deferred
     * flag so onResume does not send the request again.
     */
    private void callJumpToLotRequest() {
        BaseApplication application = BaseApplication.getAppInstance();
        application.getLotController().getLots(mJumpToLotRequestUrl, true);
        mIsNeededToScrollToActiveOnResume = false;
    }

    /**
     * Duration of the first-page fade-in, and, minus 100 ms, the delay before scrolling to a
     * selected item.
     */
    private static final int FADE_DURATION = 400;
}
