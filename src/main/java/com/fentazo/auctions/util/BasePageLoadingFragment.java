/*
 * Pages a list or grid through a server query. The first request goes to the subclass's base URL,
 * each successful response supplies the next page URL, and scrolling near the end of the loaded
 * items requests that URL. Subclasses build the adapter and view and send the request, and they
 * must call onResponseSuccess or onResponseError so the paging state moves on. A null next URL
 * ends paging, and a stored error blocks further loads and is shown again on resume.
 */
package com.fentazo.auctions.util;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.fentazo.auctions.svc.node.QueryInfo;

public abstract class BasePageLoadingFragment extends BaseFragment implements
        AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    public static final int PAGE_SIZE = 25;

    protected AbsListView mListView;
    protected BaseAdapter mAdapter;
    /**
     * URL of the next page to fetch. It starts as the base URL and becomes null once a response
     * reports no further page.
     */
    protected String mNextUrl;

    private Exception mLastError;
    private String mBaseUrl;

    @Override
    protected String getAnalyticsScreenName() {
        return getClass().getSimpleName();
    }

    public abstract void sendRequest(String url);

    public abstract BaseAdapter prepareListAdapter();

    public abstract AbsListView initAbsListView();

    public abstract String prepareBaseUrl();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both start equal, which lets hasMoreData tell whether a page beyond the first has been
        // announced.
        mNextUrl = mBaseUrl = prepareBaseUrl();
        mAdapter = prepareListAdapter();
        prepareListView();
    }

    /**
     * Loads the first page if nothing has been loaded yet, or shows the last error.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mNextUrl != null) {
            if (mLastError == null) {
                // Only an empty adapter triggers a load here, so returning to a screen that
                // already shows items does not fetch the first page again.
                if (hasMoreData() && mAdapter.getCount() == 0) {
                    loadPage(mNextUrl);
                }
            } else {
                showError(mLastError);
            }
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //Do nothing
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int firstVisibleItemPos = firstVisibleItem;
        int lastVisibleItemPos = firstVisibleItem + visibleItemCount;
        if (isNeedLoadNextPage(firstVisibleItemPos, lastVisibleItemPos, totalItemCount)) {
            loadPage(mNextUrl);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //Do nothing
    }

    public void onResponseSuccess(QueryInfo response) {
        mLastError = null;
        if (response != null) {
            // A null response keeps the old next URL but still clears the error.
            mNextUrl = response.getNextPageURL();
        }
    }

    public void onResponseError(Exception throwable) {
        mLastError = throwable;
        showError(throwable);
    }

    public AbsListView getListView() {
        return mListView;
    }

    public BaseAdapter getWrappedAdapter() {
        return mAdapter;
    }

    public boolean isExpectedResponse(String requestUrl) {
        // True only for the URL currently awaited. Once paging has ended, every request URL is
        // unexpected.
        return (mNextUrl == null) ? false : mNextUrl.equals(requestUrl);
    }

    protected void loadPage(String url) {
        sendRequest(url);
    }

    protected void showError(Exception e) {
        //Empty method. Override for your implementation
    }

    private void prepareListView() {
        mListView = initAbsListView();
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        // On older platforms the adapter is set through the ListView or GridView subclass, and any
        // other AbsListView type gets no adapter.
        if (Utils.isICS()) {
            mListView.setAdapter(mAdapter);
        } else {
            if (mListView instanceof ListView) {
                ((ListView) mListView).setAdapter(mAdapter);
            } else if (mListView instanceof GridView) {
                ((GridView) mListView).setAdapter(mAdapter);
            }
        }
    }

    private boolean hasMoreData() {
        // && binds tighter than ||, so this is true when nothing is loaded and no error is stored,
        // or when a response has supplied a next URL that differs from the base URL.
        return mLastError == null && mAdapter.getCount() == 0
                || mNextUrl != null && !mNextUrl.equals(mBaseUrl);
    }

    private boolean isNeedLoadNextPage(int firstVisibleItem, int lastVisibleItem, int totalItemCount) {
        // True when at least one item is visible and the last visible position is within five of
        // the total. For example, with first 10, 8 visible and total 22: 18 + 5 = 23 > 22, so the
        // next page loads.
        return lastVisibleItem - firstVisibleItem > 0
                && lastVisibleItem + 5 > totalItemCount
                && hasMoreData();
    }

}
