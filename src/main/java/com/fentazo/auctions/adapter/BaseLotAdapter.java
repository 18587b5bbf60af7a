/*
 * Base for lot list adapters that keep an in-memory list of lot entries and fill it page by page.
 * setTotalItems pads the list with placeholder entries up to the full count. When the attached
 * list goes idle, a check runs 500 ms later and finds which page of placeholders is visible. It
 * then asks the SmartAdapterPaginationListener for that page, and the loaded entries overwrite the
 * placeholders through addItems(list, offset). Subclasses supply getView and may remap positions
 * through offsetPosition, which the check uses.
 */
package com.fentazo.auctions.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class BaseLotAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    private final String TAG = getClass().getName();

    protected PlaceBidItemListener mPlaceBidItemListener;

    protected WatchLotItemListener mWatchLotItemListener;

    /**
     * Page size shared by the page check and the requested count; 20 unless setItemsPerPage
     * changes it.
     */
    protected int mItemsPerPage = 20;

    protected List<AuctionLotSummaryEntry> mItems;

    protected void addItemAtPosition(int position, AuctionLotSummaryEntry item) {
        this.mItems.add(position, item);
    }

    @Override
    public AuctionLotSummaryEntry getItem(int position) {
        return mItems.get(position);
    }

    public int getPositionOffset(int position) {
        return 0;
    }

    /**
     * Positions double as ids, so an id names a row slot, not a lot.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns whether the given position is a header
     *
     * @param pos
     */
    public boolean isHeader(int pos) {
        return false;
    }

    /**
     * Returns the position in the list taking into account the header that is not shown in the adapter
     *
     * @param pos
     */
    public int offsetPosition(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public List<AuctionLotSummaryEntry> getItems() {
        return mItems;
    }

    /**
     * Indexes at or past the end of the list are ignored rather than appended.
     */
    public void setItem(int index, AuctionLotSummaryEntry item) {
        if (mItems.size() > 0) {
            if (index < mItems.size()) {
                mItems.set(index, item);
            }
        }
    }

    public void addItems(Collection<AuctionLotSummaryEntry> items) {
        mItems.addAll(items);
    }

    /**
     * Overwrites entries from offset onward with the given ones, one for one. The list must
     * already hold at least offset plus items.size() entries, such as placeholders from
     * setTotalItems, and an attached list view must be set. Example: offset 40 with 20 entries
     * replaces positions 40 to 59. Fast scroll is off while the list changes and both notify calls
     * run.
     */
    public void addItems(List<AuctionLotSummaryEntry> items, int offset) {
        mAttachedListView.setFastScrollEnabled(false);
        int itemsAdded = 0;
        for (int i = offset; i < items.size() + offset; i++) {
            mItems.remove(i);
            mItems.add(i, items.get(itemsAdded));
            itemsAdded++;
        }
        notifyDataSetChanged();
        notifyDataSetInvalidated();
        mAttachedListView.setFastScrollEnabled(true);
    }

    public void addItem(AuctionLotSummaryEntry item) {
        mItems.add(item);
    }

    /**
     * Matches by id, not by position, and removes every entry carrying the item's id.
     */
    public void removeItem(int position, AuctionLotSummaryEntry item) {
        if (mItems.size() > 0) {

            for (Iterator<AuctionLotSummaryEntry> iterator = mItems.iterator(); iterator.hasNext();) {
                AuctionLotSummaryEntry auctionLotSummaryEntry = iterator.next();
                if (auctionLotSummaryEntry.getId().equals(item.getId())) {
                    iterator.remove();
                }
            }
        }
    }

    public void clear() {
        mItems.clear();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    protected Iterator<AuctionLotSummaryEntry> iterator() {
        return mItems.iterator();
    }

    public BaseLotAdapter() {
        mItems = new ArrayList<AuctionLotSummaryEntry>();
    }

    public interface PlaceBidItemListener {
        void onPlaceBidItemClick(int position, AuctionLotSummaryEntry item);
    }

    public interface WatchLotItemListener {
        void onWatchLotItemClick(int position, AuctionLotSummaryEntry lotEntry);
    }

    private AbsListView mAttachedListView;
    private boolean mIsFastScrollEnabled;

    /**
     * The list stays hidden until setTotalItems makes it visible again.
     */
    public void enableFastScroll(AbsListView listView) {
        mAttachedListView = listView;
        mAttachedListView.setOnScrollListener(this);
        mAttachedListView.setVisibility(View.GONE);
        mIsFastScrollEnabled = true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only an idle list triggers a check, and each idle state posts its own delayed check.
        if (scrollState == SCROLL_STATE_IDLE) {
            delayedLoading(view);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private int mTotalItems;

    private Handler mLoadingHandler = new Handler();

    /**
     * Drops every pending delayed check, since removeCallbacksAndMessages(null) clears the
     * handler's whole queue.
     */
    public void cancelTimer() {
        if (mLoadingHandler != null) {
            mLoadingHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Works in adapter positions: the gap between the list's count and the adapter's count is
     * treated as header cells and taken off both visible positions. Returns without loading when
     * either end falls outside the item list, or when both ends are real entries.
     */
    private void loadIfNeeded(AbsListView view) {
        int headerCells = view.getCount() - getCount(); // the list's own header cells come before these items
        int lastVisiblePosition = view.getLastVisiblePosition() - headerCells;
        int firstVisiblePosition = Math.max(0, view.getFirstVisiblePosition() - headerCells);

        int loadingOffset = mItemsPerPage;

        boolean fPageLoaded = true;
        boolean lPageLoaded = true;
        int firstVisibleItemRealPosition = offsetPosition(firstVisiblePosition);
        if (firstVisibleItemRealPosition < 0 || firstVisibleItemRealPosition >= mItems.size()) {
            return;
        }
        int lastVisibleItemRealPosition = offsetPosition(lastVisiblePosition);
        if (lastVisibleItemRealPosition < 0 || lastVisibleItemRealPosition >= mItems.size()) {
            return;
        }

        if (mItems.get(firstVisibleItemRealPosition).isFake()) {
            fPageLoaded = false;
        }
        if (mItems.get(lastVisibleItemRealPosition).isFake()) {
            lPageLoaded = false;
        }

        if (fPageLoaded && lPageLoaded) {
            return;
        }

        if (mSmartAdapterPaginationListener == null) {
            return;
        }

        // The page holding a placeholder end is chosen, with the first visible row taking
        // precedence. Example with 20 per page: a placeholder at first visible 25 gives page 25 /
        // 20 = 1.
        int page;
        if (!fPageLoaded) {
            int firstItem = offsetPosition(firstVisiblePosition);
            page = firstItem / mItemsPerPage;
        } else {
            int lastItem = offsetPosition(lastVisiblePosition);
            page = lastItem / mItemsPerPage;
        }
        int position = offsetPosition(mItemsPerPage * page);

        // When both ends are placeholders and the view runs past the end of the chosen page, two
        // pages are requested. Example: first 25, last 45, page 1 starting at 20; 25 < 40 and 45 >
        // 40, so 40 entries are asked for.
        if (firstVisiblePosition < position + mItemsPerPage && lastVisiblePosition > position + mItemsPerPage && !fPageLoaded && !lPageLoaded) {
            loadingOffset = mItemsPerPage * 2;
        }

        mSmartAdapterPaginationListener.onPageLoad(page, loadingOffset);
    }

    private void delayedLoading(final AbsListView view) {
        mLoadingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadIfNeeded(view);
            }
        }, 500);
    }

    /**
     * Needs an attached list view. Appends placeholders only for the missing slots and never
     * removes entries; with 5 items and a total of 12, 7 placeholders are added.
     */
    public void setTotalItems(int totalItems) {
        mAttachedListView.setVisibility(View.VISIBLE);
        mTotalItems = totalItems;
        for (int i = 0; i < mTotalItems; i++) {
            if (i >= mItems.size()) {
                mItems.add(new AuctionLotSummaryEntry(true));
            }
        }
    }

    private SmartAdapterPaginationListener mSmartAdapterPaginationListener;

    public void setSmartAdapterPaginationListener(SmartAdapterPaginationListener listener) {
        mSmartAdapterPaginationListener = listener;
    }

    public boolean isFastScrollEnabled() {
        return mIsFastScrollEnabled;
    }

    public void setItemsPerPage(int i) {
        mItemsPerPage = i;
    }

    public int getTotalItems() {
        return mTotalItems;
    }

    public void setAttachedListView(AbsListView auctionLotsListView) {
        this.mAttachedListView = auctionLotsListView;
        this.mAttachedListView.setOnScrollListener(this);
    }

    public void setPlaceBidItemListener(PlaceBidItemListener placeBidItemListener) {
        this.mPlaceBidItemListener = placeBidItemListener;
    }

    public void setWatchLotItemListener(WatchLotItemListener watchLotItemListener){
        this.mWatchLotItemListener = watchLotItemListener;
    }

    public interface SmartAdapterPaginationListener {
        /**
         * page counts from 0; itemsPerPage is how many entries are wanted from that page's start,
         * one or two pages' worth.
         */
        void onPageLoad(int page, int itemsPerPage);
    }
}
