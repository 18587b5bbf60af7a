/*
 * Error event carrying a group id and an auction id. The cause is either given by the caller or
 * built from a fixed message.
 */
package com.fentazo.auctions.event;

public class DeleteGroupErrorEvent extends AbstractErrorEvent {

    private String mGroupId;
    private String mAuctionId;

    public DeleteGroupErrorEvent(Throwable throwable, String groupId, String auctionId) {
        super(throwable);
        this.mGroupId = groupId;
        this.mAuctionId = auctionId;
    }

    /**
     * Used when there is no exception to pass, so getError still returns a non-null Throwable.
     */
    public DeleteGroupErrorEvent(String groupId, String auctionId) {
        super(new Throwable("delete group error"));
        this.mGroupId = groupId;
        this.mAuctionId = auctionId;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getAuctionId() {
        return mAuctionId;
    }
}
