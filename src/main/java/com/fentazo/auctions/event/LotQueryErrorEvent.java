package com.fentazo.auctions.event;

/**
 * Failure counterpart to LotQueryResponseEvent; both are keyed by the request url.
 */
public class LotQueryErrorEvent extends AbstractErrorEvent {

    /**
     * The url of the request that failed.
     */
    private String mUrl;
    
    /**
     * Default constructor with the url of the failed request.
     * 
     * @param url the url of the request that failed.
     */
    public LotQueryErrorEvent(Throwable throwable, String url) {
        super(throwable);
        mUrl = url;
    }

    /**
     * Returns the url of the request that failed.
     * 
     * @return
     */
    public String getUrl() {
        return mUrl;
    }
}
