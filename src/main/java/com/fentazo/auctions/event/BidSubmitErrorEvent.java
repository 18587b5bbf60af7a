package com.fentazo.auctions.event;

public class BidSubmitErrorEvent extends AbstractErrorEvent {

    private String mId;

    public BidSubmitErrorEvent(String id, Throwable throwable) {
        super(throwable);
        mId = id;
    }

    /**
     * @return the lot id of the bid, may be null
     */
    public String getId() {
        return mId;
    }
}
