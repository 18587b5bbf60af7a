/*
 * Adapter base that keeps one list entry per total item, with placeholder ("fake") entries where
 * data has not arrived yet. setTotalItems pads the list with placeholders, and addItems swaps a
 * block of them for real entries. loadIfNeeded checks whether either end of the visible range is
 * still a placeholder and, if so, asks the listener for the page to fetch. Subclasses can shift
 * adapter positions to list indexes through offsetPosition.
 */
package com.fentazo.auctions.ui.widget.smartrecyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

import java.util.ArrayList;
import java.util.List;

public abstract class SmartPaginationRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * Full-length list in adapter order; placeholders fill every slot not yet loaded.
     */
    protected List<AuctionLotSummaryEntry> mItems;
    private int mTotalItems;
    /**
     * Page size shared by page numbering and load requests.
     */
    private int mItemsPerPage = 20;
    protected OnItemClickListener mOnItemClickListener;
    protected SmartAdapterPaginationListener mSmartAdapterPaginationListener;
    /**
     * Stored for subclasses; the helper sets it to the same position it tracks.
     */
    protected int mLivePosition;

    /**
     * Maps an adapter position to a list index; the base mapping is identity.
     */
    public int offsetPosition(int position) {
        return position;
    }

    public void loadIfNeeded(LinearLayoutManager layoutManager) {
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        boolean isFirstIndexLoaded = true;
        boolean isLastIndexLoaded = true;
        int page;
        int indexToStartLoad;
        int pageSize = mItemsPerPage;

        // Also skips the check when the layout manager returns -1 for no visible items.
        if (offsetPosition(firstVisiblePosition) >= 0
                && offsetPosition(lastVisiblePosition) < mItems.size()) {
            if (mItems.get(offsetPosition(firstVisiblePosition)).isFake())
                isFirstIndexLoaded = false;

            if (mItems.get(offsetPosition(lastVisiblePosition)).isFake())
                isLastIndexLoaded = false;

            if (!isFirstIndexLoaded || !isLastIndexLoaded) {
                if (mSmartAdapterPaginationListener != null) {
                    // The page comes from the first unloaded end: the first visible item if it is
                    // a placeholder, otherwise the last. Example: first 18 loaded and last 23 a
                    // placeholder give page 23 / 20 = 1.
                    page = offsetPosition(isFirstIndexLoaded ? lastVisiblePosition : firstVisiblePosition) / mItemsPerPage;
                    indexToStartLoad = offsetPosition(mItemsPerPage * page);

                    // Something can be loaded if we are on visible screen of the first page
                    if (firstVisiblePosition < indexToStartLoad + mItemsPerPage
                            && lastVisiblePosition > indexToStartLoad + mItemsPerPage) {
                        // We have to load two pages since we're on the middle of them
                        if(!isFirstIndexLoaded && !isLastIndexLoaded) {
                            // Both ends are placeholders and the range crosses the next page
                            // boundary, e.g. first 35 and last 42 give page 1, start 20 and
                            // boundary 40, so 40 items covering pages 1 and 2 are requested.
                            pageSize = mItemsPerPage * 2;
                        }
                    }

                    mSmartAdapterPaginationListener.onPageLoad(page, pageSize);
                }
            }
        }
    }

    public void setTotalItems(int totalItems) {
        mTotalItems = totalItems;
        if (mItems == null) {
            mItems = new ArrayList<>();
        }

        // Only appends placeholders past the current size; the list never shrinks and loaded
        // entries stay in place.
        for (int idx = 0; idx < totalItems; idx++) {
            if (idx >= mItems.size()) {
                mItems.add(new AuctionLotSummaryEntry(true));
            }
        }
    }

    public void addItems(List<AuctionLotSummaryEntry> data, int startAtPosition) {
        int itemIdx = 0;
        int startItem = startAtPosition;
        // One past the last index to fill; the block must fit inside the list, so setTotalItems
        // must have sized it first.
        int endItem = itemIdx + data.size() + startItem;

        // Start index to fill with the new items
        for(int idx = startItem; idx < endItem; idx++) {
            // Replace the fake item with the new item filled with data
            mItems.remove(idx);
            // Removing then inserting at the same index keeps the list length and every other
            // position unchanged.
            mItems.add(idx, data.get(itemIdx));
            itemIdx++;
        }

        // Refreshes everything, since the changed range is not reported separately.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener _listener) {
        mOnItemClickListener = _listener;
    }

    public void setSmartAdapterPaginationListener(SmartAdapterPaginationListener smartAdapterPaginationListener) {
        mSmartAdapterPaginationListener = smartAdapterPaginationListener;
    }

    public void setLivePosition(int livePosition) {
        mLivePosition = livePosition;
    }

    public interface SmartAdapterPaginationListener {
        public void onPageLoad(int pageNumber, int pageSize);
    }

    public interface OnItemClickListener {
        void onItemClick(AuctionLotSummaryEntry selectedEvent);
    }
}
