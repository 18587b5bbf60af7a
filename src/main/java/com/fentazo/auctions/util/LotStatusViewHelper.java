/*
 * Sets the status text, color and icon views of a lot for its state. instantiate picks the timed
 * or default subclass from the auction. stateBasedStatusText stores the context, resets the views,
 * then sends control to exactly one state method chosen by the lot's flags. The shared states are
 * written here, and subclasses supply active and passed.
 */
package com.fentazo.auctions.util;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;

/**
 * The purpose of this helper is to enumerate the UI behavior
 * for the different auction formats.
 */
public abstract class LotStatusViewHelper {

    /**
     * Assigned on every stateBasedStatusText call. The state methods read it, so they work only
     * when called through, or after, that method.
     */
    protected Context mContext;
    protected boolean mIsLotDetails;

    protected LotStatusViewHelper(boolean lotDetails) {
        mIsLotDetails = lotDetails;
    }

    protected LotStatusViewHelper() {
        mIsLotDetails = false;
    }

    /**
     * Timed auctions get the timed helper, and every other auction gets the default helper.
     * lotDetails selects the detail-screen strings over the list strings.
     */
    public static LotStatusViewHelper instantiate(AuctionSummaryEntry auction, boolean lotDetails) {
        return auction.isTimedAuction() ? new LotStatusViewTimedAuctionHelper(lotDetails) : new LotStatusViewDefaultHelper(lotDetails);
    }

    public static LotStatusViewHelper instantiate(AuctionSummaryEntry auction) {
        return auction.isTimedAuction() ? new LotStatusViewTimedAuctionHelper() : new LotStatusViewDefaultHelper();
    }

    public void stateBasedStatusText(
            Context context,
            AuctionSummaryEntry auctionLotSummaryEntry,
            AuctionLotSummaryEntry entry,
            TextView lblBid,
            ImageView imgStatus
    ) {
        // With no estimate view, setBidViewVisible does nothing, and only lblBid and imgStatus are
        // updated.
        stateBasedStatusText(context, auctionLotSummaryEntry, entry, null, lblBid, imgStatus);
    }

    public void stateBasedStatusText(
            Context context,
            AuctionSummaryEntry auctionLotSummaryEntry,
            AuctionLotSummaryEntry entry,
            TextView lblEstimate,
            TextView lblBid,
            ImageView imgStatus
    ) {
        mContext = context;
        // Resetting first keeps colors, visibility and icons from an earlier call on the same
        // views from carrying over.
        resetViewState(lblEstimate, lblBid, imgStatus);

        // The first matching flag wins. For example, a lot flagged both sold and won shows the
        // sold text. If no flag matches, only the reset state remains.
        if (entry.isBiddingOpen()) {
            now(auctionLotSummaryEntry, entry, lblEstimate, lblBid, imgStatus);
        } else if (entry.isSold()) {
            sold(auctionLotSummaryEntry, entry, lblEstimate, lblBid, imgStatus);
        } else if (entry.isWon()) {
            won(auctionLotSummaryEntry, entry, lblEstimate, lblBid, imgStatus);
        } else if(entry.isLost()) {
            lost(auctionLotSummaryEntry, entry, lblEstimate, lblBid, imgStatus);
        } else if (entry.isActive()) {
            active(auctionLotSummaryEntry, entry, lblEstimate, lblBid, imgStatus);
        } else if (entry.isPassed()) {
            passed(auctionLotSummaryEntry, entry, lblEstimate, lblBid, imgStatus);
        }
    }

    protected void setBidViewVisible(TextView lblEstimate, TextView lblBid, boolean flag) {
        // shows either the estimate or the bid text view, only when both are present
        if (lblEstimate != null && lblBid != null) {
            // INVISIBLE rather than GONE keeps the hidden view's space, so the layout does not
            // shift when switching.
            lblEstimate.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
            lblBid.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void resetViewState(TextView lblEstimate, TextView lblBid, ImageView imgStatus) {
        // reset all styles
        setBidViewVisible(lblEstimate, lblBid, false /* hide bid view by default */);
        // lblBid must not be null here, while the estimate and status image may be.
        lblBid.setTextColor(mContext.getResources().getColor(R.color.theme_color));

        if (imgStatus != null) {
            // Resource 0 clears any status icon before hiding it.
            imgStatus.setImageResource(0);
            imgStatus.setVisibility(View.GONE);
        }
    }

    public void sold(AuctionSummaryEntry auctionLotSummaryEntry,
                     AuctionLotSummaryEntry entry,
                     TextView lblEstimate,
                     TextView lblBid,
                     ImageView imgStatus) {
        setBidViewVisible(lblEstimate, lblBid, true);
        lblBid.setTextColor(mContext.getResources().getColor(R.color.black));

        CurrencyValue soldPriceCurrencyValue = entry.getSoldPrice();
        // The currency value is preferred over the plain price string. When both are null, the
        // text set by earlier code is left unchanged.
        String soldPriceStr = entry.getSoldPriceValue();
        if(soldPriceCurrencyValue != null) {
            soldPriceStr = CurrencyUtils.getSimpleCurrencyString(soldPriceCurrencyValue);
        }
        if(soldPriceStr != null) {
            lblBid.setText(String.format(mContext.getString(R.string.lot_review_soldfor), soldPriceStr));
        }
    }

    public void lost(AuctionSummaryEntry auctionLotSummaryEntry,
                     AuctionLotSummaryEntry entry,
                     TextView lblEstimate,
                     TextView lblBid,
                     ImageView imgStatus) {
        setBidViewVisible(lblEstimate, lblBid, true);
        lblBid.setTextColor(mContext.getResources().getColor(R.color.black));

        // Stays empty when there is no sold price, which clears the bid text.
        String displayString = "";
        if (!mIsLotDetails) {
            if (entry.getSoldPrice() != null) {
                displayString = String.format(mContext.getString(R.string.lot_review_soldfor), CurrencyUtils.getSimpleCurrencyString(entry.getSoldPrice()));
            }
        } else {
            if (entry.getSoldPrice() != null) {
                displayString = String.format(mContext.getString(R.string.lot_review_details_soldfor), CurrencyUtils.getSimpleCurrencyString(entry.getSoldPrice()));
            }
        }

        // Parsed as HTML, so the sold-for strings can carry markup.
        lblBid.setText(Html.fromHtml(displayString));
    }
    public void won(AuctionSummaryEntry auctionLotSummaryEntry,
                     AuctionLotSummaryEntry entry,
                     TextView lblEstimate,
                     TextView lblBid,
                     ImageView imgStatus) {
        setBidViewVisible(lblEstimate, lblBid, true);
        lblBid.setTextColor(mContext.getResources().getColor(R.color.overlay_won));

        String displayString = "";
        if (!mIsLotDetails) {
            // List rows use the purchased-for string, and lot details use the detail purchase
            // string, both with the sold price.
            displayString = String.format(mContext.getString(R.string.lot_review_purchasedfor), CurrencyUtils.getSimpleCurrencyString(entry.getSoldPrice()));
        } else {
            displayString = String.format(mContext.getString(R.string.lot_review_details_purchased), CurrencyUtils.getSimpleCurrencyString(entry.getSoldPrice()));
        }
        lblBid.setText(Html.fromHtml(displayString));
    }

    public void now(AuctionSummaryEntry auctionLotSummaryEntry,
                    AuctionLotSummaryEntry entry,
                    TextView lblEstimate,
                    TextView lblBid,
                    ImageView imgStatus) {
        // no status text while bidding is open
    }

    abstract public void active(AuctionSummaryEntry auctionLotSummaryEntry,
                                AuctionLotSummaryEntry entry,
                                TextView lblEstimate,
                                TextView lblBid,
                                ImageView imgStatus);

    abstract public void passed(AuctionSummaryEntry auctionLotSummaryEntry,
                                AuctionLotSummaryEntry entry,
                                TextView lblEstimate,
                                TextView lblBid,
                                ImageView imgStatus);
}
