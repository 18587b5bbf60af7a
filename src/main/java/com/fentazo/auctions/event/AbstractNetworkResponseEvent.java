package com.fentazo.auctions.event;

/**
 * This is a base class for all of the responses which need to know which
 * call they were associated with.
 */
public class AbstractNetworkResponseEvent {
    /**
     * Lets subscribers match a response to the request they issued by comparing urls.
     */
    private String mRequestUrl;
    
    /**
     * The request url.
     * 
     * @param requestUrl
     */
    public AbstractNetworkResponseEvent(String requestUrl) {
        mRequestUrl = requestUrl;
    }
    
    /**
     * Returns the full request URL string.
     * 
     * @return
     */
    public String getRequestUrl() {
        return mRequestUrl;
    }
}
