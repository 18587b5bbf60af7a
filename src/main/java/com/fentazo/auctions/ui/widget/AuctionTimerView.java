/*
 * Draws a horizontal countdown bar: a gradient bitmap, rebuilt on each size change, fills the
 * view, and the part past the fraction of time left is painted over in white. setTimerPeriod and
 * setTimeLeft only store values; the fraction is read at the next onDraw.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AuctionTimerView extends View {
    public static final String TAG = AuctionTimerView.class.getSimpleName();
    private Paint mTimerPaint;
    /**
     * The default period is 30 seconds; it is the denominator used in setTimeLeft.
     */
    private long mTimerPeriod = DateUtils.SECOND_IN_MILLIS * 30;
    /**
     * Fraction of the period remaining, capped at 1; at 1 no cover is drawn.
     */
    private float mPercentLeft = 1.0F;
    private Bitmap mGradientBitmap;
    private RectF mBoundingRectF;

    public AuctionTimerView(Context context) {
        super(context);
        init();
    }

    public AuctionTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mTimerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimerPaint.setStyle(Paint.Style.FILL);
        mTimerPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.i(TAG, "onSizeChanged: " + w + "x" + h);
        int xpadding = (getPaddingLeft() + getPaddingRight());
        int ypadding = (getPaddingTop() + getPaddingBottom());
        int minWidth = w - xpadding;
        int minHeight = h - ypadding;

        mBoundingRectF = new RectF();
        mBoundingRectF.left = (float) getPaddingLeft();
        mBoundingRectF.top = (float) getPaddingTop();
        mBoundingRectF.right = mBoundingRectF.left + minWidth - getPaddingRight();
        mBoundingRectF.bottom = mBoundingRectF.top + minHeight - getPaddingBottom();

        mGradientBitmap = Bitmap.createBitmap(minWidth, minHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mGradientBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);

        // Gradient stops placed at fractions of the width, expressed in degrees of a 360 degree dial
        int markGradient1 = (int) ((float) minWidth * (120.0F / 360F));
        // For a 360 px bitmap the stops fall at 120, 160 and 220 px.
        int markGradient2 = (int) ((float) minWidth * (160.0F / 360F));
        int markGradient3 = (int) ((float) minWidth * (220.0F / 360F));

        LinearGradient gradientG2Y = new LinearGradient(markGradient1, 0, markGradient2, 0, 0xFFD30000, 0xFFFA6900, Shader.TileMode.CLAMP);
        paint.setShader(gradientG2Y);
        // The first gradient is clamped, so everything left of markGradient1 takes its start
        // colour, and only the band between markGradient1 and markGradient2 blends.
        canvas.drawRect(0, 0, markGradient2, minHeight, paint);

        // This gradient runs diagonally, from the top at markGradient2 to the bottom at
        // markGradient3, and fills the rest of the width.
        LinearGradient gradientY2R = new LinearGradient(markGradient2, 0, markGradient3, minHeight, 0xFFFA6900, 0xFF8FBE00, Shader.TileMode.CLAMP);
        paint.setShader(gradientY2R);
        canvas.drawRect(markGradient2, 0, minWidth, minHeight, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mGradientBitmap, 0, 0, null);
        if (mPercentLeft < 1.0F) {
            // The cover runs from the remaining fraction of the right edge to the right edge:
            // percent 0.25 with right 300 covers 75 to 300. left is recomputed on every draw, so
            // overwriting it does not accumulate.
            mBoundingRectF.left = (int) (mPercentLeft * mBoundingRectF.right);
            canvas.drawRect(mBoundingRectF, mTimerPaint);
        }
    }

    public void setTimerPeriod(long timerPeriodMS) {
        mTimerPeriod = timerPeriodMS;
    }

    public void setTimeLeft(long timeLeftMS) {
        // For example, 12000 ms left of 30000 gives 0.4; any time beyond the period still gives 1.
        mPercentLeft = Math.min((float) timeLeftMS / (float) mTimerPeriod, 1.0F);
    }

}
