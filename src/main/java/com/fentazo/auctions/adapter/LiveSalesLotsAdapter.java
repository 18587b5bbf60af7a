/*
 * Builds the lot-list pages of a sale's tab pager: all lots, won lots, lost lots and, on tablets
 * only, watched lots. Each page is a LotQueryFragment whose query starts from the auction's lot
 * URL. All fragments are created once in the constructor and held in mItems, so getItem returns
 * the same instances and setMode can pass a new display mode to each. With a null auction nothing
 * is built and getCount returns 0.
 */
package com.fentazo.auctions.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.svc.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.BooleanQueryValue;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.StatusField;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

import java.util.ArrayList;
import java.util.List;

public class LiveSalesLotsAdapter extends FragmentPagerAdapter {

    private List<String> mTitles = new ArrayList<String>();
    private List<LotQueryFragment> mItems = new ArrayList<LotQueryFragment>();
    private AuctionSummaryEntry mAuction;
    private boolean mIsTablet;
    /**
     * Mode given to each fragment at creation. setMode does not change this field.
     */
    private int mMode;

    public LiveSalesLotsAdapter(final FragmentManager fm,
                                final AuctionSummaryEntry auction,
                                boolean isTablet,
                                final int mode
    ) {

        super(fm);

        mAuction = auction;
        mIsTablet = isTablet;
        mMode = mode;
        // fillFragmentItemList loops to getCount, which reads mAuction and mIsTablet, so both must
        // be set before this call.
        if (mAuction != null) {
            fillFragmentItemList();
        }
    }

    public LotQueryFragment getItem(int index) {

        return mItems.get(index);
    }

    public CharSequence getPageTitle(int position) {

        String result = "no title";

        if (position < mTitles.size()) {

            result = mTitles.get(position);
        }

        return result;
    }

    public List<String> getTitles() {

        return mTitles;
    }

    @Override
    public int getCount() {

        if (mAuction == null) {
            return 0;
        }
        // The watchlist page at index 3 exists only when isTablet is true.
        return mIsTablet ? 4 : 3; // 4 tabs on tablets, 3 on all other screens
    }

    /**
     * Updates the fragments that already exist in mItems, in page order.
     */
    public void setMode(int mode) {
        for(LotQueryFragment item : mItems) {
            item.setMode(mode);
        }
    }


        private void fillFragmentItemList() {
        // A tablet gets 4 fragments at indexes 0 to 3, other devices get 3, so mItems always
        // matches getCount and getItem stays in range.
        for(int i = 0; i < getCount(); i++) {
            mItems.add(generateLotQueryFragment(i));
        }
    }

    private LotQueryFragment generateLotQueryFragment(final int index) {
        LotQueryFragment result = null;
        int mode = mMode;

        AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(mAuction.getLotUrl());

        if (index == 0) {
            // The all-lots page uses the auction's lot URL as it stands, with no filter or
            // ordering added.
            result = LotQueryFragment.createInstance(mAuction.getLotUrl(), mode);
        }
        else if (index == 1) {
            // won lots
            builder.setWonOnly().orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC)
                    .orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);
            // Won lots only, ordered by lot number.
            result = LotQueryFragment.createInstance(builder.build(), mode, true);
        }
        else if (index == 2) {
            // lost lots
            builder.setLostOnly()
                    .setStatus(StatusField.SOLD)
                    .setStatus(StatusField.EXPIRED)
                    .setStatus(StatusField.RESERVE_NOT_MET)
                    .orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC)
                    .orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);
            // Lost lots with status sold, expired or reserve not met. This page alone passes a
            // fourth true argument.
            result = LotQueryFragment.createInstance(builder.build(), mode, true, true);
        }
        else if (index == 3) {
            // watchlist
            builder.setWatched(BooleanQueryValue.ALWAYS_TRUE)
                    .orderBy(OrderByField.AUCTION_DATE, OrderValue.ASC)
                    .orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);
            // Watched lots, ordered by auction date and then by lot number.
            result = LotQueryFragment.createInstance(builder.build(), mode, true);
        }

        return result;
    }
}
