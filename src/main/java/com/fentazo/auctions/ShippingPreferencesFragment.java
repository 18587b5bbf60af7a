/*
 * Lists shipping preferences through the classic auction query machinery. A mode is passed in the
 * ARG_MODE argument, and a ShippingPreferencesAdapter serves as the wrapped adapter.
 */
package com.fentazo.auctions;

import android.os.Bundle;

import com.fentazo.auctions.adapter.BaseAuctionSummaryAdapter;
import com.fentazo.auctions.adapter.ClassicAuctionsAdapter;
import com.fentazo.auctions.adapter.ShippingPreferencesAdapter;

public class ShippingPreferencesFragment extends ClassicAuctionQueryFragment {

    public static ShippingPreferencesFragment createInstance() {
        // The default mode is 0.
        return createInstance(0);
    }

    public static ShippingPreferencesFragment createInstance(int mode) {
        ShippingPreferencesFragment fragment = new ShippingPreferencesFragment();
        Bundle bundle = new Bundle();
        // set mode 
        bundle.putInt(ARG_MODE, mode);
        
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    @Override
    public BaseAuctionSummaryAdapter createWrapperAdapter() {
        BaseAuctionSummaryAdapter adapter = new ShippingPreferencesAdapter(getContext());
        // The listener is attached only when the adapter is a ClassicAuctionsAdapter subtype.
        if (adapter instanceof ClassicAuctionsAdapter) {
            ((ClassicAuctionsAdapter) adapter).setListener(this);
        }

        return adapter;
    }

    @Override
    public void refresh() {
        // Existing rows are cleared before loading, so the reload does not append to old entries.
        mWrappedAdapter.clear();
        loadPage();
    }

}
