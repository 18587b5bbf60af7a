/*
 * onScrollChanged records the ViewPager's vertical band in content coordinates, and
 * onInterceptTouchEvent, for touches inside that band, also requires YScrollDetector to report a
 * mostly vertical scroll before the ScrollView takes the gesture.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.fentazo.auctions.R;

/**
 * A custom {@link ScrollView} that, over the ViewPager, only intercepts touches that form a
 * vertical scroll.
 */
public class ItemDetailsScrollView extends ScrollView {

    private ViewPager mViewPager;
    /**
     * The band starts as the whole int range, so until the first scroll change every touch counts
     * as over the pager.
     */
    private int mPagerTop = Integer.MIN_VALUE;
    private int mPagerBottom = Integer.MAX_VALUE;
    private GestureDetector mGestureDetector;

    public ItemDetailsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            mGestureDetector = new GestureDetector(context, new YScrollDetector());
        }
    }

    public ItemDetailsScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Adding the scroll offset puts y in the same content coordinates as mPagerTop and
        // mPagerBottom. Because && short-circuits, the detector only receives events that
        // ScrollView itself wants to intercept.
        float y = ev.getY() + getScrollY();
        if (y > mPagerTop && y < mPagerBottom) {
            return super.onInterceptTouchEvent(ev)
                    && mGestureDetector.onTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mViewPager != null) {
            mPagerTop = getTopForViewInLayout(mViewPager);
            mPagerBottom = mPagerTop + mViewPager.getHeight();
        }
    }

    /**
     * Sums getTop() up the parent chain until reaching the scroll view's single child, so the
     * pager must be a descendant of that child. Example: pager at 40 inside a container at 300
     * gives 340.
     */
    private int getTopForViewInLayout(View view) {
        int x = view.getTop();
        View parent = this.getChildAt(0);
        while (view.getParent() != parent) {
            view = (View) view.getParent();
            x += view.getTop();
        }
        return x;
    }

    static class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceY is the previous minus the current position, so this holds only for an
            // upward finger move of over 10 px since the last event that also beats the horizontal
            // move, e.g. dx 3 and dy 12.
            return distanceY > 10.0f && Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
