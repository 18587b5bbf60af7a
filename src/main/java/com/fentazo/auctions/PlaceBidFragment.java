package com.fentazo.auctions;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.TenantBuildRules;

public class PlaceBidFragment extends BaseFragment {
    private static final String TAG = "PlaceBidFragment";

    protected static final String AUCTION_ENTRY_KEY = "com.fentazo.auctions.AuctionSummaryEntry";
    protected static final String GROUP_ENTRY_KEY = "com.fentazo.auctions.GroupEntry";
    protected static final String PARCELABLES_KEY = "parcelables";

    /**
     * Index of the lot summary in the PARCELABLES_KEY array. The factories place it first.
     */
    protected static final int AUCTION_DETAIL_KEY = 0;
    /**
     * Index of the group in the same array. It must follow the order used in newInstance.
     */
    protected static final int GROUP_KEY = 1;

    protected AuctionLotSummaryEntry mAuctionLotSummaryEntry;
    protected GroupEntry mGroupEntry;

    protected Callbacks mCallbacks;
    protected TabletCallbacks mTabletCallbacks;

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    /**
     * Prefers the branding subclass. If it is absent or cannot be created, a tenant rule picks V2
     * or the classic default.
     */
    private static PlaceBidFragment createFragmentInstance() {
        PlaceBidFragment fragment = null;
        try {
            //Use reflection to get the class name for the Branding Flavor
            // (If it doesn't exist, the appropriate exception will be thrown)
            Class<?> fragmentClass =
                Class.forName("com.fentazo.auctions.branding" +
                                  ".PlaceBidFragmentBrandImpl");
            //create an instance of said class
            fragment = (PlaceBidFragment)fragmentClass.newInstance();
            //if we were successful, let's go!
            if (fragment != null) {
                // On success, finally sees a non-null fragment and does not replace it.
                return fragment;
            }
        } catch (ClassNotFoundException e) {
            //If the place bid fragment impl class is not found, use default
            //implementation instead
        } catch (java.lang.InstantiationException e) {
            //If the place bid fragment impl class can't be instantiated, use default
            //implementation instead
        } catch (IllegalAccessException e) {
            //If the place bid fragment impl class can't be accessed, use default
            //implementation instead
        } finally {
            // Only the three caught lookup or creation failures reach here with fragment still
            // null.
            if (fragment == null) {
                LogUtil.LOGD(TAG, "Using standard placebid fragment impl");
                if (TenantBuildRules.getInstance().usePlaceBidV2Fragment()) {
                    fragment = new PlaceBidV2FragmentDefaultImpl();
                } else {
                    fragment = new PlaceBidFragmentDefaultImpl();
                }
            }
        }
        return fragment;
    }

    /**
     * Factory routine to make a new instance of this fragment with required
     * arguments to get an auction
     * <p>
     * The argument list is as follows
     * <p>
     * GroupEntry: required
     * AuctionLotSummaryEntry: required
     *
     * @return PlaceBidFragment
     */
    public static PlaceBidFragment newInstance(
        GroupEntry group,
        AuctionLotSummaryEntry auctionLotDetailEntry) {
        final PlaceBidFragment fragment = createFragmentInstance();

        Bundle bundle = new Bundle();

        /* add parcelables as array */
        Parcelable[] parcelables = new Parcelable[] { auctionLotDetailEntry, group };
        // The order must match AUCTION_DETAIL_KEY and GROUP_KEY, because views index the array by
        // those constants.
        bundle.putParcelableArray(PARCELABLES_KEY, parcelables);

        fragment.setArguments(bundle);

        return fragment;
    }

    public void setGroupEntry(Parcelable groupEntry) {

    }

    /**
     * Factory routine to make a new instance of this fragment with required
     * arguments to get an auction
     * <p>
     * The argument list is as follows
     * <p>
     * AuctionSummaryEntry: required
     *
     * @return PlaceBidFragment
     */
    public static PlaceBidFragment newInstance(AuctionSummaryEntry auctionSummaryEntry) {
        final PlaceBidFragment fragment = createFragmentInstance();

        Bundle bundle = new Bundle();

        /* add parcelables as array */
        Parcelable[] parcelables = new Parcelable[] { null, null };
        bundle.putParcelableArray(PARCELABLES_KEY, parcelables);

        // The auction is passed under its own key because this overload has no lot summary.
        bundle.putParcelable(AUCTION_ENTRY_KEY, auctionSummaryEntry);

        fragment.setArguments(bundle);

        return fragment;
    }

    public interface Callbacks {

        public void onLoginToPlaceBid();

        public void onPlaceBidClick(String bidAmount);

        public void onUpdateBid(String bidAmount);

        public void onDeleteBid();

        public void onSelectButtonClick();

    }

    public interface TabletCallbacks {

        public void onDismiss(Fragment fragment);

        public void onCancel(Fragment placeBidFragment);

    }
}
