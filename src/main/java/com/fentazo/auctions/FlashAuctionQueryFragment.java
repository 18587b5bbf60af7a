/*
 * Lists four fixed sample flash auctions in a list or a grid and reports any tap to the hosting
 * activity through Callbacks. onCreateView finds the list view. onViewCreated sets its selector
 * and click listener and, for multi-column configurations, the grid layout. onActivityCreated
 * wraps a FlashAuctionsAdapter in an EndlessLoaderAdapter, calls stopAppending on it and adds the
 * offers. onAttach requires the activity to implement Callbacks, and onDetach clears it.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fentazo.auctions.adapter.EndlessLoaderAdapter;
import com.fentazo.auctions.adapter.FlashAuctionsAdapter;
import com.fentazo.auctions.svc.node.MockupItem;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.MenuDrawerActivity;

public class FlashAuctionQueryFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = FlashAuctionQueryFragment.class.getSimpleName();

    private Callbacks mCallbacks;
    /**
     * Typed as AbsListView so that the same code serves a ListView or a GridView layout.
     */
    private AbsListView mListView;
    private EndlessLoaderAdapter mAdapter;
    private FlashAuctionsAdapter mWrappedAdapter;

    public interface Callbacks {
        void onFlashAuctionItemClick();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "ITEM QUERY"; 
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_item_list, container, false);
        mListView = (AbsListView) root.findViewById(R.id.list);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView.setSelector(R.drawable.list_selector_holo_light);
        mListView.setOnItemClickListener(this);

        boolean isMultiColumn = getResources().getBoolean(
                R.bool.flashauction_multi_column);

        // Grid settings apply only when the resource flag is true and the layout really supplies a
        // GridView. AUTO_FIT with a fixed column width fits as many columns as the width allows,
        // and the stretch mode widens them to fill the row.
        if (isMultiColumn && mListView instanceof GridView) {
            GridView gridView = (GridView) mListView;
            gridView.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.lot_min_width));
            gridView.setNumColumns(GridView.AUTO_FIT);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MenuDrawerActivity activity = getMenuDrawerActivity();
        if (activity != null)
            activity.setTitle(R.string.menudrawer_flash_auctions);

        mWrappedAdapter = new FlashAuctionsAdapter(getActivity());
        mAdapter = new EndlessLoaderAdapter(getActivity(), mWrappedAdapter);
        // stopAppending is called before the adapter is attached; the rows come only from the
        // offers added below.
        mAdapter.stopAppending();
        mListView.setAdapter(mAdapter);

        // fixed sample offers
        mWrappedAdapter.addOffer(new MockupItem("Chateau Lafite Rothschild 2000", 1));
        mWrappedAdapter.addOffer(new MockupItem("Scrader Cabernet Sauvignon 2008", 2));
        mWrappedAdapter.addOffer(new MockupItem("Chateau Haut Brion 1989", 0));
        mWrappedAdapter.addOffer(new MockupItem("Chateau La Conseillante 1990", 0));
        mWrappedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The check runs before the cast, so a host without Callbacks fails with an
        // IllegalArgumentException rather than a ClassCastException.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalArgumentException("Activity must implement this fragment's callbacks");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        mCallbacks = null;
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // Position and id are ignored, so every row raises the same callback; the null check skips
        // clicks that arrive after onDetach.
        if (mCallbacks != null) {
            mCallbacks.onFlashAuctionItemClick();
        }
    }
}
