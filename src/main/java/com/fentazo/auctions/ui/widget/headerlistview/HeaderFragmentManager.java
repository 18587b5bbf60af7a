package com.fentazo.auctions.ui.widget.headerlistview;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps a header fragment on top of a {@link HeaderListFragment}'s grid: the grid reserves a fake header row
 * as tall as the header, the header follows the grid when it scrolls, and taps on the fake row are passed on
 * to the header.
 */
public class HeaderFragmentManager implements FakeHeaderGridView.HeaderedListViewListener {

    private View mHeaderContainer;
    private HeaderListFragment mListFragment;
    private int mHeaderHeight = -1;

    public HeaderFragmentManager() {
    }

    public void init(FragmentActivity activity, Fragment header, HeaderListFragment list, int headerContainerId) {
        mListFragment = list;
        mHeaderContainer = activity.findViewById(headerContainerId);
        if (mHeaderContainer == null || mListFragment == null) {
            return;
        }

        mHeaderContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateHeaderHeight();
            }
        });
        updateHeaderHeight();
    }

    private void updateHeaderHeight() {
        if (!(mListFragment instanceof Fragment) || ((Fragment) mListFragment).getView() == null) {
            return;
        }
        int height = mHeaderContainer.getVisibility() == View.GONE ? 0 : mHeaderContainer.getHeight();
        if (height != mHeaderHeight) {
            mHeaderHeight = height;
            mListFragment.setHeaderViewHeight(height);
            mListFragment.setHeaderTouchCallbacks(this);
        }
    }

    @Override
    public void onListScroll(int scroll) {
        if (mHeaderContainer != null) {
            mHeaderContainer.setTranslationY(scroll);
        }
    }

    @Override
    public void onHeaderTouch(MotionEvent event) {
        if (mHeaderContainer == null) {
            return;
        }
        // the fake header row lies exactly under the (translated) header, so the coordinates carry over:
        // replay the tap as a down/up pair on the header
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0);
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, event.getX(), event.getY(), 0);
        mHeaderContainer.dispatchTouchEvent(down);
        mHeaderContainer.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
