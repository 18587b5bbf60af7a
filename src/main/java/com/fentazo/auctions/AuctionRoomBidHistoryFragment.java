/*
 * Builds a running history of the current live lot from events posted on the application's
 * live-sales EventBus, holding the entries in a BidHistoryAdapter shown by the list. The fragment
 * is registered with the bus only between onStart and onStop, so events posted while it is stopped
 * are not recorded. A new lot message clears the history and rebuilds it from the bids that
 * message carries. Later events append asking-price, bid, sold and passed entries or mark an
 * existing bid as cancelled, and the entries are saved and restored across recreation.
 */
package com.fentazo.auctions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fentazo.auctions.adapter.BidHistoryAdapter;
import com.fentazo.auctions.svc.LiveAuctionService;
import com.fentazo.auctions.svc.LiveSales;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RTBid;
import com.fentazo.auctions.svc.node.RTLotMessage;
import com.fentazo.auctions.svc.node.RTState;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.CurrencyUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

/**
 * Bid history tab of the live sale room: lists what happens to the current lot (opening, asking price,
 * bids, cancelled bids, sold/passed), newest first.
 */
public class AuctionRoomBidHistoryFragment extends BaseFragment {

    public static final String TAG = AuctionRoomBidHistoryFragment.class.getSimpleName();
    public static final String SCREEN_NAME = "LiveSaleBidHistoryScreen";

    /**
     * Bundle key for the saved history entries.
     */
    private static final String STATE_HISTORY = TAG + ".history";

    private BidHistoryAdapter mAdapter;
    /**
     * Auction from the activity's intent, used only to format currency amounts.
     */
    private AuctionSummaryEntry mAuction;

    @Override
    protected String getAnalyticsScreenName() {
        return SCREEN_NAME;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the hosting activity's intent; every amount in the history is formatted
        // against it.
        mAuction = getActivity().getIntent().getParcelableExtra(LiveAuctionService.AUCTION_KEY);
        mAdapter = new BidHistoryAdapter(getActivity());
        // Restores the entries saved by onSaveInstanceState; events posted while the fragment was
        // gone are not replayed.
        if (savedInstanceState != null) {
            ArrayList<BidHistoryAdapter.HistoryEvent> history = savedInstanceState.getParcelableArrayList(STATE_HISTORY);
            mAdapter.addItems(history);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_auction_room_bid_history, container, false);
        ListView list = (ListView) root.findViewById(R.id.list);
        list.setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are received only while the fragment is started.
        EventBus eventBus = BaseApplication.get(getActivity()).getLiveSalesEventBus();
        eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus eventBus = BaseApplication.get(getActivity()).getLiveSalesEventBus();
        eventBus.unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the adapter's current entries, including their cancelled flags, for onCreate to
        // restore.
        outState.putParcelableArrayList(STATE_HISTORY, mAdapter.getItems());
    }

    ////EVENT BUS MESSAGES.
    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.LotMessageEvent event) {
        // a new lot: its history starts over, rebuilt from the bids the room already has
        RTLotMessage lotMessage = event.getLotMessage();
        RTState state = lotMessage.getState();
        // Clears the adapter's list in place; the single notifyDataSetChanged at the end refreshes
        // the view once.
        mAdapter.getItems().clear();

        // The opening entry needs both a state and a lot number; without either the history starts
        // with the bids alone.
        String lotNumber = lotMessage.getItem() == null ? null : lotMessage.getItem().getLotNumber();
        if (state != null && lotNumber != null) {
            mAdapter.addItem(getDate(state), BidHistoryAdapter.PLACE_YOUR_BIDS_EVENT_ID,
                    String.format(getString(R.string.auction_room_history_opening_bid), lotNumber,
                            getCurrencyString(state.getStartingPrice())), null);
        }

        RTBid[] bids = lotMessage.getBids();
        if (bids != null) {
            // Bids already in the lot message go through addBid, so each keeps its active flag.
            for (RTBid bid : bids) {
                addBid(bid);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.AskingPriceChangedEvent event) {
        // Adds an entry only while hasStartingPriceEvent reports false, so later asking-price
        // changes add nothing.
        if (!mAdapter.hasStartingPriceEvent()) {
            RTState state = event.getState();
            mAdapter.addItem(getDate(state), BidHistoryAdapter.STARTING_PRICE_EVENT_ID,
                    String.format(getString(R.string.auction_room_history_asking_price_starts_at),
                            getCurrencyString(state.getAskingPrice())), null);
            mAdapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.NewBidEvent event) {
        addBid(event.getBid());
        mAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.CancelledBidEvent event) {
        RTBid bid = event.getBid();
        boolean found = false;
        // Marks every entry whose id equals the cancelled bid's id. When none matches, the bid is
        // added as a new entry with its active flag false.
        for (BidHistoryAdapter.HistoryEvent historyEvent : mAdapter.getItems()) {
            if (historyEvent.getId() != null && historyEvent.getId().equals(bid.getId())) {
                historyEvent.setCancelled(true);
                found = true;
            }
        }
        if (!found) {
            mAdapter.addItem(bid.getTimestamp(), bid.getId(), getBidderString(bid),
                    getCurrencyString(bid.getAmount()), false);
        }
        mAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.LotClosedEvent event) {
        RTState state = event.getState();
        RTBid highBid = state.getHighBid();
        // The sold price is the high bid's amount, or the state's ending price when there is no
        // high bid.
        int amount = highBid != null ? highBid.getAmount() : state.getEndingPrice();
        // Added without an id, so a cancelled-bid event can never match this entry.
        mAdapter.addItem(getDate(state),
                String.format(getString(R.string.auction_room_history_sold), getCurrencyString(amount)), null);
        mAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LiveSales.LotPassedEvent event) {
        mAdapter.addItem(getDate(event.getState()), BidHistoryAdapter.LOT_IS_PASSED_EVENT_ID,
                getString(R.string.bidding_room_lot_passed), null);
        mAdapter.notifyDataSetChanged();
    }

    private void addBid(RTBid bid) {
        mAdapter.addItem(bid.getTimestamp(), bid.getId(), getBidderString(bid),
                getCurrencyString(bid.getAmount()), bid.isActive());
    }

    private String getBidderString(RTBid bid) {
        // A "floor" paddle gets the floor-bid label; any other paddle number is formatted into the
        // paddle string.
        if ("floor".equals(bid.getPaddleNumber())) {
            return getString(R.string.floor_bid_paddle_number);
        }
        return String.format(getString(R.string.auction_room_paddle), bid.getPaddleNumber());
    }

    private String getCurrencyString(int amount) {
        // The amount is passed as a string and formatted with the auction's currency.
        return CurrencyUtils.getSimpleCurrencyString(String.valueOf(amount), mAuction);
    }

    private static Date getDate(RTState state) {
        // Uses state.getRxts() when both the state and that value are non-null, otherwise the
        // device's current time.
        return (state != null && state.getRxts() != null) ? state.getRxts() : new Date();
    }
}
