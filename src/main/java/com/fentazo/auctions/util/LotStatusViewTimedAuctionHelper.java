/*
 * Gives the status text for lots in timed auctions. active picks a label from the user's standing
 * on the lot, then an amount from the current timed bid, the user's own bid, or the starting
 * price. passed shows an ended message in black.
 */
package com.fentazo.auctions.util;

import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;

public class LotStatusViewTimedAuctionHelper extends LotStatusViewHelper {

    protected LotStatusViewTimedAuctionHelper(boolean lotDetails) {
        super(lotDetails);
    }
    protected LotStatusViewTimedAuctionHelper() {
        super();
    }

    @Override
    public void active(
            AuctionSummaryEntry auction,
            AuctionLotSummaryEntry auctionLotSummaryEntry,
            TextView lblEstimate,
            TextView lblBid,
            ImageView imgStatus
    ) {
        setBidViewVisible(lblEstimate, lblBid, true);

        TimedAuctionBidEntry timedAuctionBidEntry = auctionLotSummaryEntry.getTimedAuctionBid();
        String flagText = null;
        String amountText = null;

        BidEntry bidEntry = auctionLotSummaryEntry.getBidEntry();

        // Label priority: user winning, then outbid or any timed bid present, then the user's own
        // bid, then the minimum-bid label.
        if (auctionLotSummaryEntry.isUserWinning()) {
            flagText = !mIsLotDetails ? mContext.getString(R.string.lot_list_winning_bid) : mContext.getString(R.string.lot_review_winning_bid);
            lblBid.setTextColor(mContext.getResources().getColor(R.color.overlay_bidding));
        } else if (auctionLotSummaryEntry.isUserOutbid() || timedAuctionBidEntry != null) {
            flagText = mContext.getString(R.string.lot_review_current_bid);
        } else if (bidEntry != null) {
            lblBid.setTextColor(mContext.getResources().getColor(R.color.theme_color));
            flagText = "You bid";
        } else {
            lblBid.setTextColor(mContext.getResources().getColor(R.color.black));
            flagText = mContext.getString(R.string.lot_review_minimumbid);
        }

        // Amount priority: the current timed bid, then the user's own bid (list rows only), then
        // the starting price. If none applies, lblBid keeps the text it had before.
        if (timedAuctionBidEntry != null) {
            // The timed bid amount is turned into a string and paired with the lot's currency
            // code.
            CurrencyValue bidCV = new CurrencyValue(String.valueOf(timedAuctionBidEntry.getAmount()), auctionLotSummaryEntry.getCurrencyCode());

            if (auctionLotSummaryEntry.isUserWinning() && !mIsLotDetails) {
                BidEntry currentBid = BaseApplication.getAppInstance()
                        .getUserController().getBidEntryFromRegistrationEntries(auctionLotSummaryEntry);
                CurrencyValue maxBidCV = new CurrencyValue(String.valueOf(currentBid.getAbsenteeBid()), auctionLotSummaryEntry.getCurrencyCode());
                // Here the winning label is used as the format itself, filled with the current
                // timed bid and the user's maximum absentee bid taken from their registration
                // entries.
                amountText = String.format(flagText, CurrencyUtils.getSimpleCurrencyString(bidCV), CurrencyUtils.getSimpleCurrencyString(maxBidCV));
            } else {
                // Otherwise the label and the formatted amount are joined by a single space.
                amountText = String.format("%s %s", flagText, CurrencyUtils.getSimpleCurrencyString(bidCV));
            }

            lblBid.setText(amountText);
        } else if (bidEntry != null && !mIsLotDetails) {
            amountText = String.format("%s %s", flagText, CurrencyUtils.getSimpleCurrencyString(bidEntry.getAbsenteeBidCurrencyValue()));
            lblBid.setText(amountText);
        } else if (auctionLotSummaryEntry.getStartingPrice() != null) {
            amountText = String.format("%s %s", flagText, CurrencyUtils.getSimpleCurrencyString(auctionLotSummaryEntry.getStartingPrice()));
            lblBid.setText(amountText);
        }
    }

    @Override
    public void passed(
            AuctionSummaryEntry auction,
            AuctionLotSummaryEntry entry,
            TextView lblEstimate,
            TextView lblBid,
            ImageView imgStatus
    ) {
        setBidViewVisible(lblEstimate, lblBid, true);

        lblBid.setTextColor(mContext.getResources().getColor(R.color.black));
        // The ended text replaces the estimate for every passed timed lot.
        lblBid.setText(mContext.getString(R.string.lot_review_ended));
    }
}
