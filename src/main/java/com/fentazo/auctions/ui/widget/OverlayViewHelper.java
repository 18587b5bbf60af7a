/*
 * Maps an auction lot's state onto an OverlayView label. stateBasedOverlay resets the overlay,
 * picks a state from the entry's flags, and calls the matching public method. Each of those
 * methods delegates to one of three setData variants, which write the text, background, band
 * colour, text colour, typeface and centring. The public state methods can also be called directly
 * to force a particular label regardless of the entry.
 */
package com.fentazo.auctions.ui.widget;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;
import com.fentazo.auctions.util.CurrencyUtils;

public class OverlayViewHelper {
    /**
     * Mode values for stateBasedOverlay; any value other than ALL_LOST_MODE or ALL_WON_MODE
     * behaves like NORMAL_MODE.
     */
    public static final int NORMAL_MODE = -1;
    public static final int ALL_LOST_MODE = 1;
    public static final int ALL_WON_MODE = 2;

    public static void stateBasedOverlay(AuctionLotSummaryEntry entry, OverlayView overlayView, ImageView imageView) {
        stateBasedOverlay(entry, overlayView, imageView, NORMAL_MODE);
    }

    public static void stateBasedOverlay(AuctionLotSummaryEntry entry, OverlayView overlayView, ImageView imageView, int mode) {

        // Clears earlier styling first, so a recycled overlay does not keep a previous lot's
        // label. If no branch below matches, the overlay stays blank on a transparent background.
        overlayView.clearState();
        // in the all-lost mode only the lost state is shown
        if (mode == ALL_LOST_MODE) {
            lost(overlayView, imageView);
        } else {
            if (mode == ALL_WON_MODE) {
                // The won label is written first, and any state matched by the chain below then
                // overwrites its text and colours, because every setData call replaces them.
                won(overlayView, imageView);
            }

            // Checks run in priority order and only the first match applies. For example, a lot
            // that is both passed and sold shows passed (or ended, for a timed auction), not sold.
            if (entry.isPassed()) {
                if (entry.isTimedAuction()) {
                    ended(overlayView, imageView);
                } else {
                    passed(overlayView, imageView);
                }
            } else if (entry.isBiddingOpen()) {
                now(overlayView, imageView);
            } else if (entry.isSold()) {
                sold(overlayView, imageView);
            } else if (entry.isWon()) {
                won(overlayView, imageView);
            } else if (entry.isLost()) {
                lost(overlayView, imageView);
            } else if (entry.isUserWinning()) {
                winning(overlayView, imageView);
            } else if (entry.isUserOutbid()) {
                outbid(overlayView, imageView);
            } else if (entry.getAuction().isTimedAuction() && entry.getTimedAuctionBid() != null) {
                price(overlayView, imageView, entry);
            } else if (entry.getBidEntry() != null) {
                bidding(overlayView, imageView);
            }
        }
    }

    public static void passed(OverlayView overlayView, ImageView imageView) {
        setData(overlayView, R.string.overlayhelper_passed, R.color.overlay_sold, R.color.black, Typeface.NORMAL, false);
        setRotated(overlayView);
    }

    public static void ended(OverlayView overlayView, ImageView imageView) {
        // Uses the short setData, which sets a background and a grey band but leaves text colour,
        // typeface and centring as clearState left them.
        setData(overlayView, R.string.overlayhelper_ended, R.color.transparent);
        setRotated(overlayView);
    }

    public static void sold(OverlayView overlayView, ImageView imageView) {
        setData(overlayView, R.string.overlayhelper_sold, R.color.overlay_sold, R.color.black, Typeface.NORMAL, false);
        setRotated(overlayView);
    }

    public static void now(OverlayView overlayView, ImageView imageView) {
        setData(overlayView, R.string.overlayhelper_now, R.color.overlay_now, R.color.white, Typeface.BOLD, true);
        // Replaces the text colour just set from R.color.white with the platform's white resource.
        setTextColor(overlayView, android.R.color.white);
    }

    public static void now(OverlayView overlayView, ImageView imageView, boolean centered) {
        int typeface;
        typeface = Typeface.BOLD;
        setData(overlayView, R.string.overlayhelper_now_biddingroom, R.color.overlay_now, R.color.white, typeface, centered);
        setTextColor(overlayView, android.R.color.white);
    }

    public static void now(OverlayView overlayView, ImageView imageView, boolean centered, String text) {
        int typeface;
        typeface = Typeface.BOLD;
        setData(overlayView, R.string.overlayhelper_now_biddingroom, R.color.overlay_now, R.color.white, typeface, centered);
        // The resource text written by setData is replaced by the caller's text, while the rest of
        // the styling from setData stays.
        overlayView.setText(text);
        setTextColor(overlayView, android.R.color.white);
    }

    public static void won(OverlayView overlayView, ImageView imageView) {
        setData(overlayView, R.string.overlayhelper_won, R.color.overlay_won, R.color.white, Typeface.NORMAL, false);
    }

    public static void lost(OverlayView overlayView, ImageView imageView) {
        setData(overlayView, R.string.overlayhelper_lost, R.color.overlay_lost, R.color.white, Typeface.NORMAL, false);
    }

    public static void bid(OverlayView overlayView, ImageView imageView) {
        setData(overlayView, R.string.overlayhelper_bid, R.color.overlay_bid, R.color.white, Typeface.NORMAL, false);
    }

    public static void winning(OverlayView overlayView, ImageView imageView) {
        setData(overlayView, R.string.overlayhelper_winning, R.color.overlay_won, R.color.white, Typeface.NORMAL, false);
    }

    public static void outbid(OverlayView overlayView, ImageView imageView) {
        setData(overlayView, R.string.overlayhelper_outbid, R.color.overlay_lost, R.color.white, Typeface.NORMAL, false);
    }

    public static void price(OverlayView overlayView, ImageView imageView, AuctionLotSummaryEntry entry) {
        TimedAuctionBidEntry bidEntry = entry.getTimedAuctionBid();
        // The amount is turned into a string and paired with the entry's currency code;
        // CurrencyUtils then formats that pair into the label text.
        CurrencyValue value = new CurrencyValue(String.valueOf(bidEntry.getAmount()), entry.getCurrencyCode());
        String bid = CurrencyUtils.getSimpleCurrencyString(value);
        setData(overlayView, bid, R.color.overlay_bid, R.color.white, Typeface.NORMAL);
    }

    public static void bidding(OverlayView overlayView, ImageView imageView) {
        setData(overlayView, R.string.overlayhelper_bidding, R.color.overlay_bidding, R.color.white, Typeface.NORMAL, false);
    }
    
    private static void setRotated(OverlayView overlayView) {
        overlayView.rotateTextView();
    }

    private static void setData(OverlayView overlayView, int textResId, int backroundRes) {
        overlayView.setBackgroundColorResId(backroundRes);
        overlayView.setOverlayBarColorResId(R.color.grey_b2);
        overlayView.setTextResource(textResId);
    }

    private static void setData(OverlayView overlayView, String text, int overlayBarBgRes, int textColorResId, int textStyle) {
        // Always a bottom band on a transparent background; setCentered(false) undoes any centring
        // left by an earlier call.
        overlayView.setBackgroundColorResId(R.color.transparent);
        overlayView.setText(text);
        overlayView.setOverlayBarColorResId(overlayBarBgRes);
        overlayView.setTextColorResId(textColorResId);
        // A null typeface with a style makes TextView pick the default family in that style.
        overlayView.setTextTypeface(null, textStyle);
        overlayView.setCentered(false);
    }

    private static void setData(OverlayView overlayView, int textResId, int overlayBarBgRes, int textColorResId, int textStyle, boolean isCentered) {
        // The background is reset to transparent first, so that in the non-centred case only the
        // band shows. When centred, OverlayView draws no band, so the bar colour is applied to the
        // whole view instead.
        overlayView.setBackgroundColorResId(R.color.transparent);
        if (isCentered) {
            overlayView.setBackgroundColorResId(overlayBarBgRes);
        }
        overlayView.setTextResource(textResId);
        overlayView.setOverlayBarColorResId(overlayBarBgRes);
        overlayView.setTextColorResId(textColorResId);
        overlayView.setTextTypeface(null, textStyle);
        overlayView.setCentered(isCentered);
    }

    private static void setTextColor(OverlayView overlayView, int textColorResId) {
        overlayView.setTextColorResId(textColorResId);
    }

    private static void blackAndWhite(Drawable drawable) {
        if (drawable != null) {
            ColorMatrix matrixA = new ColorMatrix();
            // making image B&W
            matrixA.setSaturation(0);
            ColorMatrixColorFilter matrixAFilter = new ColorMatrixColorFilter(matrixA);
            drawable.setColorFilter(matrixAFilter);
        }
    }
}
