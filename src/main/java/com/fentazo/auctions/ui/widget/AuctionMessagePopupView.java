/*
 * Shows short status messages in a coloured bar that also holds a static text line and a
 * connection icon. Each showX method maps to a message type, whose colour comes from
 * getBackgroundColorForType, and showMessage takes an animated path when Utils.isICS() returns
 * true and a plain one otherwise. On the animated path the current label fades out, then
 * showNextMessage slides the new one in and schedules mDismissRunnable, whose dismissal slides the
 * label away and brings the static text in. A display duration passed to showWarning lasts only
 * until the next dismissal is scheduled.
 */
package com.fentazo.auctions.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.util.Utils;

public class AuctionMessagePopupView extends FrameLayout {

    /**
     * Error and warning use the same colour resource, so those two types look alike.
     */
    private static final int BACKGROUND_ERROR_COLOR_RES_ID = R.color.red;
    private static final int BACKGROUND_WARNING_COLOR_RES_ID = R.color.red;
    private static final int BACKGROUND_INFO_COLOR_RES_ID = R.color.black80;
    private static final int BACKGROUND_NEUTRAL_COLOR_RES_ID = R.color.grey_66;
    /**
     * Default time in milliseconds before the dismiss runnable runs after a message is shown.
     */
    private static final long DURATION_MESSAGE_DISPLAYED = 3000;

    private TextView mLabel;
    private TextView mStaticLabel;
    /**
     * Text of the static label; animateCommonText re-applies it whenever the static label is shown
     * or hidden.
     */
    private String mText = "";
    /**
     * Distance in pixels that both labels slide, read from a dimension resource in init.
     */
    private int mPopupHeight;
    private Interpolator mAnimInterpolator;
    private int mAnimDuration;
    private long mMessageDisplayDuration = DURATION_MESSAGE_DISPLAYED;
    private boolean mIsConnected;
    private ImageView mStatusImageView;
    private ImageView mBackgroundImageView;
    /**
     * Message held while the current label fades out; the fade-out listener passes it on to
     * showNextMessage.
     */
    private String mNextMessage;
    private int mNextMessageType;

    /**
     * TYPE_INFO also supplies the colour for any unknown type value.
     */
    public static final int TYPE_ERROR = 1;
    public static final int TYPE_WARNING = 2;
    public static final int TYPE_INFO = 0;
    public static final int TYPE_NEUTRAL = 3;
    private AnimatorListenerAdapter mFadeOutExistingMessageAnimatorListener;
    private AnimatorListenerAdapter mDismissAnimatorListener;

    public AuctionMessagePopupView(Context context) {
        super(context);
        init();
    }

    public AuctionMessagePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AuctionMessagePopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_auction_message_popup, this);
        getContext().getResources().getBoolean(R.bool.isTablet);
        // Tints the background image by blending in the black20 colour in overlay mode.
        ColorFilter colorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.black20), PorterDuff.Mode.OVERLAY);
        mLabel = (TextView) findViewById(R.id.lblLabel);
        mStaticLabel = (TextView) findViewById(R.id.lblStaticLabel);
        mStatusImageView = (ImageView) findViewById(R.id.imgConnectionStatus);
        mBackgroundImageView = (ImageView) findViewById(R.id.imgBackground);
        mBackgroundImageView.setImageResource(R.drawable.bg_messagepopupview);
        mBackgroundImageView.setColorFilter(colorFilter);
        mAnimInterpolator = new AccelerateDecelerateInterpolator();
        mPopupHeight = getResources().getDimensionPixelSize(R.dimen.auction_room_message_popup_height);
        mAnimDuration = getResources().getInteger(R.integer.auction_message_popup_animTime);
        if (Utils.isICS()) {
            // These listeners are created only on the Utils.isICS() path, and showMessageImpl
            // hands the fade-out one to the label's animator.
            mDismissAnimatorListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    AuctionMessagePopupView.this.setVisibility(View.VISIBLE);
                }
            };
            mFadeOutExistingMessageAnimatorListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Runs once the label has faded out and shows the message saved by
                    // showMessageImpl.
                    showNextMessage(mNextMessage, mNextMessageType);
                }
            };
        }
        setVisibility(VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int getBackgroundColorForType(int type) {
        int colorResId;

        switch (type) {
            case TYPE_ERROR:
                colorResId = BACKGROUND_ERROR_COLOR_RES_ID;
                break;
            case TYPE_WARNING:
                colorResId = BACKGROUND_WARNING_COLOR_RES_ID;
                break;
            case TYPE_NEUTRAL:
                colorResId = BACKGROUND_NEUTRAL_COLOR_RES_ID;
                break;
            case TYPE_INFO:
            default:
                colorResId = BACKGROUND_INFO_COLOR_RES_ID;
        }
        return getResources().getColor(colorResId);
    }

    public void showInfo(String message) {
        showMessage(message, TYPE_INFO);
    }

    public void showWarning(String message) {
        showMessage(message, TYPE_WARNING);
    }

    /**
     * A non-zero duration applies to this one message, and zero keeps whatever duration is
     * pending; showWarning(msg, 5000) keeps it up for 5000 ms, and the next message is back to
     * 3000 ms.
     */
    public void showWarning(String message, long duration) {
        if (duration != 0) {
            mMessageDisplayDuration = duration;
        }
        showMessage(message, TYPE_WARNING);
    }

    public void showError(String error) {
        showMessage(error, TYPE_ERROR);
    }

    public void showMessage(String message) {
        showMessage(message, TYPE_INFO);
    }

    public void showNeutral(String message) {
        showMessage(message, TYPE_NEUTRAL);
    }

    public void showMessage(String message, int type) {
        if (Utils.isICS()) {
            showMessageImpl(message, type);
        } else {
            showMessageImplCompat(message, type);
        }
    }

    public void setText(String text) {
        mText = text;
        mStaticLabel.setText(mText);
    }

    /**
     * While connected, the static label shows the connected string instead of going blank.
     */
    public void clearText() {
        mText = "";
        mStaticLabel.setText(mIsConnected ? getContext().getString(R.string.bidding_room_connected) : "");
        mLabel.setText(mText);
    }
    public void setConnected(boolean connected) {
        mIsConnected = connected;
        if (connected) {
            mStatusImageView.setImageResource(R.drawable.ic_connected);
        } else {
            mStatusImageView.setImageResource(R.drawable.ic_disconnected);
        }
        // TODO: if not connected, set grey background?
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void showMessageImpl(String message, int type) {
        mLabel.clearAnimation();
        mLabel.removeCallbacks(mDismissRunnable);

        // With the bar visible, the current label first fades to alpha 0 over mAnimDuration, and
        // the new text is applied in the listener.
        if (getVisibility() == VISIBLE) {
            // animate transition to next message
            mNextMessage = message;
            mNextMessageType = type;
            mLabel.animate()
                    .setDuration(mAnimDuration)
                    .alpha(0)
                    .setListener(mFadeOutExistingMessageAnimatorListener)
                    .start();
        } else {
            setBackgroundColor(getBackgroundColorForType(type));
            mLabel.setText(message);
            // Dismissal is scheduled on this view, then the duration is reset so that an override
            // from showWarning lasts for one message.
            postDelayed(mDismissRunnable, mMessageDisplayDuration);
            mMessageDisplayDuration = DURATION_MESSAGE_DISPLAYED;
        }

    }

    /**
     * Without animation, text, colour and visibility are set at once, and dismissal is scheduled
     * the same way.
     */
    private void showMessageImplCompat(String message, int type) {
        // quick and dirty for api < 14
        // TODO: animate text update
        mLabel.setText(message);
        setBackgroundColor(getBackgroundColorForType(type));
        setVisibility(View.VISIBLE);
        postDelayed(mDismissRunnable, mMessageDisplayDuration);
        mMessageDisplayDuration = DURATION_MESSAGE_DISPLAYED;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void showNextMessage(String message, int type) {
        // The static label is made transparent while a message is in view.
        animateCommonText(false);
        // The label's animator keeps its listener across animations, so clearing it stops the
        // later slide-in and slide-out from calling this method again.
        mLabel.animate().setListener(null);
        if (getVisibility() != View.VISIBLE) {
            showMessage(message, type);
        } else {
            setBackgroundColor(getBackgroundColorForType(type));
            mLabel.setText(message);
            // The label starts one bar height lower at full alpha and slides up to its resting
            // place; a 48 px height moves it from 48 to 0.
            mLabel.setTranslationY(mPopupHeight);
            mLabel.setAlpha(1f);
            mLabel.animate()
                    .setDuration(mAnimDuration)
                    .translationY(0)
                    .start();
            postDelayed(mDismissRunnable, mMessageDisplayDuration);
            mMessageDisplayDuration = DURATION_MESSAGE_DISPLAYED;
        }
    }

    private Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private void dismiss() {
        if (Utils.isICS()) {
            dismissImpl();
        } else {
            dismissImplCompat();
        }
    }

    /**
     * Slides the label down by the bar height, out of view, and brings the static label in at the
     * same time.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void dismissImpl() {
        mLabel.clearAnimation();
        mLabel.animate()
                .setDuration(mAnimDuration)
                .translationY(mPopupHeight)
                .start();
        animateCommonText(true);
    }

    private void dismissImplCompat() {
        setVisibility(View.VISIBLE);
    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void animateBackgroundChange(int newColor) {
        int colorFrom = getDrawingCacheBackgroundColor();
        int colorTo = newColor;
        if (colorFrom != colorTo) {
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
            colorAnimation.start();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void animateCommonText(boolean show) {
        mStaticLabel.setText(mText);
        if (show) {
            mStaticLabel.setTranslationY(mPopupHeight);
        }
        mStaticLabel.setAlpha(show ? 1f : 0f);
        mStaticLabel.animate()
                .setDuration(mAnimDuration)
                .translationY(0)
                .start();
    }
}
