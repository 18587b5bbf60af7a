/*
 * Pairs a request url with an AuctionLotDetailEntry. The constructor sets both once, and they are
 * only read afterwards because there are no setters.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;

public class LotDetailsResponseEvent {

    private String mUrl;
    private AuctionLotDetailEntry mLotDetailEntry;

    public LotDetailsResponseEvent(String url, AuctionLotDetailEntry lotDetailEntry) {
        mUrl = url;
        mLotDetailEntry = lotDetailEntry;
    }


    public String getUrl() {
        return mUrl;
    }

    public AuctionLotDetailEntry getLotDetailEntry() {
        return mLotDetailEntry;
    }

}
