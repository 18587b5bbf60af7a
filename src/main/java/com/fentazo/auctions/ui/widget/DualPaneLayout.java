package com.fentazo.auctions.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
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
 * A 2 pane layout (for right slideable detail pane).
 * A left view is actually assumed to be the recipient of a LayoutParams with fixed (or wrap) width,
 * and a right view is automatically wrapped to occupy the remaining space
 *
 * Sliding works like this - left pane is adjusting its width, and right pane is moving at the
 * same rate.
 *
 * SaveInstanceState methods were also added to help preserving a state of a screen (where
 * this layout is usually used)
 *
 */
public class DualPaneLayout extends LinearLayout {

    /**
     * Slide duration in milliseconds, shared by both animators.
     */
    private static final int DURATION = 300;

    public static final int STATE_RIGHT_PANE_CLOSED = 0;
    public static final int STATE_RIGHT_PANE_OPEN = 1;

    private View mLeft;
    private View mRight;

    /**
     * Width the left child was declared with, used as its target width while the right pane is
     * open.
     */
    private int mLeftWidth;
    private AnimatorSet mAnimatorSet;
    private OnRightPaneStateChangedListener mListener;

    public DualPaneLayout(Context context) {
        super(context);
        init();
    }

    public DualPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public DualPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The animator set exists only on ICS or later. Its listener is carried into every fresh set
     * by resetAnimatorSet.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void init() {
        setOrientation(HORIZONTAL);
        if(Utils.isICS()) {
            mAnimatorSet = new AnimatorSet();
            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //disable hw layers
                    mLeft.setLayerType(View.LAYER_TYPE_NONE, null);
                    mRight.setLayerType(View.LAYER_TYPE_NONE, null);
                    if(mListener != null) {
                        if(isRightPaneVisible()) {
                            mListener.onRightPaneStateChanged(STATE_RIGHT_PANE_OPEN);
                        } else {
                            mListener.onRightPaneStateChanged(STATE_RIGHT_PANE_CLOSED);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Exactly two children are expected, left first. The left one must declare a fixed or wrap
        // width.
        mLeft = getChildAt(0);
        mRight = getChildAt(1);

        //preserve fixed width for restoring further
        mLeftWidth = mLeft.getLayoutParams().width;

        //force left to occupy the whole screen to ensure proper screen rendering
        mLeft.getLayoutParams().width = LayoutParams.MATCH_PARENT;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState mySavedState = new SavedState(superState);
        mySavedState.isRightPaneVisible = isRightPaneVisible();

        return mySavedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only state produced by onSaveInstanceState is accepted here; anything else fails the
        // cast.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
        if(ss.isRightPaneVisible) {
            // Restored without animation, which only sets the left width back to mLeftWidth.
            showRight(false);
        }
    }

    static class SavedState extends BaseSavedState {
        private boolean isRightPaneVisible;

        public SavedState(Parcel source) {
            super(source);
            // Read order must match writeToParcel: the super state first, then one byte.
            isRightPaneVisible = source.readByte() != 0;
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeByte((byte) (isRightPaneVisible ? 1 : 0));
        }

        @Override
        public String toString() {
            return "DualPaneLayout.SavedState{" +
                    Integer.toHexString(System.identityHashCode(this)) +
                    " isRightPaneVisible=" + isRightPaneVisible + "}";
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public View getLeftView() {
        return mLeft;
    }

    public View getRightView() {
        return mRight;
    }

    @SuppressWarnings(value = "unused")
    public void setLeftWidth(int value) {
        mLeft.getLayoutParams().width = value;
        requestLayout();
    }

    /**
     * Performs a sliding out of a right pane
     */
    public void showRight() {
        showRight(true);
    }

    /**
     * Performs a sliding out of a right pane
     * @param animate True to animate, false otherwise
     */
    public void showRight(boolean animate) {
        if(Utils.isICS() && animate) {
            showRightImpl();
        } else {
            showRightImplCompat();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void showRightImpl() {
        if(mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }

        mRight.clearAnimation();

        //request hw layers
        mLeft.setLayerType(LAYER_TYPE_HARDWARE, null);
        mRight.setLayerType(LAYER_TYPE_HARDWARE, null);

        int totalWidth = getWidth();
        // Example: total 1000 and left 400 give a right pane of 600 that starts translated 1000,
        // fully off screen.
        int rightWidth = totalWidth - mLeftWidth;

        mRight.getLayoutParams().width = rightWidth;
        mRight.setTranslationX(totalWidth);
        requestLayout();

        // The left width shrinks while the right pane slides to 0 over the same duration, so both
        // move at the same rate.
        ObjectAnimator leftAnim = ObjectAnimator.ofInt(this, "leftWidth", mLeft.getWidth(), mLeftWidth).setDuration(DURATION);
        ObjectAnimator rightAnim = ObjectAnimator.ofFloat(mRight, "translationX", mRight.getTranslationX(), 0).setDuration(DURATION);
        // A fresh set is needed because playTogether adds to the animators already held. The
        // listeners are copied over.
        resetAnimatorSet();
        mAnimatorSet.playTogether(leftAnim, rightAnim);
        mAnimatorSet.start();
    }

    private void showRightImplCompat() {
        setLeftWidth(mLeftWidth);
    }

    /**
     * Performs a sliding in of a right pane
     */
    public void hideRight() {
        hideRight(true);
    }

    /**
     * Performs a sliding in of a right pane
     * @param animate True to animate, false otherwise
     */
    public void hideRight(boolean animate) {
        if(Utils.isICS() && animate) {
            hideRightImpl();
        } else {
            hideRightImplCompat();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void hideRightImpl() {
        if(mAnimatorSet != null) {
            mAnimatorSet.cancel();
        }

        mRight.clearAnimation();

        mLeft.setLayerType(LAYER_TYPE_HARDWARE, null);
        mRight.setLayerType(LAYER_TYPE_HARDWARE, null);

        // The left width ends at getWidth() rather than MATCH_PARENT. isRightPaneVisible still
        // reports closed because that width is not less than getWidth().
        ObjectAnimator leftAnim = ObjectAnimator.ofInt(this, "leftWidth", mLeft.getWidth(), getWidth()).setDuration(DURATION);
        ObjectAnimator rightAnim = ObjectAnimator.ofFloat(mRight, "translationX", 0, getWidth()).setDuration(DURATION);
        resetAnimatorSet();
        mAnimatorSet.playTogether(leftAnim, rightAnim);
        mAnimatorSet.start();
    }

    private void hideRightImplCompat() {
        // Without animation the pane closes by restoring MATCH_PARENT. The right pane's width and
        // translation are left unchanged.
        setLeftWidth(LayoutParams.MATCH_PARENT);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void resetAnimatorSet() {
        AnimatorSet fresh = new AnimatorSet();
        for (Animator.AnimatorListener listener : mAnimatorSet.getListeners()) {
            fresh.addListener(listener);
        }
        mAnimatorSet = fresh;
    }

    /**
     * Checks whether a right pane is visible or not
     * @return True is visible, false otherwise
     */
    public boolean isRightPaneVisible() {
        LinearLayout.LayoutParams params = (LayoutParams) mLeft.getLayoutParams();
        // Open only when the left width is an explicit value below the layout width. WRAP_CONTENT
        // (-2) also counts as open.
        return params.width != LayoutParams.MATCH_PARENT && params.width < getWidth();
    }

    public void setListener(OnRightPaneStateChangedListener listener) {
        mListener = listener;
    }

    /**
     * A listener for dual pane layout
     */
    public interface OnRightPaneStateChangedListener {
        /**
         * Called each time a state of a right pane changes (after animation)
         *
         * @param state Either STATE_RIGHT_PANE_OPEN or STATE_RIGHT_PANE_CLOSED
         */
        public void onRightPaneStateChanged(int state);
    }
}
