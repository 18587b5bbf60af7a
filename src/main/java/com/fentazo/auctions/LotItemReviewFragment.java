/*
 * Abstract base for the lot detail screen. Static factories pack a detail URL, the lot summary and
 * upcoming or past flags into the argument bundle, then give it to a concrete fragment chosen at
 * runtime. createFragmentInstance looks up a branding subclass by name through reflection and
 * falls back to LotItemReviewFragmentDefaultImpl, so each factory returns whichever implementation
 * the build contains. The abstract methods list what a concrete screen must provide, and
 * ItemReviewCallbacks lists the events it reports to its host.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import com.fentazo.auctions.svc.node.AuctionLotDetailEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.LotImageRecord;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.LogUtil;

/**
 * Implements View.OnClickListener but declares no onClick, so each concrete subclass must supply
 * one.
 */
public abstract class LotItemReviewFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = LotItemReviewFragment.class.getSimpleName();

    /**
     * Most keys carry the TAG prefix, but ARG_AUCTION_LOT_SUMMARY_ENTRY, ARG_IS_PAST and
     * ARG_IS_RELOADING_BLOCKED are bare suffixes, so readers must use these constants rather than
     * rebuild the strings.
     */
    public static final String ARG_URL = TAG + ".url";
    public static final String ARG_LOT_ITEM = TAG + ".lotItem";
    public static final String ARG_LOT_ITEM_ID = TAG + ".lotItemID";
    public static final String ARG_AUCTION_LOT_SUMMARY_ENTRY = ".auctionLotSummaryEntry";
    public static final String ARG_IS_UPCOMING_ITEM = TAG + ".isUpcoming";
    public static final String ARG_IS_PAST = ".isPast";
    public static final String ARG_IS_RELOADING_BLOCKED = ".isReloadingBlocked";

    private CountDownTimer mCurrentCountdownTimer;

    /**
     * Create Instance of a lot details fragment by its detail url
     */
    public static LotItemReviewFragment createInstance(String url) {
        // The URL-only factory writes no summary, upcoming or past argument.
        LotItemReviewFragment fragment = createFragmentInstance();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static LotItemReviewFragment createInstance(AuctionLotSummaryEntry auctionLotSummary) {
        LotItemReviewFragment fragment = createFragmentInstance();

        Bundle bundle = new Bundle();

        // A null summary still yields a fragment; the bundle then holds only the null parcelable,
        // with no URL or upcoming flag.
        if (auctionLotSummary != null) {
            bundle.putString(ARG_URL, auctionLotSummary.getDetailUrl());

            AuctionSummaryEntry auctionSummaryEntry = auctionLotSummary.getAuction();
            if (auctionSummaryEntry != null) {
                // The upcoming flag is written only when the summary carries an auction, so
                // readers of the bundle need a default.
                bundle.putBoolean(ARG_IS_UPCOMING_ITEM, auctionSummaryEntry.isUpcoming());
            }
        }

        bundle.putParcelable(ARG_AUCTION_LOT_SUMMARY_ENTRY, auctionLotSummary);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static LotItemReviewFragment createInstance(AuctionLotSummaryEntry auctionLotSummary, boolean isPast) {
        LotItemReviewFragment fragment = createFragmentInstance();

        Bundle bundle = new Bundle();

        if (auctionLotSummary != null) {
            bundle.putString(ARG_URL, auctionLotSummary.getDetailUrl());
            // Unlike the one-argument summary factory, this one records isPast, but only for a
            // non-null summary.
            bundle.putBoolean(ARG_IS_PAST, isPast);

            AuctionSummaryEntry auctionSummaryEntry = auctionLotSummary.getAuction();
            if (auctionSummaryEntry != null) {
                bundle.putBoolean(ARG_IS_UPCOMING_ITEM, auctionSummaryEntry.isUpcoming());
            }
        }

        bundle.putParcelable(ARG_AUCTION_LOT_SUMMARY_ENTRY, auctionLotSummary);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the branding subclass when the named class exists and its no-argument constructor
     * can be used, otherwise the default implementation.
     */
    private static LotItemReviewFragment createFragmentInstance() {
        LotItemReviewFragment fragment = null;

        try {
            //Use reflection to get the class name for the Branding Flavor
            // (If it doesn't exist, the appropriate exception will be thrown)
            Class<?> fragmentClass =
                    Class.forName("com.fentazo.auctions.branding.LotItemReviewFragmentBrandImpl");
            //create an instance of said class
            fragment = (LotItemReviewFragment) fragmentClass.newInstance();
            //if we were successful, let's go!
            if (fragment != null) {
            	// The finally block still runs on this return, but it leaves the fragment
            	// unchanged because it is non-null.
            	return fragment;
            }
        } catch (ClassNotFoundException e) {
        } catch (java.lang.InstantiationException e) {
        } catch (IllegalAccessException e) {
        } finally {
        	// Reached with a null fragment after any of the three caught exceptions, so the
        	// default implementation is logged and created.
        	if (fragment == null) {
                LogUtil.LOGD(TAG, "Using standard product impl");
                fragment = new LotItemReviewFragmentDefaultImpl();
            }
        }

        return fragment;
    }

    public abstract void watchItem();
    public abstract void unwatchItem();
    public abstract boolean isLotItemWatched();
    public abstract void shareLotItem();
    public abstract void setItem(AuctionLotSummaryEntry auctionLotSummaryEntry);
    public abstract void setUrl(String url);
    public abstract void setTimeLeftText(String timeLeft);
    public abstract void refresh();
    public abstract void updateUI(AuctionLotDetailEntry entry);
    public abstract AuctionLotDetailEntry getItem();

    /**
     * Events a concrete fragment reports to its host: detail load success or failure, watch
     * errors, and image, description, group and bid clicks; onPlaceBidClick also says whether the
     * lot is past.
     */
    public interface ItemReviewCallbacks {
        public void onPlaceBidClick(AuctionLotDetailEntry auctionLotDetailEntry,
                                    boolean isPast);
        public void onShowGroupDetailsClick(AuctionLotDetailEntry auctionLotDetailEntry);
        public void onLotDetailResponse(AuctionLotDetailEntry entry);
        public void onItemThumbnailClick(LotImageRecord[] aryImages, ImageView imageView, int selectedImage);
        public void onDescriptionClick(View v, AuctionLotDetailEntry auctionLotDetailEntry);
        public void onLotDetailErrorResponse(Exception error);
        public void onWatchLotError(Exception error);
        public void onWatchArtistError(Exception error);
    }
}
