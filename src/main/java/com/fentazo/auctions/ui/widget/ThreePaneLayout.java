/*
 * Turns three inflated children into left, middle and right panes laid out side by side, where
 * showing the right pane slides all three left by the left pane's declared width while the middle
 * pane narrows to that width, and hiding reverses it. When Utils.isICS() is true and animation is
 * requested, panes move by translation and the middle width is animated through setMiddleWidth;
 * otherwise only layout-param widths are swapped. The left default width is read at inflation and
 * the middle default width after the first posted run. Saved state keeps whether the right pane
 * was visible, and the posted runnable replays it. A listener hears each pane's state when its
 * slide ends.
 */
package com.fentazo.auctions.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fentazo.auctions.util.Utils;

/**
 * This is a LinearLayout that contains 3 elements, which will represent panes. This specific implementation
 * allows the ability to slide the right pane into view by translating all the elements over by the default width
 * of the left pane (the one on the farthest left).
 *
 * This layout restores the right pane if it was visible at the time of the configuration change.
 */
public class ThreePaneLayout extends LinearLayout {

    public static final String TAG = ThreePaneLayout.class.getSimpleName();

    /**
     * Milliseconds, shared by the pane translations and the middle-width animator so both finish
     * together.
     */
    private static final int DURATION = 300;

    /**
     * Passed to the listener as the state argument.
     */
    public static final int STATE_PANE_HIDDEN = 0;
    public static final int STATE_PANE_VISIBLE = 1;

    /**
     * Passed to the listener to name the pane; each equals that pane's child index.
     */
    public static final int PANE_LEFT = 0;
    public static final int PANE_MIDDLE = 1;
    public static final int PANE_RIGHT = 2;

    private View mLeft;
    /**
     * The declared layout width, not a measured one; it is the distance every pane slides and the
     * width the middle pane shrinks to.
     */
    private int mLeftWidthDefault;

    private View mMiddle;
    /**
     * Measured width captured after inflation and restored whenever the right pane is hidden.
     */
    private int mMiddleWidthDefault;

    private View mRight;

    /**
     * Set by onRestoreInstanceState and consumed once by the runnable posted in onFinishInflate.
     */
    private SavedState mSavedState;

    public interface OnPaneStateChangedListener {
        public void onPaneStateChanged(int pane, int state);
    }

    private OnPaneStateChangedListener mListener;


    public ThreePaneLayout(Context context) {
        super(context);
        init();
    }

    public ThreePaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public ThreePaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Exactly three children are required; more or fewer throws during inflation.
        if (getChildCount() != 3) {
            throw new IllegalStateException("ThreePaneLayout requires 3 children to act as panes");
        }

        mLeft = getChildAt(0);
        mMiddle = getChildAt(1);
        mRight = getChildAt(2);

        // Read from layout params because nothing has been measured yet at inflation time.
        mLeftWidthDefault = mLeft.getLayoutParams().width;

        // Deferred so the middle width is read after the view has been laid out, when getWidth()
        // no longer returns 0.
        post(new Runnable() {
            @Override
            public void run() {
                mMiddleWidthDefault = mMiddle.getWidth();

                // Non-null only if onRestoreInstanceState ran before this runnable; cleared
                // afterwards so the restore is applied once.
                if (mSavedState != null) {
                    if (mSavedState.isRightPaneVisible) {
                        // Non-animated, so the restored layout appears directly in its final shown
                        // form.
                        showRight(false);
                    }

                    mSavedState = null;
                }
            }
        });
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        // The flag comes from isRightPaneVisible, which judges visibility differently on each
        // path.
        ss.isRightPaneVisible = isRightPaneVisible();

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the state was produced by this class's onSaveInstanceState.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        mSavedState = ss;
    }

    public View getLeftView() {
        return mLeft;
    }

    public View getMiddleView() {
        return mMiddle;
    }

    public View getRightView() {
        return mRight;
    }

    /**
     * Serves as the "middleWidth" property that the ObjectAnimator in showRightImpl drives, so
     * each frame writes the width and requests a layout.
     */
    public void setMiddleWidth(int value) {
        mMiddle.getLayoutParams().width = value;
        requestLayout();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void resetPane(View pane, int offset) {
        // Sets an absolute translation, unlike translatePanes, which moves relative to the current
        // value.
        pane.setTranslationX(offset);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void translatePanes(int deltaX, View... panes) {
        for (final View pane : panes) {
            pane.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            pane.animate().translationXBy(deltaX).setDuration(DURATION).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    pane.setLayerType(View.LAYER_TYPE_NONE, null);

                    if (mListener != null) {
                        int paneState;

                        // getX() is left plus translation, so a pane is HIDDEN when it sits left
                        // of 0 or past the layout's width; after showing, the left pane's x is
                        // minus its default width.
                        if (pane.getX() < 0 || pane.getX() > getWidth()) {
                            paneState = STATE_PANE_HIDDEN;
                        } else {
                            paneState = STATE_PANE_VISIBLE;
                        }

                        // Matched by identity to report the pane constant.
                        if (pane == mLeft) {
                            mListener.onPaneStateChanged(PANE_LEFT, paneState);
                        } else if (pane == mMiddle) {
                            mListener.onPaneStateChanged(PANE_MIDDLE, paneState);
                        } else if (pane == mRight) {
                            mListener.onPaneStateChanged(PANE_RIGHT, paneState);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
        }
    }


    public void showRight() {
        showRight(true);
    }

    /**
     * Shows the right pane, animated if requested and supported
     */
    public void showRight(boolean animate) {
        // The animated path is taken only when Utils.isICS() is true and animation is requested;
        // every other call uses the layout-param swap.
        if (Utils.isICS() && animate) {
            showRightImpl();
        } else {
            showRightImplCompat();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void showRightImpl() {
        // Skips when already slid left, or when the left pane has width 0 from the compat path.
        if (mLeft.getTranslationX() < 0 || mLeft.getWidth() == 0) {
            return;
        }

        mLeft.clearAnimation();
        mMiddle.clearAnimation();
        mRight.clearAnimation();

            /* Use hardware layers while the panes animate */
        mLeft.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mMiddle.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mRight.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // For a 1200-wide layout, 300 left width and 8 px margins: 1200 - 300 - 8 - 8 = 884, so
        // after the slide the 300-wide middle plus the right pane fill the layout.
        int rightWidth = getWidth() - mLeftWidthDefault;
        rightWidth -= ((LinearLayout.LayoutParams) mRight.getLayoutParams()).leftMargin;
        rightWidth -= ((LinearLayout.LayoutParams) mRight.getLayoutParams()).rightMargin;
        mRight.getLayoutParams().width = rightWidth;

        requestLayout();

        // Shifts all three panes left by the left width; the left pane ends fully off screen.
        translatePanes(-1 * mLeftWidthDefault, mLeft, mMiddle, mRight);

        // Runs alongside the translation, shrinking the middle from its current width to the left
        // default width through setMiddleWidth.
        final ObjectAnimator animator = ObjectAnimator.ofInt(this, "middleWidth", mMiddle.getWidth(), mLeftWidthDefault);
        animator.setDuration(DURATION);
        animator.start();
    }

    private void showRightImplCompat() {
        // A left width of 0 means the compat layout is already showing the right pane.
        if (mLeft.getWidth() == 0) {
            return;
        }

        int rightWidth = getWidth() - mLeftWidthDefault;
        rightWidth -= ((LinearLayout.LayoutParams) mRight.getLayoutParams()).leftMargin;
        rightWidth -= ((LinearLayout.LayoutParams) mRight.getLayoutParams()).rightMargin;

        // Without translation the left pane collapses to 0, the middle takes its width and the
        // right pane gets the rest.
        mLeft.getLayoutParams().width = 0;
        mMiddle.getLayoutParams().width = mLeftWidthDefault;
        mRight.getLayoutParams().width = rightWidth;

        requestLayout();
    }


    public void hideRight() {
        hideRight(true);
    }

    /**
     * Hides the right pane, animated if requested and supported
     */
    public void hideRight(boolean animate) {
        if (Utils.isICS() && animate) {
            hideRightImpl();
        } else {
            hideRightImplCompat();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void hideRightImpl() {
        // Skips when the panes are untranslated and the left pane has width, meaning the right
        // pane is already hidden.
        if (mLeft.getTranslationX() == 0 && mLeft.getWidth() > 0) {
            return;
        }

        mLeft.clearAnimation();
        mMiddle.clearAnimation();
        mRight.clearAnimation();

            /* Use hardware layers while the panes animate */
        mLeft.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mMiddle.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mRight.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Widths are restored at once; only the positions animate, so the middle pane jumps back
        // to its default width.
        mLeft.getLayoutParams().width = mLeftWidthDefault;
        mMiddle.getLayoutParams().width = mMiddleWidthDefault;
        mRight.getLayoutParams().width = 0;

        requestLayout();

        // Panes are placed at minus the left width, then slid back by the same amount to 0; coming
        // from the animated show this changes nothing, while from the compat layout it makes the
        // panes slide in.
        resetPane(mLeft, -1 * mLeftWidthDefault);
        resetPane(mMiddle, -1 * mLeftWidthDefault);
        resetPane(mRight, -1 * mLeftWidthDefault);

        translatePanes(mLeftWidthDefault, mLeft, mMiddle, mRight);
    }

    private void hideRightImplCompat() {
        // A right width of 0 means the compat layout already hides the right pane.
        if (mRight.getWidth() == 0) {
            return;
        }

        mLeft.getLayoutParams().width = mLeftWidthDefault;
        mMiddle.getLayoutParams().width = mMiddleWidthDefault;
        mRight.getLayoutParams().width = 0;

        requestLayout();
    }

    /**
     * @return true if the right pane is visible
     */
    @SuppressLint("NewApi")
    public boolean isRightPaneVisible() {
        // When Utils.isICS() is true this is judged by position: with a 300 left and 900 middle in
        // a 1200 layout, the hidden right pane sits at x = 1200, not under 1200, so false.
        if (Utils.isICS()) {
            return mRight.getX() < getWidth();
        }

        return mRight.getWidth() > 0;
    }

    /**
     * One listener only; each call replaces it, and null stops the callbacks.
     */
    public void setListener(OnPaneStateChangedListener listener) {
        mListener = listener;
    }

    /**
     * Carries the right-pane flag across configuration changes, stored as one byte after the
     * superclass state.
     */
    static class SavedState extends BaseSavedState {

        private boolean isRightPaneVisible;

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            // Read in the same order writeToParcel writes it: superclass state first, then the
            // byte.
            isRightPaneVisible = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeByte((byte) (isRightPaneVisible ? 1 : 0));
        }

        @Override
        public String toString() {
            return "ThreePaneLayout.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " isRightPaneVisible=" + isRightPaneVisible + "}";
        }
    }

}
