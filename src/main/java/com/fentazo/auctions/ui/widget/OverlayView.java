/*
 * Shows a one-line label over an image: a LinearLayout holding a single TextView, pinned to the
 * bottom, whose text is centred. In the default mode onDraw paints a horizontal band under the
 * text at the bottom edge, as tall as the text view. In centred mode it instead moves the text
 * view to the vertical centre and draws no band. Callers style it through the setters and call
 * clearState before reusing it, which rebuilds the text view and resets the colours.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.R;

public class OverlayView extends LinearLayout {
    private int mBackgroundColorResId;

    private boolean isRotated = false;

    private boolean mIsCentered;

    private Paint mPaint = new Paint();

    private TextView mMainTextView;

    private LayoutParams mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);


    private float mTextViewHeight = 0;

    /**
     * Builds the label and resets the band paint. It runs from the constructor and again from
     * clearState, so every reset starts with a fresh TextView, new bottom-gravity layout params,
     * and a grey paint at alpha 150 of 255.
     */
    private void initViews() {
        mMainTextView = new TextView(getContext());
        mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mLayoutParams.gravity = Gravity.BOTTOM;
        mMainTextView.setLayoutParams(mLayoutParams);
        mMainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.overlayview_fontsize));
        mMainTextView.setGravity(Gravity.CENTER);
        addView(mMainTextView);
        mPaint.setColor(getResources().getColor(R.color.grey_b2));
        mPaint.setAlpha(150);
    }

    public void setBackgroundColorResId(int colorResId) {
        mBackgroundColorResId = colorResId;
        setBackgroundColor(getResources().getColor(mBackgroundColorResId));
    }

    public void setOverlayBarColorResId(int colorResId) {
        // Paint.setColor replaces all four ARGB channels, so the alpha of 150 set in initViews is
        // lost and the band takes the resource colour's own alpha.
        mPaint.setColor(getResources().getColor(colorResId));
    }

    public void setTextColorResId(int colorResId) {
        mMainTextView.setTextColor(getResources().getColor(colorResId));
    }

    public OverlayView(Context context) {
        this(context, null, 0);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    public void rotateTextView() {
        isRotated = true;
    }

    public void setTextResource(int resId) {
        mMainTextView.setText(getResources().getString(resId));
    }

    /**
     * Sets the text shown in the overlay.
     * @param text
     */
    public void setText(String text) {
        mMainTextView.setText(text);
    }

    public void setTextTypeface(Typeface typeface, int textStyle) {
        mMainTextView.setTypeface(typeface, textStyle);
    }

    /**
     * Centers the container of the text, but the text itself is always centered.
     * @param isCentered
     */
    public void setCentered(boolean isCentered) {
        mIsCentered = isCentered;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The text view's height is read once, at the first draw where it is nonzero, and kept
        // after that, including across clearState.
        if (mTextViewHeight == 0) {
            mTextViewHeight = mMainTextView.getHeight();
        }
        if (mIsCentered) {
            mLayoutParams.gravity = Gravity.CENTER;
            mMainTextView.setLayoutParams(mLayoutParams);
        } else {
            // The stroke is centred on the line. With a view 200 px tall and a 40 px text view,
            // the line sits at y = 180 and the band covers y = 160 to 200, exactly behind the
            // text.
            mPaint.setStrokeWidth(mTextViewHeight);
            canvas.drawLine(0, getHeight() - mTextViewHeight / 2,
                    getWidth(), getHeight() - mTextViewHeight / 2,
                    mPaint);
        }
        super.onDraw(canvas);
    }

    public void clearState() {
        isRotated = false;
        mIsCentered = false;
        setBackgroundColorResId(R.color.transparent);
        // The old TextView is dropped and initViews adds a new one, so any text, colour and
        // typeface set earlier are cleared.
        removeView(mMainTextView);
        initViews();
        // Runs after initViews, which set the paint to grey, so the band stays transparent until a
        // caller sets a colour.
        setOverlayBarColorResId(R.color.transparent);
    }

    /**
     * Gets a rotation angle of (an unclamped) diagonal starting at the lower left corner and ends
     * at the upper right.
     */
    private float getAngle(){
        // For a square view tan is 1 and atan gives 45 degrees, so the method returns 315. With
        // zero width and nonzero height the ratio is infinite, atan gives 90, and the result is
        // 270.
        double tanAlpha = (double)getHeight() / (double)getWidth();
        double alpha = Math.atan(tanAlpha);
        return (360f - (float)((alpha * 180) / Math.PI));
    }

}
