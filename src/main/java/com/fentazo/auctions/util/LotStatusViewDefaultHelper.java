/*
 * Gives the status text for lots in auctions that are not timed, filling in the two states that
 * LotStatusViewHelper leaves abstract.
 */
package com.fentazo.auctions.util;

import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;

public class LotStatusViewDefaultHelper extends LotStatusViewHelper {

    public LotStatusViewDefaultHelper(boolean isLotDetails) {
        super(isLotDetails);
    }
    public LotStatusViewDefaultHelper() {
        super();
    }

    @Override
    public void active(
            AuctionSummaryEntry auctionLotSummaryEntry,
            AuctionLotSummaryEntry entry,
            TextView lblEstimate,
            TextView lblBid,
            ImageView imgStatus
    ) {
        BidEntry bidEntry = entry.getBidEntry();

        // The user's absentee bid is shown only in list rows, not in lot details, and only when a
        // bid exists. Otherwise the estimate view stays visible.
        if(bidEntry != null && !mIsLotDetails) {
            setBidViewVisible(lblEstimate, lblBid, true);
            lblBid.setText(mContext.getString(R.string.bid_lots_your_bid, CurrencyUtils.getSimpleCurrencyString(bidEntry.getAbsenteeBidCurrencyValue())));
            lblBid.setTextColor(mContext.getResources().getColor(R.color.overlay_bidding));
        } else {
            setBidViewVisible(lblEstimate, lblBid, false);
        }
    }

    @Override
    public void passed(
            AuctionSummaryEntry auctionLotSummaryEntry,
            AuctionLotSummaryEntry entry,
            TextView lblEstimate,
            TextView lblBid,
            ImageView imgStatus
    ) {
        // A passed lot always swaps the estimate for the bid view and shows the passed text in
        // black.
        setBidViewVisible(lblEstimate, lblBid, true);

        lblBid.setTextColor(mContext.getResources().getColor(R.color.black));
        lblBid.setText(mContext.getString(R.string.lot_review_passed));
    }
}
