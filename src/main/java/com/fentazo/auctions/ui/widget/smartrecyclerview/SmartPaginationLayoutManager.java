/*
 * Horizontal-capable LinearLayoutManager that reports scroll state changes to a single listener as
 * either idle or moving. The position tracker registers itself here, and idle reports drive page
 * loading in the helper.
 */
package com.fentazo.auctions.ui.widget.smartrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class SmartPaginationLayoutManager extends LinearLayoutManager {

    private OnScrollStateChangedListener mOnScrollStateChangedListener;

    public SmartPaginationLayoutManager(Context context) {
        super(context);
    }

    public SmartPaginationLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SmartPaginationLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The idle state maps to onIdle; every other state, such as dragging or settling, maps to
     * onMoving.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if(state == RecyclerView.SCROLL_STATE_IDLE) {
            if(mOnScrollStateChangedListener != null) {
                mOnScrollStateChangedListener.onIdle();
            }
        } else {
            if(mOnScrollStateChangedListener != null) {
                mOnScrollStateChangedListener.onMoving();
            }
        }
    }

    /**
     * Replaces any earlier listener; only one is kept.
     */
    public void setOnScrollStateChangedListener(OnScrollStateChangedListener onScrollStateChangedListener) {
        mOnScrollStateChangedListener = onScrollStateChangedListener;
    }

    public interface OnScrollStateChangedListener {
        public void onIdle();
        public void onMoving();
    }
}
