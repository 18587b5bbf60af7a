/*
 * Queries a page of auction lots from a URL and attaches the user's bids to each lot when the user
 * is registered. The page is posted with its query info as LotQueryResponseEvent. Exceptions
 * thrown from onRun are logged and posted as LotQueryErrorEvent with the URL, with no retry.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.event.LotQueryErrorEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionLotsResponse;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.Iterator;

public class GetAuctionLotsJob extends BaseJob {

    private final static String TAG = GetAuctionLotsJob.class.getSimpleName();

    private static final boolean DEBUG_PERF = false;

    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    transient UserController userController = BaseApplication.getAppInstance().getUserController();
    private String mUrl;
    /**
     * Passed straight to the API call, so its effect is decided by the service adapter.
     */
    private boolean mUseSession;

    public GetAuctionLotsJob(String url, boolean useSession) {
        super(new Params(Priority.UI).setGroupId("query-auction-lots").requireNetwork());
        mUrl = url;
        mUseSession = useSession;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        AuctionLotsResponse response = apiService.getAuctionLots(mUrl, mUseSession);
        Collection<AuctionLotSummaryEntry> lots = response.result_page;

        //Augment with the user's bids
        boolean isUserRegistered = AuthController.getInstance().isRegistered();
        // The bid lookup makes one call per lot and only for registered users; unregistered users
        // get the lots exactly as returned.
        if (isUserRegistered) {
            for (Iterator<AuctionLotSummaryEntry> lotEntryIterator = lots.iterator(); lotEntryIterator.hasNext(); ) {
                AuctionLotSummaryEntry lotEntry = lotEntryIterator.next();

                String auctionId = lotEntry.getAuction().getId();

                BidEntry bidEntry = userController.getBidForLotId(auctionId, lotEntry.getId());
                // A null lookup leaves any bid already on the entry in place rather than clearing
                // it.
                if (bidEntry != null) {
                    lotEntry.setBidEntry(bidEntry);
                }
            }
        }

        // The collection posted is the response's own page, changed in place by the loop above.
        EventBus.getDefault().post(new LotQueryResponseEvent(mUrl, lots, response.query_info));
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Error querying lots");
        EventBus.getDefault().post(new LotQueryErrorEvent(throwable, mUrl));
        return false;
    }
}
