/*
 * Serves as the abstract base of the bid list screen. Static factories put the auction into the
 * arguments, either as a parcelable summary or as an id, with an optional mode or upcoming flag.
 * createFragmentInstance then picks the concrete class by reflection. Subclasses implement
 * selection handling, and the host implements Callbacks for clicks. The page-loading hooks return
 * null or do nothing here.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.util.BasePageLoadingFragment;
import com.fentazo.auctions.util.LogUtil;

public abstract class BidListFragment  extends BasePageLoadingFragment {
    /**
     * Constant screen name for this list.
     */
    public static final String SCREEN_NAME = "UserBidListScreen";

	private static final String TAG = "com.fentazo.auctions.BidListFragment";
	
	/**
	 * The auction arrives under either KEY_AUCTION as a parcelable or KEY_AUCTION_ID as a string.
	 * No factory sets both, so readers must handle each.
	 */
	public static final String KEY_AUCTION = "auction";
	public static final String KEY_AUCTION_ID = "key_auction_id";
	public static final String KEY_MODE = "mode";
	/**
	 * These are the values stored under KEY_MODE. The factories that take a mode never set
	 * KEY_UPCOMING, and the reverse also holds.
	 */
	public static final int MODE_WON_ONLY = 1;
	public static final int MODE_LOST_ONLY = 2;

	public static final String KEY_UPCOMING = "isUpcoming";

	/**
	 * Implemented by the host to handle clicks on lots, bids, groups, auction details and the
	 * upcoming-auctions entry.
	 */
	public interface Callbacks {
		public void onBidListItemClick(int selectionIndex, AuctionLotSummaryEntry auctionLotSummaryEntry);
		public void onPlaceBidItemClick(int selectionIndex, AuctionLotSummaryEntry auctionLotSummaryEntry);
		public void onUpcomingAuctionsClick();
		public void onAuctionDetailsClick(AuctionSummaryEntry auction);
		public void onGroupClick(GroupEntry group, AuctionLotSummaryEntry auctionLotSummaryEntry);
	}

    /**
     * Every factory builds its instance through createFragmentInstance, so all of them return the
     * same concrete class.
     */
    public static BidListFragment newInstance(AuctionSummaryEntry auction){
        BidListFragment fragment = createFragmentInstance();
        Bundle args = new Bundle();
        args.putParcelable(KEY_AUCTION, auction);
        fragment.setArguments(args);
        return fragment;
    }

	public static BidListFragment newInstance(String auctionId) {
        BidListFragment fragment = createFragmentInstance();
		Bundle args = new Bundle();
		args.putString(KEY_AUCTION_ID, auctionId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Overload resolution picks this version for an int argument: newInstance("42", MODE_WON_ONLY)
	 * stores mode 1.
	 */
	public static BidListFragment newInstance(String auctionId, int mode) {
        BidListFragment fragment = createFragmentInstance();
		Bundle args = new Bundle();
		args.putString(KEY_AUCTION_ID, auctionId);
		args.putInt(KEY_MODE, mode);
		fragment.setArguments(args);
		return fragment;
	}

	public static BidListFragment newInstance(AuctionSummaryEntry auctionSummaryEntry, int mode) {
        BidListFragment fragment = createFragmentInstance();
		Bundle args = new Bundle();
		args.putParcelable(KEY_AUCTION, auctionSummaryEntry);
		args.putInt(KEY_MODE, mode);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * A boolean argument selects this version instead: newInstance("42", true) stores
	 * isUpcoming=true and no mode.
	 */
	public static BidListFragment newInstance(String auctionId, boolean mIsUpcoming) {
        BidListFragment fragment = createFragmentInstance();
		Bundle args = new Bundle();
		args.putString(KEY_AUCTION_ID, auctionId);
		args.putBoolean(KEY_UPCOMING, mIsUpcoming);
		fragment.setArguments(args);
		return fragment;
	}

	public static BidListFragment newInstance(AuctionSummaryEntry auctionSummaryEntry, boolean mIsUpcoming) {
        BidListFragment fragment = createFragmentInstance();
		Bundle args = new Bundle();
		args.putParcelable(KEY_AUCTION, auctionSummaryEntry);
		args.putBoolean(KEY_UPCOMING, mIsUpcoming);
		fragment.setArguments(args);
		return fragment;
	}

    // Prefers a brand-specific implementation when one is bundled, otherwise falls back to the default one.
    private static BidListFragment createFragmentInstance(){
        // Tells the finally block whether reflection produced an instance.
        boolean found = false;
        BidListFragment fragment = null;
        try {
            // Loading needs the class to be present, and newInstance needs a no-argument
            // constructor that can be called.
            Class<?> clz = Class.forName("com.fentazo.auctions.branding.BidListFragmentBrandImpl");
            fragment = (BidListFragment)clz.newInstance();
            if (fragment != null){
                found = true;
                // The finally block still runs after this return, but because found is true it
                // leaves the result alone.
                return fragment;
            }
        } catch (ClassNotFoundException e) {
        } catch (java.lang.InstantiationException e) {
        } catch (IllegalAccessException e) {
        } finally {
            // If the class is missing, not instantiable or not accessible, the exception is
            // swallowed, found stays false, and the default implementation is returned.
            if (!found) {
                LogUtil.LOGD(TAG, "Using standard bid list impl");
                fragment = new BidListFragmentDefaultImpl();
            }
        }

        return fragment;
    }


    /**
     * Concrete subclasses decide how a list position is marked as selected.
     */
    public abstract void setSelectedItem(int position);

	/**
	 * Replaces the lot shown at the given position and updates its selection.
	 */
	public abstract void updateSelectedItem(int position, AuctionLotSummaryEntry lot);

    /**
     * At this level no list view, adapter or base URL is provided, and sendRequest ignores its
     * uri.
     */
    @Override
    public AbsListView initAbsListView() {
        return null;
    }

    @Override
    public BaseAdapter prepareListAdapter() {
        return null;
    }

    @Override
    public String prepareBaseUrl() {
        return null;
    }

    @Override
    public void sendRequest(String uri) {

    }
}
