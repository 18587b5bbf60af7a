/*
 * Holds an auction id and a group id. The constructor takes the auction id first, while
 * DeleteGroupErrorEvent takes the group id first.
 */
package com.fentazo.auctions.event;

public class DeleteGroupResponseEvent {

    private String mAuctionId;
    private String mGroupId;

    public DeleteGroupResponseEvent(String auctionId, String groupId) {
        this.mAuctionId = auctionId;
        this.mGroupId = groupId;
    }

    public String getAuctionId() {
        return mAuctionId;
    }

    public void setAuctionId(String auctionId) {
        this.mAuctionId = auctionId;
    }


    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        this.mGroupId = groupId;
    }

}
