/*
 * Shows a paged list of artists fetched from a base URL, loads further pages as the user scrolls
 * to the end, and drops an artist from the list once its unwatch request succeeds. loadPage starts
 * a request through AuctionsApi. onResponseSuccess appends the entries to mArtists, which outlives
 * view rebuilds because the instance is retained, and to the wrapped ArtistsAdapter, while
 * onResponseError stores the error for redisplay. mRequestInFlight and mLastError gate every new
 * load, so one page request runs at a time and paging stops after a failure until refresh. The
 * empty view doubles as a retry button, or as a link to browsing lots.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentazo.auctions.adapter.ArtistsAdapter;
import com.fentazo.auctions.adapter.EndlessLoaderAdapter;
import com.fentazo.auctions.svc.AuctionsApi;
import com.fentazo.auctions.svc.GenericErrorListener;
import com.fentazo.auctions.svc.err.ClientAuthError;
import com.fentazo.auctions.svc.err.ClientEmptyResultsException;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.err.SessionException;
import com.fentazo.auctions.svc.node.ArtistSummaryEntry;
import com.fentazo.auctions.svc.node.ArtistsResponse;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.QueryInfo;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.CroutonWrapper;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The list of artists at a url (the watched artists), each one with a button to stop following it
 */
public class ArtistQueryFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, View.OnClickListener, ArtistsAdapter.onArtistsActionClickListener {

    public static final String TAG = ArtistQueryFragment.class.getSimpleName();

    /**
     * Bundle key for the first page's URL; the same URL also ends paging in hasMoreData.
     */
    public static final String ARG_URL = TAG + ".url";

    private AuctionsApi mAuctionsApi;
    private AbsListView mListView;
    private EndlessLoaderAdapter mAdapter;
    private ArtistsAdapter mWrappedAdapter;
    private EmptyViewLayout mEmptyView;
    private Callbacks mCallbacks;

    private String mBaseUrl;
    /**
     * Next page URL from the last response's query info; null when none was given, or once
     * onScroll has taken it to load.
     */
    private String mNextUrl;
    /**
     * Pending page request; while non-null, loadPage, onScroll and onResume start nothing new.
     */
    private Request<?> mRequestInFlight;
    /**
     * Pending unwatch request; while set, further unfollow clicks are ignored, so one unwatch runs
     * at a time.
     */
    private Request<?> mUnwatchRequest;
    /**
     * Every artist loaded so far across all pages; kept in the retained fragment so
     * onActivityCreated can refill a fresh adapter after the view is rebuilt.
     */
    private Collection<ArtistSummaryEntry> mArtists;
    /**
     * Error from the last page load, or a ClientEmptyResultsException when the list ended up
     * empty; shown again on resume and blocks endless loading until cleared.
     */
    private Exception mLastError;

    /**
     * The host activity must implement this; onAttach throws otherwise.
     */
    public interface Callbacks {
        void onArtistRecordClick(int position, ArtistSummaryEntry artistRecord);

        void onBrowseLotsSelected();
    }

    /**
     * Puts the list URL in the arguments, where onCreate reads it into mBaseUrl.
     */
    public static ArtistQueryFragment createInstance(String url) {
        ArtistQueryFragment fragment = new ArtistQueryFragment();

        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "WatchedArtistsScreen";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retained across configuration changes, so loaded artists, pending requests and paging
        // state outlive the activity.
        setRetainInstance(true);

        Bundle args = getArguments();
        if (args != null) {
            mBaseUrl = args.getString(ARG_URL);
        }

        // Nothing is loaded here; onResume starts the first load once the adapter and API exist.
        mArtists = new ArrayList<ArtistSummaryEntry>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_artist_list, container, false);
        mListView = (AbsListView) root.findViewById(R.id.list);
        mEmptyView = (EmptyViewLayout) root.findViewById(R.id.emptyViewLayout);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView.setSelector(R.drawable.list_selector_holo_light);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);

        mEmptyView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mWrappedAdapter = new ArtistsAdapter(getActivity());
        mWrappedAdapter.setListener(this);
        // Refills the new adapter with artists loaded before a view rebuild.
        mWrappedAdapter.addItems(mArtists);

        mAdapter = new EndlessLoaderAdapter(getActivity(), mWrappedAdapter);
        // Appending starts off; loadPage turns it on for the duration of a request and both
        // response handlers turn it off again.
        mAdapter.stopAppending();
        mListView.setAdapter(mAdapter);

        // Created after the adapter so that loadPage, first reached from onResume, finds both
        // ready.
        mAuctionsApi = new AuctionsApi(getRequestQueue());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast when the host can't receive artist clicks and the browse-lots request.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalArgumentException("Activity must implement this fragment's callbacks");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        // Cleared so that the null checks in onItemClick and onClick skip callbacks after detach.
        mCallbacks = null;

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty list always reloads from the base URL, even after an earlier empty result; a
        // list with items but a stored error only redisplays that error, as the view may be new.
        if (mArtists.isEmpty() && mRequestInFlight == null) {
            loadPage(mBaseUrl);
        } else if (mLastError != null && mRequestInFlight == null) {
            showError(mLastError);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels both requests so their Volley listeners are not delivered to the destroyed
        // fragment.
        if (mRequestInFlight != null) {
            mRequestInFlight.cancel();
            mRequestInFlight = null;
        }
        if (mUnwatchRequest != null) {
            mUnwatchRequest.cancel();
            mUnwatchRequest = null;
        }
        super.onDestroy();
    }

    private boolean hasMoreData() {
        // True only when a next URL exists and differs from the base URL; for example base "a" and
        // next "a" gives false, so a server pointing back at the first page ends paging rather
        // than repeating it.
        return (mNextUrl != null) && (!mNextUrl.equals(mBaseUrl));
    }

    private void loadPage(String url) {
        // Does nothing while another page request is pending.
        if (mRequestInFlight != null) {
            return;
        }

        mAdapter.restartAppending();
        // The empty view stays hidden while the request runs; showError brings it back on failure
        // or an empty list.
        EmptyViewLayout.Helper.hide(mEmptyView);

        String authToken = AuthController.getInstance().getAuthToken();
        mRequestInFlight = mAuctionsApi.getArtists(url, authToken, new Response.Listener<ArtistsResponse>() {

                    @Override
                    public void onResponse(ArtistsResponse response) {
                        onResponseSuccess(response.result_page, response.query_info);
                    }
                },

                new GenericErrorListener() {

                    @Override
                    public void onUserAuthErrorResponse(SessionException error) {
                        // A session error discards the stored tokens before the error is recorded
                        // and shown.
                        AuthController.getInstance().clearTokens();
                        onResponseError(error);
                    }

                    @Override
                    public boolean handleErrorResponse(VolleyError volleyError) {
                        // Every other Volley error is recorded and shown the same way.
                        onResponseError(volleyError);
                        return false;
                    }

                    @Override
                    public void onClientAuthErrorResponse(ClientAuthError error) {
                        // Client auth errors show a dialog only while the fragment is attached to
                        // an activity.
                        if (getActivity() != null)
                            ClientErrorWrapper.showErrorDialog(getActivity(), error);
                    }
                });
    }

    private void onResponseSuccess(Collection<ArtistSummaryEntry> entries, QueryInfo queryInfo) {
        // Pending and error state are cleared first so scrolling can fetch the next page.
        mRequestInFlight = null;
        mLastError = null;

        // A null page adds nothing but still ends the load.
        if (entries != null) {
            mArtists.addAll(entries);
            mWrappedAdapter.addItems(entries);
        }
        mWrappedAdapter.notifyDataSetChanged();
        mAdapter.stopAppending();

        // Missing query info ends paging.
        mNextUrl = (queryInfo != null) ? queryInfo.getNextPageURL() : null;

        // Tests the total across pages, not this page alone; the stored exception also keeps
        // onScroll from loading more.
        if (mArtists.isEmpty()) {
            mLastError = new ClientEmptyResultsException();
            showError(mLastError);
        }
    }

    /**
     * The stored error is redisplayed by onResume and stops endless loading until refresh clears
     * it.
     */
    private void onResponseError(Exception error) {
        Log.e(TAG, "volleyError", error);
        mRequestInFlight = null;
        mLastError = error;
        mAdapter.stopAppending();
        showError(error);
    }

    /**
     * Restarts from the base URL: cancels any pending page request and clears the list, error and
     * next URL, so the old request cannot block loadPage.
     */
    public void refresh() {
        if (mRequestInFlight != null) {
            mRequestInFlight.cancel();
        }
        mRequestInFlight = null;
        mLastError = null;
        mNextUrl = null;

        mArtists.clear();
        mWrappedAdapter.clear();
        mWrappedAdapter.notifyDataSetChanged();

        loadPage(mBaseUrl);
    }

    private void showError(Exception e) {
        // Skipped until a view has been created.
        if (mEmptyView == null) {
            return;
        }
        // Empty results show the zero-watched-artists view, NoConnectionError a connectivity
        // message, and anything else a generic error.
        if (e instanceof ClientEmptyResultsException) {
            EmptyViewLayout.Helper.displayZeroFavArtists(mEmptyView);
        } else if (e instanceof NoConnectionError) {
            EmptyViewLayout.Helper.displayConnectivityError(mEmptyView);
        } else {
            EmptyViewLayout.Helper.displayUnknownError(mEmptyView);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        Object item = adapterView.getItemAtPosition(position);
        // Only artist entries are forwarded; any other item at the clicked position is ignored.
        if (item instanceof ArtistSummaryEntry && mCallbacks != null) {
            mCallbacks.onArtistRecordClick(position, (ArtistSummaryEntry) item);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // next page once the end of the list shows
        boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        // For example 10 rows with 4 visible from row 6 gives 6 + 4 >= 10, so the next page loads.
        // The URL is read and cleared before loading, so each next URL is used once.
        if (atEnd && mLastError == null && mRequestInFlight == null && hasMoreData()) {
            String url = mNextUrl;
            mNextUrl = null;
            loadPage(url);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.emptyViewLayout:
                // The zero-watched-artists view leads to browsing lots; any other error view
                // retries from the first page.
                if (mEmptyView.getEmptyViewType() == EmptyViewLayout.EmptyViewType.ZeroFavArtists) {
                    if (mCallbacks != null) {
                        mCallbacks.onBrowseLotsSelected();
                    }
                } else {
                    refresh();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onUnfollowClick(final int position, final ArtistSummaryEntry item) {
        // Clicks are ignored while an unwatch request is pending.
        if (mUnwatchRequest != null) {
            return;
        }

        String authToken = AuthController.getInstance().getAuthToken();
        mUnwatchRequest = mAuctionsApi.unwatch(item.getWatchUrl(), authToken,
                new Response.Listener<GenericServerResponse>() {
                    @Override
                    public void onResponse(GenericServerResponse response) {
                        mUnwatchRequest = null;
                        Log.i(TAG, "Successfully removed artist from watch list");
                        // Removed from both the retained list and the adapter, the adapter by the
                        // clicked position.
                        mArtists.remove(item);
                        mWrappedAdapter.removeItemAt(position);
                        mWrappedAdapter.notifyDataSetChanged();

                        // Shows the zero-watched-artists view only when nothing remains and no
                        // next page is known.
                        if (mArtists.isEmpty() && !hasMoreData()) {
                            mLastError = new ClientEmptyResultsException();
                            showError(mLastError);
                        }
                    }
                },
                new GenericErrorListener() {
                    @Override
                    public boolean handleErrorResponse(VolleyError error) {
                        mUnwatchRequest = null;
                        // An alert names the artist; the list is left as it was.
                        if (getActivity() != null) {
                            CroutonWrapper.showAlert(getActivity(),
                                    getString(R.string.details_unwatch_artist_error, item.getName()));
                        }
                        return false;
                    }

                    @Override
                    public void onClientAuthErrorResponse(ClientAuthError err) {
                    }

                    @Override
                    public void onUserAuthErrorResponse(SessionException err) {
                        mUnwatchRequest = null;
                        // A session error ends the request and clears the stored tokens without a
                        // message.
                        AuthController.getInstance().clearTokens();
                    }
                });
    }
}
