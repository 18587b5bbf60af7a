/*
 * Connects a horizontal RecyclerView, its paginated adapter, a custom layout manager and a
 * position tracker. The constructor builds and wires them all. Each scroll delta asks the tracker
 * to recompute the left and right popup visibility. When scrolling goes idle, the tracker calls
 * onStoppedAtPosition, which asks the adapter to request any page whose placeholders are on
 * screen; every global layout while the recycler is visible does the same. Callers set the total
 * count first so placeholders exist, then feed pages through addItems as they load, and may set a
 * position whose off-screen direction is shown by the popup views.
 */
package com.fentazo.auctions.ui.widget.smartrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.fentazo.auctions.adapter.TimelineRecyclerAdapter;

import java.util.List;

/**
 * This class is a helper to join the logic of 3 components: The recyclerview, its SmartPaginationRecyclerAdapter and SmartPaginationPositionTracker.
 */
public class SmartPaginationHelper implements SmartPaginationPositionTracker.PositionTrackerListener {

    private Context mContext;
    private RecyclerView mRecycler;
    private SmartPaginationRecyclerAdapter mSmartPaginationRecyclerAdapter;
    private SmartPaginationLayoutManager mSmartLayoutManager;
    private SmartPaginationPositionTracker mPositionTracker;
    private SmartPaginationRecyclerAdapter.OnItemClickListener mOnItemClickListener;
    private SmartPaginationRecyclerAdapter.SmartAdapterPaginationListener mSmartPaginationListener;
    private View mLeftViewToPopup;
    private View mRightViewToPopup;

    public SmartPaginationHelper(Context context, RecyclerView recycler) {
        mContext = context;
        mRecycler = recycler;

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        mSmartLayoutManager = new SmartPaginationLayoutManager(mContext,
                LinearLayoutManager.HORIZONTAL,
                false);
        // The adapter always comes from this factory; callers cannot pass their own.
        mSmartPaginationRecyclerAdapter = TimelineRecyclerAdapter.createAdapterInstance();

        mRecycler.setAdapter(mSmartPaginationRecyclerAdapter);
        mRecycler.setLayoutManager(mSmartLayoutManager);

        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll delta, so popup visibility tracks the list continuously
                // rather than only when scrolling stops.
                mPositionTracker.onMoving();
            }
        });

        // The tracker's constructor registers it as the layout manager's scroll-state listener,
        // which is how idle and moving states reach it.
        mPositionTracker = new SmartPaginationPositionTracker(mSmartLayoutManager);
        mPositionTracker.setTrackerListener(this);

        // Fires after each layout pass, e.g. after items are added or the view is shown, so
        // visible placeholders get a page request without the user scrolling.
        mRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(mRecycler.getVisibility() == View.VISIBLE) {
                    forceLoadItemsIfNeeded();
                }
            }
        });
    }

    /**
     * Both current listeners are pushed each time, so the setters can be called in either order;
     * one not yet set is passed as null.
     */
    private void setupListeners() {
        mSmartPaginationRecyclerAdapter.setOnItemClickListener(mOnItemClickListener);
        mSmartPaginationRecyclerAdapter.setSmartAdapterPaginationListener(mSmartPaginationListener);
    }

    public void setOnItemClickListener(SmartPaginationRecyclerAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        setupListeners();
    }

    public void setSmartPaginationListener(SmartPaginationRecyclerAdapter.SmartAdapterPaginationListener smartPaginationListener) {
        mSmartPaginationListener = smartPaginationListener;
        setupListeners();
    }

    /**
     * Must come before addItems, which replaces placeholders that this call creates.
     */
    public void setTotalItems(int totalItems) {
        mSmartPaginationRecyclerAdapter.setTotalItems(totalItems);
    }

    public void scrollToPosition(int position) {
        mSmartLayoutManager.scrollToPosition(position);
    }

    public void addItems(List items, int offset) {
        mSmartPaginationRecyclerAdapter.addItems(items, offset);
    }

    /**
     * The tracker uses the position for the popups and the adapter keeps it as its live position.
     */
    public void setPositionToTrack(int positionToTrack) {
        mPositionTracker.setPositionToTrack(positionToTrack);
        mSmartPaginationRecyclerAdapter.setLivePosition(positionToTrack);
    }

    public void setViewPopup(View leftViewToPopup, View rightViewToPopup) {
        mLeftViewToPopup = leftViewToPopup;
        mRightViewToPopup = rightViewToPopup;
    }


    @Override
    public void onLeftItemVisibilityChanged(boolean makeViewPopupVisible) {
        changePopupVisibility(makeViewPopupVisible, mLeftViewToPopup);
    }

    @Override
    public void onRightItemVisibilityChanged(boolean makeViewPopupVisible) {
        changePopupVisibility(makeViewPopupVisible, mRightViewToPopup);
    }

    @Override
    public void onStoppedAtPosition(int position) {
        // The stop position is not used; the adapter reads the visible range from the layout
        // manager itself.
        mSmartPaginationRecyclerAdapter.loadIfNeeded(mSmartLayoutManager);
    }

    public void forceLoadItemsIfNeeded() {
        mSmartPaginationRecyclerAdapter.loadIfNeeded(mSmartLayoutManager);
    }

    /**
     * Null views are ignored, and visibility is only set when it actually changes.
     */
    public void changePopupVisibility(boolean makePopupVisible, View viewToChange) {
        if (viewToChange != null) {
            if (makePopupVisible) {
                if (viewToChange.getVisibility() != View.VISIBLE) {
                    viewToChange.setVisibility(View.VISIBLE);
                }
            } else {
                if (viewToChange.getVisibility() != View.GONE) {
                    viewToChange.setVisibility(View.GONE);
                }
            }
        }
    }
}
