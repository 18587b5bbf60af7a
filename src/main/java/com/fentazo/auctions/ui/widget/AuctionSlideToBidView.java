/*
 * A horizontal slide-to-confirm control: the user presses the drag button, drags it along a track,
 * and on release either reports a confirmed bid or a dismissal to the listener. onTouchEvent
 * clamps the finger position between mMinX and mMaxX, moves the button with offsetButton and fades
 * the hint text through fadeText. Reaching the end of the track swaps the hint for a release label
 * that an ObjectAnimator fades in. After release, a ValueAnimator slides the button back to mMinX,
 * and onAnimationUpdate applies each value. setState switches between closed, enabled and
 * winning-bid displays, ending any drag and animation first.
 */
package com.fentazo.auctions.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.util.Utils;

public class AuctionSlideToBidView extends RelativeLayout implements
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    /**
     * Gates only the Log.d calls wrapped in if (DEBUG); the Log.i calls and the log in
     * onSizeChanged run regardless.
     */
    private static final boolean DEBUG = true;
    public static final String TAG = AuctionSlideToBidView.class
            .getSimpleName();

    /* Events that get triggered when user interacts with this view */
    public interface OnBidEventListener {
        /**
         * Called when the user confirms their bid.
         * 
         * @param amount
         *            the amount of the bid.
         */
        void onBidConfirmed(String amount);

        /**
         * Called when the user releases the bid button before the end of the
         * track.
         */
        void onBidButtonDismiss();

        /**
         * Called when the user starts dragging the bid button.
         * 
         * @param amount
         *            the amount for this drag
         */
        void onBidButtonDrag(String amount);
    }

    /**
     * Set by an accepted ACTION_DOWN on the drag button and cleared on ACTION_UP/CANCEL or by
     * setState; MOVE and UP handling act only while it is true, and onLayout uses it to keep the
     * button under the finger.
     */
    private boolean mIsDragging;
    private View mRootView;
    private View mDragButton;

    /**
     * Track bounds in pixels, set in onSizeChanged; the button's left edge moves between mMinX and
     * mMaxX - mButtonWidth.
     */
    private int mMinX;
    private int mMaxX;

    private int mButtonWidth;
    /**
     * Centre of the button in this view's coordinates, clamped during ACTION_MOVE.
     */
    private float mTouchX;
    /**
     * Rebuilt on every onLayout; ACTION_DOWN tests against it so that only a press on the button
     * starts a drag.
     */
    private Rect mSlideButtonRect;
    private ValueAnimator mAnimator;
    private ObjectAnimator mLblReleaseAnimator;
    /**
     * Keeps repeated MOVE events at the track end from restarting the release-label fade; cleared
     * when fadeText sees a ratio other than 1 and in onAnimationCancel.
     */
    private boolean mIsReleaseAnimatorStarted;

    private OnBidEventListener mBidEventListener;

    private TextView mTextView;
    private TextView mLblRelease;

    private TextView mLblStatus;

    public final static int STATE_CLOSED = 0;
    public final static int STATE_ENABLED = 1;
    public final static int STATE_CURRENT_WINNING_BID = 2;

    public AuctionSlideToBidView(Context context) {
        super(context);
        init(context);
    }

    public AuctionSlideToBidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_slide_to_bid, this);
        mRootView = getChildAt(0);
        mTextView = (TextView) findViewById(R.id.lblSlideToBid);
        mLblRelease = (TextView) findViewById(R.id.lblReleaseToBid);
        mDragButton = findViewById(R.id.lblDragBox);
        mLblStatus = (TextView) findViewById(R.id.lblStatus);
        // The button width comes from a dimension resource rather than from the measured view, and
        // every clamp and offset uses it.
        mButtonWidth = context.getResources().getDimensionPixelSize(
                R.dimen.slide_to_bid_width);

        initTextView();

        // startAnimating sets new values and a duration before each run, so only the interpolator
        // and the update listener set here persist.
        mAnimator = ValueAnimator.ofFloat(0, 100);
        mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimator.addUpdateListener(this);

        // Fades the release label from transparent to opaque once over 260 ms; this class, as
        // listener, shows the label at start and hides it on cancel.
        mLblReleaseAnimator = ObjectAnimator.ofFloat(mLblRelease, "alpha",
                0.0f, 1.0f);
        mLblReleaseAnimator.setDuration(260);
        mLblReleaseAnimator.setRepeatCount(0);
        mLblReleaseAnimator.addListener(this);
    }

    private void initTextView() {
        mTextView.setText("Slide To Bid");
        mTextView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.arrow_slide, 0, 0, 0);
    }

    private void initLblReleaseTextView() {
        mLblRelease.setText("Release To Bid $25");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // super.onMeasure must run first so that mRootView has a measured height; width takes the
        // spec size in any mode, and height wraps the inflated layout plus this view's vertical
        // padding.
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = mRootView.getMeasuredHeight()
                + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.i(TAG, "onSizeChanged: " + w + "x" + h);
        // Example: a root left padding of 10 and a measured width of 300 give mMinX 10 and mMaxX
        // 290; with a button width of 80 the left edge ranges from 10 to 210.
        mMinX = mRootView.getPaddingLeft();
        mMaxX = mRootView.getMeasuredWidth() - mMinX;

        Log.d(TAG, "mMin=" + mMinX + ",mMax=" + mMaxX + ",ButtonWidth="
                + mButtonWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent eventOwner) {
        final int action = eventOwner.getAction();
        int masked = action & MotionEvent.ACTION_MASK;
        final float x = eventOwner.getX();
        final float y = eventOwner.getY();

        switch (masked) {
        case MotionEvent.ACTION_DOWN: {
            // Covers the closed and winning-bid states, where the button is GONE and a press never
            // starts a drag.
            final boolean pressedDragButton = mDragButton.getVisibility() == View.VISIBLE
                    && mSlideButtonRect.contains((int) x, (int) y);
            if (pressedDragButton && eventOwner.getDownTime() > 200) {
                Log.i(TAG, "onDown X");
                stopAnimations();
                mTouchX = eventOwner.getX();

                mIsDragging = true;
                // Keeps ancestors such as scrolling containers from taking over the horizontal
                // drag; the UP/CANCEL branch releases this again.
                getParent().requestDisallowInterceptTouchEvent(true);

                if (mBidEventListener != null) {
                    if (DEBUG) {
                        Log.d(TAG, "[BidEventListener] onBidButtonDrag");
                    }
                    mBidEventListener.onBidButtonDrag("25");
                }
            }
            break;
        }

        case MotionEvent.ACTION_MOVE: {
            if (mIsDragging) {
                if (DEBUG) {
                    Log.d(TAG, "x=" + x);
                }

                // Example with mMinX 10, mMaxX 290 and width 80: x=30 clamps mTouchX to 50 (offset
                // 10), x=260 clamps it to 250 (offset 210), and x=120 gives offset 80.
                if (x <= mMinX + (float) mButtonWidth / 2) {
                    mTouchX = (float) mMinX + (float) mButtonWidth / 2;
                } else if (x >= mMaxX - (float) mButtonWidth / 2) {
                    mTouchX = (float) mMaxX - (float) mButtonWidth / 2;
                } else {
                    mTouchX = x;
                }

                int dragButtonOffset = (int) (mTouchX - mButtonWidth / 2);
                offsetButton(dragButtonOffset);
                fadeText(dragButtonOffset);
            }
            break;
        }

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            if (mIsDragging) {
                // Uses the raw release x, not the clamped mTouchX; with mMaxX 290 and width 80,
                // any x of 250 or more confirms, and ACTION_CANCEL is judged the same way.
                int maxForClick = (int) ((float) mMaxX - (float) mButtonWidth / 2);
                if (x >= maxForClick) {
                    if (DEBUG) {
                        Log.d(TAG, "[BidEventListener] onBidConfirmed button");
                    }
                    if (mBidEventListener != null) {
                        mBidEventListener.onBidConfirmed("25");
                    }
                } else {
                    if (DEBUG) {
                        Log.d(TAG, "[BidEventListener] onBidButtonDismiss");
                    }
                    if (mBidEventListener != null) {
                        mBidEventListener.onBidButtonDismiss();
                    }
                }

                mIsDragging = false;
                // Whether confirmed or dismissed, the button slides back toward mMinX from the
                // left edge under the finger.
                startAnimating(x - mButtonWidth / 2);
            }

            // Runs for every UP/CANCEL, even without a drag, so the hint text is always restored.
            getParent().requestDisallowInterceptTouchEvent(false);
            resetTextView();
            break;
        }
        }

        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (DEBUG) {
            Log.d(TAG, "onLayout() l,t,r,b=" + l + "," + t + "," + r + "," + b);
        }
        super.onLayout(changed, l, t, r, b);

        // getHitRect fills the rectangle with the button's bounds in this view's coordinates after
        // super.onLayout has placed it.
        mSlideButtonRect = new Rect();
        mDragButton.getHitRect(mSlideButtonRect);

        // super.onLayout puts the button back at its layout position, so an ongoing drag
        // re-applies its offset here.
        if (mIsDragging) {
            offsetButton((int) (mTouchX - mButtonWidth / 2));
        }
    }

    private void offsetButton(final int x) {
        // offsetLeftAndRight shifts by a delta, so subtracting the current left places the left
        // edge at absolute x; for example, left 10 and x 80 shift it by 70.
        mDragButton.offsetLeftAndRight(x - mDragButton.getLeft());
        invalidate();
    }

    @TargetApi(14)
    private void fadeText(final int x) {
        // The ratio is 0 with the left edge at mMinX and 1 at mMaxX - mButtonWidth; with 10, 290
        // and 80 the track is 200, so x=110 gives ratio 0.5 and alpha 0.5.
        float startingPoint = mMinX;
        float widthOfTrack = (float) this.mMaxX - startingPoint - mButtonWidth;
        float ratio = ((float) x - startingPoint) / widthOfTrack;
        if (Utils.isICS()) {
            mTextView.setAlpha(1 - ratio);
        }
        // An exact 1 occurs when MOVE clamps the button to the end of the track; any other
        // position cancels the fade, hides the label and re-arms startAnimatingLblRelease.
        if (ratio == 1) {
            mTextView.setVisibility(View.GONE);
            initLblReleaseTextView();
            startAnimatingLblRelease();

        } else {
            mTextView.setVisibility(View.VISIBLE);
            mIsReleaseAnimatorStarted = false;
            mLblReleaseAnimator.cancel();
            mLblRelease.setVisibility(View.GONE);
        }
    }

    @TargetApi(14)
    private void resetTextView() {
        if (Utils.isICS()) {
            mTextView.setAlpha(1);
        }
        mTextView.setVisibility(View.VISIBLE);
        mLblRelease.setVisibility(View.GONE);
    }

    public void setBidEventListener(OnBidEventListener listener) {
        mBidEventListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setState(STATE_ENABLED);
        } else {
            setState(STATE_CLOSED);
        }
    }

    /**
     * Each branch stops animations and ends any drag first, so a running return slide cannot move
     * the button after the change; values other than the three constants do nothing.
     */
    public void setState(final int state) {
        if (state == STATE_CLOSED) {
            stopAnimations();
            mIsDragging = false;
            mDragButton.setVisibility(View.GONE);
            mLblStatus.setText("The Auction is closed.");
            mLblStatus.setBackgroundResource(R.drawable.bg_red_rounded_5);
            mLblStatus.setVisibility(View.VISIBLE);
        } else if (state == STATE_ENABLED) {
            stopAnimations();
            mIsDragging = false;
            mDragButton.setVisibility(View.VISIBLE);
            // Puts the button's left edge at x 0 and resets the hint's alpha and visibility for a
            // fresh drag.
            offsetButton(0);
            fadeText(0);
            initTextView();
            mLblStatus.setVisibility(View.GONE);
        } else if (state == STATE_CURRENT_WINNING_BID) {
            stopAnimations();
            mIsDragging = false;
            mDragButton.setVisibility(View.GONE);
            mLblStatus.setText("You have the winning bid!");
            mLblStatus.setBackgroundResource(R.drawable.bg_green_dark_rounded_5);
            mLblStatus.setVisibility(View.VISIBLE);
        }
    }

    private void startAnimating(final float targetX) {
        // A target at or left of mMinX starts no animation; for example, a release at x 200 with
        // width 80 slides the edge from 160 to mMinX in 160 ms.
        if (targetX <= (float) mMinX) {
            return;
        }

        mAnimator.setFloatValues(targetX, (float) mMinX);
        mAnimator.setDuration(160);
        mAnimator.start();
    }

    private void stopAnimations() {
        mAnimator.cancel();
        mLblReleaseAnimator.cancel();
    }

    private void startAnimatingLblRelease() {
        if (mIsReleaseAnimatorStarted) {
            return;
        }

        mIsReleaseAnimatorStarted = true;
        mLblReleaseAnimator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        if (animator == mAnimator) {
            // The animated value is the button's left edge; the cast truncates it to whole pixels.
            final float dragButtonX = (Float) animator.getAnimatedValue();
            offsetButton((int) dragButtonX);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (mLblReleaseAnimator == animation) {
            // The label becomes visible as the fade starts, so the alpha change from 0 shows.
            mLblRelease.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {
        if (mLblReleaseAnimator == animation) {
            mLblRelease.setVisibility(View.GONE);
        }
        // Both stopAnimations and fadeText reach this through cancel, which lets the fade run
        // again the next time the button reaches the end; onAnimationEnd leaves the flag set, so a
        // completed fade is not repeated while the button stays at the end.
        mIsReleaseAnimatorStarted = false;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
