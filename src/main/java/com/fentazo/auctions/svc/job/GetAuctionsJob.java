/*
 * Fetches a list of auctions, by default from the upcoming-auctions URL, after appending an
 * is_registered filter. The results are posted as GetAuctionsResponseEvent. Exceptions become
 * GetAuctionsErrorEvent carrying the URL, with no retry.
 */
package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.event.GetAuctionsErrorEvent;
import com.fentazo.auctions.event.GetAuctionsResponseEvent;
import com.fentazo.auctions.svc.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.AuctionsApiURLs;
import com.fentazo.auctions.svc.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.UpcomingAuctionsResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class GetAuctionsJob extends BaseJob {

    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    private String mUrl;

    /**
     * Used when no URL is given: the job falls back to the upcoming-auctions URL.
     */
    public GetAuctionsJob() {
        super(new Params(Priority.UI).setGroupId("query-bid_auctions").requireNetwork());
        mUrl = AuctionsApiURLs.getUpcomingAuctionsURL();
    }

    public GetAuctionsJob(String url) {
        super(new Params(Priority.UI).setGroupId("query-bid_auctions").requireNetwork());
        mUrl = url;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        List<AuctionSummaryEntry> result = new ArrayList<AuctionSummaryEntry>();

        AuctionsApiUrlParamBuilder urlBuilder = new AuctionsApiUrlParamBuilder(mUrl);
        // IsRegistered.ALWAYS.toString() gives "always", so every request carries
        // is_registered=always without checking the user's state.
        String url = urlBuilder.addParameter("is_registered", GetAuctionsJob.IsRegistered.ALWAYS.toString()).build();

        UpcomingAuctionsResponse response = apiService.getAuctions(url, true);
        // A null result page leaves the list empty, so subscribers receive an empty list rather
        // than null.
        if (response.result_page != null) {
            result.addAll(response.result_page);
        }

        // The event carries mUrl, not the URL with the added parameter, so subscribers can match
        // it against the URL they requested.
        EventBus.getDefault().post(new GetAuctionsResponseEvent(result, response.query_info, mUrl));
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {

        EventBus.getDefault().post(new GetAuctionsErrorEvent(throwable, mUrl));
        return false;
    }


    /**
     * Values are sent as their lowercase names through toString; for example, SOMETIMES becomes
     * "sometimes".
     */
    public enum IsRegistered {
        ALWAYS, SOMETIMES, NEWER;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }
}
