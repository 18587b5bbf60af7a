/*
 * Shows a thumb image over a RecyclerView and scrolls the list to the item under the finger's
 * horizontal position. setRecyclerView registers this view as the recycler's touch listener and
 * keeps its adapter. onTouch turns the thumb on when a move happens in a band along the recycler's
 * bottom edge. Each later move maps the touch X to an item index, and any other touch action hides
 * the thumb again. init inflates the thumb layout from the constructors, so the thumb exists
 * before any touch arrives.
 */
package com.fentazo.auctions.ui.widget.fastscroller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentazo.auctions.R;

/**
 * Defines all the views that have to be displayed in the fast scroller
 */
public class HorizontalFastScroller extends LinearLayout implements View.OnTouchListener {

    private ImageView mThumbImageView;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;

    /**
     * True from the first qualifying move until the next non-move action; it decides whether a
     * move activates the thumb or drives scrolling.
     */
    private boolean mIsFastScrollerVisible;

    public HorizontalFastScroller(final Context context) {
        this(context, null);
    }

    public HorizontalFastScroller(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalFastScroller(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_MOVE && !mIsFastScrollerVisible) {
            if (v instanceof RecyclerView) {

                // The band is scroller_touch_offset tall, measured up from the recycler's bottom
                // edge; touches above it leave the list scrolling normally.
                boolean isTouchOnFastScroller = event.getY() >= (v.getMeasuredHeight() - getResources()
                        .getDimension(R.dimen.scroller_touch_offset));

                if (isTouchOnFastScroller) {
                    mIsFastScrollerVisible = true;
                    mThumbImageView.setVisibility(View.VISIBLE);
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && mIsFastScrollerVisible) {
            // Show recycler view section based on touch position
            calculateRecyclerViewPosition(event.getX());
        } else {
            // Down, up, cancel and every other non-move action end the fast-scroll gesture, so
            // each new gesture must start again inside the band.
            mIsFastScrollerVisible = false;
            mThumbImageView.setVisibility(View.GONE);
        }

        // Returning false lets the RecyclerView still handle the same event.
        return false;
    }

    /**
     * Expects the recycler's adapter to be set already, because the adapter is read only here;
     * otherwise it throws.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.setOnTouchListener(this);

        mAdapter = mRecyclerView.getAdapter();

        if(mAdapter == null) {
            throw new RuntimeException("Adapter must be set before you set fast scroll!");
        }
    }

    private void calculateRecyclerViewPosition(float xPos) {
        if (mRecyclerView != null) {
            int itemCount = mAdapter.getItemCount();
            float itemPos = calculateItemPosition(itemCount, xPos);
            mRecyclerView.getLayoutManager().scrollToPosition((int) itemPos);
            // The thumb follows the finger's X so it stays under the touch point.
            mThumbImageView.setX(xPos);
        }
    }

    /**
     * Splits the recycler width evenly among items, e.g. width 1000 and 50 items give 20 px per
     * item, so x = 250 maps to 12.5, which the caller truncates to item 12.
     */
    private float calculateItemPosition(int itemCount, float xPos) {
        int scrollerWidth = mRecyclerView.getMeasuredWidth();
        float offset = (float) scrollerWidth / itemCount;

        float itemPos = xPos / offset;
        return itemPos;
    }

    private void init() {
        // Lets the thumb draw outside this layout's bounds.
        setClipChildren(false);
        LayoutInflater.from(getContext()).inflate(R.layout.view_fastscroll, this);

        mThumbImageView = (ImageView)findViewById(R.id.imgThumb);
        mThumbImageView.setVisibility(View.GONE);
    }

}
