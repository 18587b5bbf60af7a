/*
 * Watches the layout manager's scroll state and turns it into listener events. Moving states
 * compare one tracked position with the completely visible range to say whether that item lies off
 * screen to the left or right. Idle states report the first visible position. Until a position is
 * set, both sides report false.
 */
package com.fentazo.auctions.ui.widget.smartrecyclerview;

public class SmartPaginationPositionTracker implements SmartPaginationLayoutManager.OnScrollStateChangedListener {

    /**
     * Sentinel meaning no position is tracked; it makes both side checks report false.
     */
    private static final int NO_POSITION_TO_TRACK = -1;
    private SmartPaginationLayoutManager mLayoutManager;
    private int mPositionToTrack = NO_POSITION_TO_TRACK;
    private PositionTrackerListener mPositionTrackerListener;

    public SmartPaginationPositionTracker(SmartPaginationLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        mLayoutManager.setOnScrollStateChangedListener(this);
    }

    @Override
    public void onIdle() {
        if(mPositionTrackerListener != null) {
            // Reports the first visible item; with no visible items the layout manager returns
            // RecyclerView.NO_POSITION.
            mPositionTrackerListener.onStoppedAtPosition(mLayoutManager.findFirstVisibleItemPosition());
        }
    }

    @Override
    public void onMoving() {
        if(mPositionTrackerListener != null) {

            // True when the tracked item lies left of the first fully visible item, e.g. tracking
            // 10 while 12 is first fully visible. A -1 result from the layout manager never
            // exceeds a tracked position of 0 or more, so the side stays false.
            if(mPositionToTrack != NO_POSITION_TO_TRACK && mLayoutManager.findFirstCompletelyVisibleItemPosition() > mPositionToTrack) {
                mPositionTrackerListener.onLeftItemVisibilityChanged(true);
            } else {
                mPositionTrackerListener.onLeftItemVisibilityChanged(false);
            }

            // Mirror of the left check: true when the tracked item lies right of the last fully
            // visible item, e.g. tracking 30 while 25 is last.
            if(mPositionToTrack != NO_POSITION_TO_TRACK && mLayoutManager.findLastCompletelyVisibleItemPosition() < mPositionToTrack) {
                mPositionTrackerListener.onRightItemVisibilityChanged(true);
            } else {
                mPositionTrackerListener.onRightItemVisibilityChanged(false);
            }
        }
    }

    public void setPositionToTrack(int positionToTrack) {
        mPositionToTrack = positionToTrack;
    }

    public void setTrackerListener(PositionTrackerListener positionTrackerListener) {
        mPositionTrackerListener = positionTrackerListener;
    }

    public interface PositionTrackerListener {
        public void onLeftItemVisibilityChanged(boolean isLeftVisible);
        public void onRightItemVisibilityChanged(boolean isRightVisible);
        public void onStoppedAtPosition(int currentFirstPosition);
    }
}
