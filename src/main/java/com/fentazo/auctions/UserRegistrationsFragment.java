/*
 * Lists the auctions the signed-in user has bid on in a grid, using the query handling inherited
 * from ClassicAuctionQueryFragment. sendRequest asks the auction controller to load a URL. The
 * result comes back as an EventBus event on the main thread, is filtered against the user's
 * registration entries, and is passed to onResponseSuccess. Errors go to onResponseError. For an
 * empty result, showError picks a no-past-bids or no-placed-bids message depending on the mode.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.fentazo.auctions.adapter.BaseAuctionSummaryAdapter;
import com.fentazo.auctions.adapter.ClassicAuctionsAdapter;
import com.fentazo.auctions.event.GetAuctionsErrorEvent;
import com.fentazo.auctions.event.GetAuctionsResponseEvent;
import com.fentazo.auctions.svc.err.ClientEmptyResultsException;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserRegistrationsFragment extends ClassicAuctionQueryFragment {
    public static final String SCREEN_NAME = "BidAuctionsScreen";

    /**
     * The mode is stored under the superclass argument key; showError later compares the inherited
     * mMode with 2 to choose the empty message.
     */
    public static UserRegistrationsFragment createInstance(int auctionMode) {
        UserRegistrationsFragment fragment = new UserRegistrationsFragment();
        Bundle args = new Bundle();
        args.putInt(ClassicAuctionQueryFragment.ARG_MODE, auctionMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bids_auctions, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the empty view sends the user to upcoming auctions through the host
            // callbacks; all other ids are handled by the superclass.
            case R.id.emptyViewLayout:
                if (mCallbacks != null)
                    mCallbacks.onUpcomingAuctionsClick();
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public BaseAuctionSummaryAdapter createWrapperAdapter() {
        ClassicAuctionsAdapter adapter = ClassicAuctionsAdapter.createInstance(getActivity(), 2);
        // The adapter reports item events back to this fragment.
        adapter.setListener(this);
        return adapter;
    }

    @Override
    public AbsListView initAbsListView() {
        return (GridView) findViewById(R.id.bids_auctions_grid);
    }

    @Override
    public void sendRequest(String url) {
        // No result is returned here; the response arrives later through one of the two event
        // methods below.
        getBaseApplication().getAuctionController().getAuctions(url);
    }

    @Override
    public boolean handleColumnCount() {
        return false;
    }

    public void onEventMainThread(GetAuctionsResponseEvent event) {
        // The server list is filtered before display, so auctions where this user has no bids
        // never reach the adapter.
        List<AuctionSummaryEntry> preparedAuctions = prepareAuctionsList(event.entries);
        onResponseSuccess(preparedAuctions, null);
    }

    public void onEventMainThread(GetAuctionsErrorEvent event) {
        onResponseError(new Exception(event.getError()));
    }



    @Override
    protected void showError(Exception error) {
        // Without an empty view, errors show nothing.
        if (mEmptyView != null) {
            if (error instanceof ClientEmptyResultsException) {
                if (mMode == 2) {
                    EmptyViewLayout.Helper.displayNoPastBids(mEmptyView);
                } else {
                    EmptyViewLayout.Helper.displayNoPlacedBids(mEmptyView);
                }
            } else {
                super.showError(error);
            }
        }
    }

    /**
     * Keeps only auctions that have a registration entry with a positive total bid count,
     * attaching that entry to each one, in the original order. For example, with three auctions
     * and registrations for two of them with counts 0 and 4, one auction is kept.
     */
    private List<AuctionSummaryEntry> prepareAuctionsList(List<AuctionSummaryEntry> auctions) {
        List<AuctionSummaryEntry> result =  new ArrayList<>();
        //Add registration entry in case of having it
        //and filter only registered auctions
        for (AuctionSummaryEntry auction: auctions) {
            RegistrationEntry registrationEntry = getAuctionRegistration(auction.getId());
            if (registrationEntry != null && registrationEntry.getAllBidsCount() > 0)
            {
                auction.setRegistrationEntry(registrationEntry);
                result.add(auction);
            }
        }
        return result;
    }

    private RegistrationEntry getAuctionRegistration(String auctionId) {
        // Scans the controller's whole registration array for each auction, so filtering n
        // auctions against m entries takes up to n×m comparisons; the first entry with a matching
        // id wins.
        RegistrationEntry[] registrationEntries =
                getBaseApplication().getUserController().getRegistrationEntries();
        for (RegistrationEntry registrationEntry : registrationEntries) {
            if (registrationEntry.getAuctionId().equals(auctionId))
                return registrationEntry;
        }
        return null;
    }

}
