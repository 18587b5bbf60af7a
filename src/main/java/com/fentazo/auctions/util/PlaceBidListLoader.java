package com.fentazo.auctions.util;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidTableEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.svc.node.TenantEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the bid amount choices for one lot. An empty list is the result when there is no lot, no
 * user profile or no bid table.
 */
public class PlaceBidListLoader extends AsyncTaskLoader<List<String>> {
    private List<String> mData;

    private UserController mUserController;
    private AuctionLotSummaryEntry mAuctionLotSummaryEntry;
    private String mAbsenteeBid;
    private String mBaseBid;

    public PlaceBidListLoader(Context context, UserController userController, AuctionLotSummaryEntry auctionLotSummaryEntry, String absenteeBid, String baseBid) {
        super(context);
        mUserController = userController;
        mAuctionLotSummaryEntry = auctionLotSummaryEntry;
        mAbsenteeBid = absenteeBid;
        mBaseBid = baseBid;
    }

    /**
     * With no lot set, every load returns an empty list.
     */
    public PlaceBidListLoader(Context context) {
        super(context);
    }

    /**
     * deliver the results to the registered listener.
     */
    @Override
    public void deliverResult(List<String> data) {
        // A result arriving after reset is dropped and not cached.
        if (isReset()) {
            //An async query came in while the loader is stopped
            return;
        }
        mData = data;
        super.deliverResult(data);
    }

    /**
     * Start an asynchronous load of the data. When the result is ready the callbacks
     * will be called on the UI thread. If a previous load has been completed and is still
     * valid the result may be passed to the callbacks immediately.
     * Must be called from the UI thread.
     */
    @Override
    protected void onStartLoading() {
        // A cached list is shown at once. A new load runs only if the content changed or nothing
        // is cached yet.
        if (mData != null) {
            deliverResult(mData);
        }
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }


    /**
     * Attempt to complete an asynchronous load of the data.
     * <p/>
     * This method is called on a worker thread after {@link #onStartLoading()}
     * but before {@link #deliverResult(Object)}.
     */
    @Override
    public List<String> loadInBackground() {
        List<String> result;
        if (mAuctionLotSummaryEntry == null) {
            result = new ArrayList<>();
        } else {
            CustomerDetailRecord customerDetailRecord = mUserController.getUserProfile();
            if (customerDetailRecord == null) {
                result = new ArrayList<>();
            } else {
                TenantEntry tenantEntry = customerDetailRecord.getTenant();
                // The auction's own bid table wins over the tenant's. The tenant table is used
                // only when the auction has none.
                BidTableEntry[] auctionBidTableEntryArray = mAuctionLotSummaryEntry.getAuction().getBidTable();
                BidTableEntry[] bidTableEntryArray = auctionBidTableEntryArray != null ? auctionBidTableEntryArray : tenantEntry.getBidTable();
                if (bidTableEntryArray == null) {
                    result = new ArrayList<>();
                } else {
                    // Live auctions count up from the absentee bid, other auctions from the base
                    // bid.
                    String baseBid = mAuctionLotSummaryEntry.getAuction().isLiveAuction()
                            ? mAbsenteeBid
                            : mBaseBid;
                    CurrencyValue startingPrice = mAuctionLotSummaryEntry.getStartingPrice();
                    // Lower bids are possible only in live auctions, and only when the build rules
                    // allow them.
                    boolean allowLowerBid = mAuctionLotSummaryEntry.getAuction().isLiveAuction()
                            && DefaultBuildRules.getInstance().isAllowingLowerBids();

                    result = BidTableEntryParserUtil.parseBidTableEntryArray(baseBid, startingPrice, bidTableEntryArray, allowLowerBid);
                }
            }
        }
        return result;
    }

    /**
     * A load that had already finished when it was cancelled comes here as well: the manager is told of the
     * cancellation then, so that a loader restarted meanwhile starts.
     */
    @Override
    public void onCanceled(List<String> data) {
        deliverCancellation();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Cancels any running load and clears the cache, so the next start loads again.
        super.onReset();
        onStopLoading();
        mData = null;
    }
}
