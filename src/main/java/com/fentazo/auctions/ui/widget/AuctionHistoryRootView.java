/*
 * Hosts two children found by id, a content view and an overlay, and slides the overlay vertically
 * between a closed position above the view and an open position at the top padding. Vertical drags
 * past the touch slop change mOverlayOffsetPosition, and offsetOverlay applies that offset and
 * updates the overlay state. When a drag ends, animateOffsetTo drives a Scroller through a posted
 * runnable that repeats about every 16 ms until the target is reached, then completeAnimation
 * settles the state. A ValueAnimator fades the content alongside, and the content is hidden once
 * the overlay is fully open.
 */
package com.fentazo.auctions.ui.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.fentazo.auctions.R;
import com.fentazo.auctions.util.Utils;

public class AuctionHistoryRootView extends ViewGroup implements ValueAnimator.AnimatorUpdateListener {

    public static final String TAG = AuctionHistoryRootView.class.getSimpleName();
    public static final boolean DEBUG = true;

    /**
     * Overlay states held in mOverlayState; drags may only start from STATE_CLOSED or
     * STATE_OPENED.
     */
    public static final int STATE_CLOSED = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_DRAGGING = 2;
    public static final int STATE_OPENING = 3;
    public static final int STATE_OPENED = 4;
    private int mOverlayOpenOffsetPosition = 0; // vertical offset position when overlay is at the top of the screen (topPadding)
    /**
     * Ranges from getHeight() * -1 + mOverlayOpenOffsetPosition (closed) up to 0 (open); touch
     * moves are clamped to that range.
     */
    private int mOverlayOffsetPosition; // current vertical offset position of mOverlay
    private int mOverlayClosedOffsetPosition; // vertical offset position when the overlay is closed (set in onSizeChanged)
    private View mOverlay;
    private View mContent;
    private Scroller mScroller;
    /**
     * Minimum vertical movement in pixels before a move counts as a drag, scaled for screen
     * density by ViewConfiguration.
     */
    private int mTouchSlop;
    /**
     * Set once a vertical drag is accepted; it decides whether onInterceptTouchEvent claims the
     * gesture and whether move and up events move or settle the overlay.
     */
    private boolean mIsDragging = false;
    private boolean mIsInitialized = false;
    /**
     * Obtained lazily on the first touch event and recycled by stopDragging; its Y velocity at
     * release picks open or closed.
     */
    private VelocityTracker mVelocityTracker;
    private float mInitialX;
    private float mInitialY;
    private int mOverlayState;
    /**
     * Last touch point, used for the slop checks and for the per-move delta that moves the
     * overlay.
     */
    private float mLastX;
    private float mLastY;
    private ValueAnimator mContentFadeAnimator;

    /**
     * Used both as the Scroller duration in milliseconds and as the units argument to
     * computeCurrentVelocity, so the measured velocity is in pixels per second.
     */
    private static final int DURATION_DRAG = 1000;
    /**
     * Posted by animateOffsetTo and re-posted by postAnimationInvalidate until the Scroller
     * reaches its final Y; stopAnimations removes it.
     */
    private Runnable mDraggingRunnable = new Runnable() {
        @Override
        public void run() {
            postAnimationInvalidate();
        }
    };

    public AuctionHistoryRootView(Context context) {
        this(context, null);
    }

    public AuctionHistoryRootView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // Drives the content alpha; setFloatValues resets its direction before each start, and
        // onAnimationUpdate also toggles the content visibility at the ends.
        mContentFadeAnimator = ValueAnimator.ofFloat(1f, 0f);
        mContentFadeAnimator.addUpdateListener(this);
        mContentFadeAnimator.setDuration(400);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children must exist under these ids, since onLayout and the touch code use them
        // without null checks.
        mContent = findViewById(R.id.content);
        mOverlay = findViewById(R.id.overlay);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes straight from the specs whatever their mode, so the parent must pass
        // exact or bounded sizes; measureChildren takes this view's padding off each child's spec.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (DEBUG) Log.d(TAG, "onLayout()");
        // The open position equals the top padding and is recomputed on every layout pass.
        mOverlayOpenOffsetPosition = getPaddingTop();
        int contentWidth = mContent.getMeasuredWidth() + getPaddingLeft();
        int contentHeight = mContent.getMeasuredHeight() + getPaddingTop();
        mContent.layout(getPaddingLeft(), getPaddingTop(), contentWidth, contentHeight);
        int overlayWidth = mOverlay.getMeasuredWidth() + getPaddingLeft();
        int overlayHeight = mOverlay.getMeasuredHeight() + getPaddingTop();
        // The overlay is laid out as if open and then shifted by offsetOverlay below; layout
        // resets its top, so the offset has to be reapplied on every pass.
        mOverlay.layout(getPaddingLeft(), mOverlayOpenOffsetPosition, overlayWidth, overlayHeight);

        if (!mIsInitialized) {
            // Runs once. mOverlayClosedOffsetPosition is -h from onSizeChanged, so the max picks
            // getHeight(); a height of 1000 and top padding of 50 give -1000 + 50 = -950, the
            // closed position.
            mOverlayOffsetPosition = Math.max(getHeight(), mOverlayClosedOffsetPosition) * -1 + mOverlayOpenOffsetPosition; // start closed
            mIsInitialized = true;
        }
        offsetOverlay(mOverlayOffsetPosition);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Negative height; the closed offset used by closeOverlay and the end of a drag is this
        // value plus the top padding.
        mOverlayClosedOffsetPosition = h * -1;
    }

    /**
     * Only the content's visibility follows the state: hidden once fully open, shown as soon as
     * closing begins, and left as it is while opening.
     */
    private void setOverlayState(int newState) {
        if (AuctionHistoryRootView.DEBUG) logOverlayState(newState);
        mOverlayState = newState;

        if (mOverlayState == STATE_OPENED) {
            mContent.setVisibility(View.GONE);
        } else if (mOverlayState == STATE_CLOSING || mOverlayState == STATE_CLOSED) {
            mContent.setVisibility(View.VISIBLE);
        }
    }

    private void logOverlayState(int newState) {
        StringBuilder sb = new StringBuilder();
        sb.append("[OverlayState] newState=");
        switch (newState) {
            case STATE_CLOSED:
                sb.append("STATE_CLOSED");
                break;
            case STATE_CLOSING:
                sb.append("STATE_CLOSING");
                break;
            case STATE_DRAGGING:
                sb.append("STATE_DRAGGING");
                break;
            case STATE_OPENING:
                sb.append("STATE_OPENING");
                break;
            case STATE_OPENED:
                sb.append("STATE_OPENED");
                break;
            default:
                sb.append("UNKNOWN");
        }
        Log.d(TAG, sb.toString());
    }

    public boolean isOverlayClosed() {
        return mOverlayState == STATE_CLOSED;
    }

    public boolean isOverlayOpened() {
        return mOverlayState == STATE_OPENED;
    }

    public boolean isOverlayAnimating() {
        return (mOverlayState == STATE_OPENING || mOverlayState == STATE_CLOSING);
    }

    /**
     * Moves the overlay so its top lands at mOverlayOpenOffsetPosition + top; offsetTopAndBottom
     * is relative, hence the subtraction of the current top. Exactly 0 marks it opened, and
     * anything at or beyond the closed bound marks it closed; values in between, as during a drag,
     * leave the state unchanged.
     */
    private void offsetOverlay(int top) {
        if (top == 0) {
            setOverlayState(STATE_OPENED);
        } else if (top <= getHeight() * -1 + mOverlayOpenOffsetPosition) {
            setOverlayState(STATE_CLOSED);
        }
        mOverlay.offsetTopAndBottom(mOverlayOpenOffsetPosition + top - mOverlay.getTop());
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Base ViewGroup result, combined with mIsDragging below to decide whether to take the
        // gesture.
        boolean allowPassThrough = super.onInterceptTouchEvent(ev);
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;

        boolean result;

        if (AuctionHistoryRootView.DEBUG) {
            logTouchEvent("onInterceptTouchEvent", ev);
        }

        // Once a drag is under way and the base class agrees, later events are claimed without
        // repeating the checks.
        if (action != MotionEvent.ACTION_DOWN && mIsDragging && allowPassThrough) {
            result = true;
        } else {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mInitialX = mLastX = ev.getX();
                    mInitialY = mLastY = ev.getY();
                    // A down while resting cancels any running slide or fade, so a new gesture
                    // starts from the current offset.
                    if (allowDrag(ev)) {
                        if (AuctionHistoryRootView.DEBUG) Log.i(TAG, "allowDragging!");
                        stopAnimations();
                        mIsDragging = false;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float x = ev.getX();
                    final float y = ev.getY();
                    // Deltas are measured from the last accepted point, which moves only when a
                    // drag is accepted, so slow motion still adds up toward the slop.
                    final float xDiff = Math.abs(x - mLastX);
                    final float yDiff = Math.abs(y - mLastY);

                    // only allow vertical dragging
                    if (yDiff > mTouchSlop && yDiff > xDiff) { // check for slop
                        if (allowDrag(ev)) { // allowed?
                            if (AuctionHistoryRootView.DEBUG)
                                Log.i(TAG, "INTERCEPT ACTION_MOVE allow DRAGGING");
                            mLastX = x;
                            mLastY = y;
                            mIsDragging = true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (AuctionHistoryRootView.DEBUG)
                        Log.i(TAG, "stopDragging!INTERCEPT");
                    if (mIsDragging) {
                        // Snaps to the nearer end using the midpoint of the offset range: height
                        // 1000 and padding 50 give -475, so an offset of -600 closes and -300
                        // opens.
                        final float dragSnapPoint = (getHeight() * -1 + mOverlayOpenOffsetPosition) / 2f;
                        if (mOverlayOffsetPosition < dragSnapPoint) {
                            closeOverlay(true);
                        } else {
                            openOverlay(true);
                        }
                    }
                    break;
            }
            // add movement to velocity tracker
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            // Every intercepted event is recorded, so velocity is available if onTouchEvent later
            // ends the drag.
            mVelocityTracker.addMovement(ev);
            // Claims the gesture only while dragging, and then only when the base class agrees or
            // the overlay is closed.
            result = mIsDragging && (allowPassThrough || isOverlayClosed());
        }

        return result;
    }

    /**
     * The parameter shadows the class TAG: it labels the message, while the class TAG stays the
     * log tag.
     */
    private void logTouchEvent(String TAG, MotionEvent ev) {
        StringBuilder sb = new StringBuilder();
        sb.append("[TouchEvent]");
        if (TAG != null) {
            sb.append(TAG);
        }
        sb.append(" action=" + (ev.getAction() & MotionEvent.ACTION_MASK));
        sb.append(" x=" + ev.getX());
        sb.append(" y=" + ev.getY());
        Log.d(AuctionHistoryRootView.TAG, sb.toString());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // add movement to velocity tracker
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = mLastX = ev.getX();
                mInitialY = mLastY = ev.getY();
                // A down that reaches this view while closed or opened starts a drag at once,
                // without waiting for the slop.
                if (allowDrag(ev)) {
                    stopAnimations();
                    mIsDragging = true;
                }
                // A down within the content's measured height while closed slides the overlay in
                // by that height and fades the content out; height 1000, padding 50 and content
                // 300 give -1000 + 50 + 300 = -650.
                if (allowPeek(ev)) {
                    startAnimatingContentFadeOut();
                    mOverlayOffsetPosition = (mOverlayClosedOffsetPosition + mOverlayOpenOffsetPosition) + mContent.getHeight();
                    offsetOverlay(mOverlayOffsetPosition); // peek the overlay in by the content height
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = ev.getX();
                final float y = ev.getY();
                final float xDiff = x - mLastX;
                final float yDiff = y - mLastY;

                if (!mIsDragging) {
                    // only allow vertical dragging
                    if (Math.abs(yDiff) > mTouchSlop && Math.abs(yDiff) > Math.abs(xDiff)) { // check for slop
                        if (allowDrag(ev)) { // allowed?
                            // Rewinding to the down point makes the first move include the slop
                            // distance, so the overlay does not lag behind the finger.
                            mLastX = mInitialX;
                            mLastY = mInitialY;
                            mIsDragging = true;
                        }
                    }
                }
                if (mIsDragging) {
                    // A positive dy pulls the overlay toward open, and the sum is clamped between
                    // the closed bound and 0; an offset of -100 with dy 150 becomes 0.
                    final float dy = y - mLastY;
                    mLastY = y;
                    mOverlayOffsetPosition = (int) Math.max(Math.min(mOverlayOffsetPosition + dy, 0f),
                            getHeight() * -1 + mOverlayOpenOffsetPosition);
                    if (DEBUG) Log.d(TAG, "mOverlayOffsetPos=" + mOverlayOffsetPosition);
                    offsetOverlay(mOverlayOffsetPosition);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mIsDragging) {
                    // With units of 1000 the velocity is in pixels per second; a positive Y
                    // velocity animates to open, zero or negative to closed.
                    mVelocityTracker.computeCurrentVelocity(DURATION_DRAG);
                    final int velocity = (int) mVelocityTracker.getYVelocity();
                    // determine where to go
                    if (velocity > 0) {
                        // finished moving up so let's go completely up
                        animateOffsetTo(0);
                    } else {
                        // finished going down so let's go completely down
                        animateOffsetTo(mOverlayClosedOffsetPosition + mOverlayOpenOffsetPosition);
                    }
                }
                // Cleared even when no drag started, so the next gesture begins from a clean
                // state.
                mIsDragging = false;
                break;
        }
        // Always consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }

    /**
     * Halts all three animation sources: the frame runnable, the content fade and the Scroller.
     */
    private void stopAnimations() {
        removeCallbacks(mDraggingRunnable);
        mContentFadeAnimator.cancel();
        mScroller.abortAnimation();
    }

    /**
     * Also releases the velocity tracker; the next touch event obtains a new one.
     */
    private void stopDragging() {
        mIsDragging = false;

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Drags start only from a resting state, so a touch during an opening or closing slide is not
     * taken as a drag.
     */
    private boolean allowDrag(MotionEvent ev) {
        return isOverlayClosed() || isOverlayOpened();
    }

    /**
     * Compares the touch Y with the content's measured height, not with its laid-out bounds.
     */
    private boolean allowPeek(MotionEvent ev) {
        final float y = ev.getY();
        return isOverlayClosed()
                && y <= mContent.getMeasuredHeight();
    }

    private void startAnimatingContentFadeIn() {
        mContentFadeAnimator.setFloatValues(0f, 1f);
        mContentFadeAnimator.start();
    }

    private void startAnimatingContentFadeOut() {
        mContentFadeAnimator.setFloatValues(1f, 0f);
        mContentFadeAnimator.start();
    }

    /**
     * Ends any drag and running animation first, then either sets the state at once when already
     * at the target or starts a 1000 ms Scroller slide from the current offset. A negative
     * distance slides toward closed and fades the content in; a positive one slides toward open
     * and fades it out.
     */
    private void animateOffsetTo(int y) {
        stopDragging();
        stopAnimations();

        final int startY = mOverlayOffsetPosition;
        final int totalDragDistance = y - startY;
        // No movement needed: a target of 0 counts as opened, and any other target as closed.
        if (totalDragDistance == 0) {
            if (y == 0) {
                setOverlayState(STATE_OPENED);
            } else {
                setOverlayState(STATE_CLOSED);
            }
            return;
        }

        // animate moving down
        if (totalDragDistance < 0) {
            setOverlayState(STATE_CLOSING);
            mScroller.startScroll(0, startY, 0, totalDragDistance, DURATION_DRAG);
            startAnimatingContentFadeIn();
        } else {
            // animate moving up
            setOverlayState(STATE_OPENING);
            mScroller.startScroll(0, startY, 0, totalDragDistance, DURATION_DRAG);
            startAnimatingContentFadeOut();
        }

        // notify our runnable
        if (DEBUG) Log.i(TAG, "starting runnable...");
        // The runnable does the per-frame work; the Scroller only computes positions.
        post(mDraggingRunnable);
    }

    /**
     * Each frame copies the Scroller's current Y into mOverlayOffsetPosition and moves the overlay
     * only when it changed. It reschedules itself after 16 ms until the final Y is reached or the
     * Scroller stops, then ends the loop through completeAnimation.
     */
    private void postAnimationInvalidate() {
        if (mScroller.computeScrollOffset()) {
            final int oldY = mOverlayOffsetPosition;
            final int y = mScroller.getCurrY();
            mOverlayOffsetPosition = y;
            if (oldY != y) {
                offsetOverlay(y);
            }

            // If we aren't done yet, do it again.
            if (y != mScroller.getFinalY()) {
                postDelayed(mDraggingRunnable, 16);
                return;
            }
        }
        if (DEBUG) Log.i(TAG, "stopping runnable...");

        //stop this animation loop
        removeCallbacks(mDraggingRunnable);

        completeAnimation();
    }

    /**
     * The final state depends only on the reached offset: exactly 0 means opened, anything else
     * closed.
     */
    private void completeAnimation() {
        mScroller.abortAnimation();

        if (mOverlayOffsetPosition == 0) {
            setOverlayState(STATE_OPENED);
        } else {
            setOverlayState(STATE_CLOSED);
        }
    }

    /**
     * Without animation the overlay jumps straight to the closed offset, and offsetOverlay marks
     * it closed.
     */
    public void closeOverlay(boolean animate) {
        if (animate) {
            animateOffsetTo(mOverlayClosedOffsetPosition + mOverlayOpenOffsetPosition);
        } else {
            offsetOverlay(mOverlayClosedOffsetPosition + mOverlayOpenOffsetPosition);
        }
    }

    /**
     * Without animation the overlay jumps to offset 0, and offsetOverlay marks it opened.
     */
    public void openOverlay(boolean animate) {
        if (animate) {
            animateOffsetTo(0);
        } else {
            offsetOverlay(0);
            invalidate();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Fires for both fade directions; the animated value is the content alpha between 0 and 1.
        if (animation == mContentFadeAnimator) {
            final float newValue = (Float) animation.getAnimatedValue();
            // Alpha is set only when Utils.isICS() returns true; the visibility below still
            // follows the value.
            if (Utils.isICS()) {
                mContent.setAlpha(newValue);
            }
            // Exactly 0, the end of a fade-out, removes the content from layout; any positive
            // value brings it back.
            if (newValue == 0) {
                mContent.setVisibility(View.GONE);
            } else if (newValue > 0) {
                mContent.setVisibility(View.VISIBLE);
            }
        }
    }
}
