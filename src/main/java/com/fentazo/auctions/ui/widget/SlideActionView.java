/*
 * A slide-to-confirm control: it draws a rounded track, a white round button with a tinted arrow,
 * and two labels held in frames that are never attached to a window and are drawn straight onto
 * this view's canvas. Touches drag the button by setting mSlideOffset, and onDraw clamps it to the
 * track and fills the track up to the button. Letting go at or past the track's right edge reports
 * a confirmation and leaves the button there until dismissSlide; letting go earlier reports a stop
 * and sends the button back. onSizeChanged must run before drawing, because it builds the track
 * path and its edges.
 */
package com.fentazo.auctions.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.Utils;

/**
 * Implements AnimatorUpdateListener so that the return animation's frames arrive in
 * onAnimationUpdate.
 */
public class SlideActionView extends View implements ValueAnimator.AnimatorUpdateListener {

	public static final String TAG = SlideActionView.class.getSimpleName();
	/**
	 * While this is true, drag start, drag stop and confirmation are each logged through LogUtil.
	 */
	private static final boolean DEBUG = true;
	
	/**
	 * Callbacks are made from onTouchEvent, and onSlideStarted only fires when a drag is not
	 * already running.
	 */
	public interface Listener {
		/** Called when the user sets the offset button to the 100% position. This button stays in this position until a call to {@link SlideActionView#dismissSlide()} is made **/
		public void onSlideConfirmed();
		/** Called when the user starts dragging the button. If addditionally released in a position under 100%, {@link Listener#onSlideStopped()} will be called. **/
		public void onSlideStarted();
		/** Called when the user releases the button in a position under 100%. **/
		public void onSlideStopped();
	}
	
	/**
	 * onMeasure ignores the height spec and always uses this height.
	 */
	private static final int DIMEN_VIEW_HEIGHT_DIPS = 68;
	private static final int DIMEN_MARGINS_Y_DIPS = 10;
	private static final int DIMEN_MARGINS_INNER_RECTANGLE_X_DIP = 34;
	private static final int DIMEN_TEXT_PADDING_LEFT_DIPS = 24;
	/**
	 * Equal to the track's inner margin, so the centred background label is pushed right by the
	 * same 34 dp.
	 */
	private static final int DIMEN_BACKGROUND_TEXT_PADDING_LEFT_DIPS = DIMEN_MARGINS_INNER_RECTANGLE_X_DIP;
	
	/** The slider button. Color: white **/
	private Paint mButtonPaint;
	/** The fill for the enclosing rounded rect. Color: R.color.background_slideActionView_inner **/
	private Paint mBGPaint;
	/** The foreground active fill **/
	private Paint mBGActivePaint;
	/** The arrow on the slider button. Color: R.color.theme_color **/
	private Paint mArrowPaint;
	
	private Path mBackgroundPath;
	/**
	 * The x of the button centre in view pixels, set by touches and animation frames; it may lie
	 * outside the track, because onDraw clamps it only when drawing.
	 */
	private float mSlideOffset;
	/**
	 * The hit area that ACTION_DOWN tests. It is rebuilt only in onDraw while enabled, so it
	 * starts empty and no drag can begin before the first enabled draw.
	 */
	private RectF mButtonRect;
	/**
	 * True from an accepted ACTION_DOWN until ACTION_UP or ACTION_CANCEL; ACTION_MOVE is ignored
	 * while it is false.
	 */
	private boolean mIsDragging;
	private float mMidPointY;	// Half the view's height, also used as the button's radius
	
	private final float mMarginY;	// The inset for the button and bg's top / bottom.
	private final float mInnerRectangleMarginX; // The x position of the inner rectangle of this view.
	/**
	 * Ends of the track's straight section, set by updatePath; the drawn button centre is clamped
	 * between them.
	 */
	private float mRectangleLeftEdge;
	private float mRectangleRightEdge;
	
	/**
	 * Holds the background label; it is measured and laid out by hand in onMeasure because it has
	 * no parent.
	 */
	private FrameLayout mFrame;
	private FrameLayout mActiveFrame;
	private TextView mActiveTextView;
	private TextView mBackgroundTextView;
	private ValueAnimator mSlideAnimator;
	private Listener mListener;
	private Bitmap mBitmapArrow;
	/**
	 * When true, the whole track is drawn in the active colour with the active label centred,
	 * whatever the offset.
	 */
	private boolean mActiveForeground;
	
	public SlideActionView(Context context) {
		super(context);
		
		// The final margins are assigned in each constructor, since init() cannot assign final
		// fields.
		mMarginY = Utils.convertDpToPx(DIMEN_MARGINS_Y_DIPS);
		mInnerRectangleMarginX = Utils.convertDpToPx(DIMEN_MARGINS_INNER_RECTANGLE_X_DIP);
		init();
	}

	public SlideActionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mMarginY = Utils.convertDpToPx(DIMEN_MARGINS_Y_DIPS);
		mInnerRectangleMarginX = Utils.convertDpToPx(DIMEN_MARGINS_INNER_RECTANGLE_X_DIP);
		init();
	}

	public SlideActionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mMarginY = Utils.convertDpToPx(DIMEN_MARGINS_Y_DIPS);
		mInnerRectangleMarginX = Utils.convertDpToPx(DIMEN_MARGINS_INNER_RECTANGLE_X_DIP);
		init();
	}

	private void init() {
		// Outside edit mode only; in edit mode the paints, frames and path stay null, which is why
		// onMeasure, onSizeChanged and onDraw check this flag too.
		if (!isInEditMode()) {
			mBGPaint = new Paint();
			mBGPaint.setColor(getResources().getColor(R.color.background_slideActionView_inner));
			mBGPaint.setDither(true);
			mBGPaint.setAntiAlias(true);
	
			mBGActivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mBGActivePaint.setColor(getResources().getColor(R.color.black));
			
			mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mButtonPaint.setColor(Color.WHITE);

			mBackgroundTextView = new TextView(getContext());		
			mBackgroundTextView.setTextAppearance(getContext(), R.style.SlideActionView_BackgroundTextAppearance);

			mFrame = new FrameLayout(getContext());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			mFrame.addView(mBackgroundTextView, params);
			mBackgroundTextView.setGravity(Gravity.CENTER);
			mBackgroundTextView.setPadding(Utils.convertDpToPx(DIMEN_BACKGROUND_TEXT_PADDING_LEFT_DIPS), 0, 0, 0);

			mActiveFrame = new FrameLayout(getContext());
			mActiveTextView = new TextView(getContext());
			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mActiveFrame.addView(mActiveTextView, params2);
			mActiveTextView.setGravity(Gravity.CENTER_VERTICAL);
			mActiveTextView.setPadding(Utils.convertDpToPx(DIMEN_TEXT_PADDING_LEFT_DIPS), 0, 0, 0);
			mActiveTextView.setTextAppearance(getContext(), R.style.SlideActionView_ForegroundTextAppearance);
			
			mButtonRect = new RectF();
			mBackgroundPath = new Path();
			mBackgroundPath.setFillType(Path.FillType.EVEN_ODD);
	
			mBitmapArrow = BitmapFactory.decodeResource(getResources(), R.drawable.ic_bid_arrow);
			mArrowPaint = new Paint(getResources().getColor(R.color.theme_color));
			// The MULTIPLY filter tints the arrow bitmap with the theme colour.
			mArrowPaint.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.theme_color), PorterDuff.Mode.MULTIPLY));

			if (Utils.isICS()) {
				// The 0 to 100 range is replaced by startAnimatingButton before each run; below
				// ICS the animator stays null.
				mSlideAnimator = ValueAnimator.ofFloat(0.f, 100.f);
				mSlideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
				mSlideAnimator.addUpdateListener(this);
				mSlideAnimator.setDuration(160);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The width is taken from the spec whatever its mode; the height is always the fixed 68
		// dp.
		final int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		final int measureHeight = Utils.convertDpToPx(DIMEN_VIEW_HEIGHT_DIPS);
		
		if (!isInEditMode()) {
			// The frames are not children of any view, so no layout pass reaches them; measuring
			// them and laying them out at the full view bounds here lines their drawing up with
			// this view's canvas.
			mFrame.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY));
			mFrame.layout(0, 0, measureWidth, measureHeight);
	
			mActiveFrame.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY));
			mActiveFrame.layout(0, 0, measureWidth, measureHeight);
		}

		setMeasuredDimension(measureWidth, measureHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!isInEditMode()) {
			// Half the height is also the button radius, so the button circle touches the top and
			// bottom of the view.
			mMidPointY = h / 2.f;
			updatePath();
		}
	}

	/**
	 * Builds a stadium shape: straight top and bottom edges between the inner margins, with
	 * half-circle caps centred on each edge. For a 68 dp view with 10 dp margins, the cap radius
	 * is (68-20)/2 = 24 dp, so with a 34 dp inner margin the track runs from 10 dp to width minus
	 * 10 dp.
	 */
	private void updatePath() {
		mBackgroundPath.reset();
		
		final int width = getWidth();
		final int height = getHeight();

		// rounded rect
		mBackgroundPath.moveTo(mInnerRectangleMarginX, mMarginY);
		mRectangleLeftEdge = mInnerRectangleMarginX;
		mBackgroundPath.lineTo(width - mInnerRectangleMarginX, mMarginY);
		mRectangleRightEdge = width - mInnerRectangleMarginX;
		float circleRadius = (height - 2*mMarginY)/2;
		RectF boundingBox = new RectF();
		// right arc
		boundingBox.left = mRectangleRightEdge - circleRadius;
		boundingBox.right = mRectangleRightEdge + circleRadius;
		boundingBox.top = mMarginY;
		boundingBox.bottom = height - mMarginY;
		// Starts at 270 degrees (the top) and sweeps 180 degrees clockwise to the bottom, forming
		// the right cap.
		mBackgroundPath.arcTo(boundingBox, 270, 180);
		// bottom edge
		mBackgroundPath.lineTo(mInnerRectangleMarginX, height - mMarginY);
		// left arc
		boundingBox.left = mRectangleLeftEdge - circleRadius;
		boundingBox.right = mRectangleLeftEdge + circleRadius;
		// Starts at 90 degrees (the bottom) and sweeps to the top, forming the left cap; close()
		// joins it back to the start point.
		mBackgroundPath.arcTo(boundingBox, 90, 180);
		mBackgroundPath.close();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final boolean isEnabled = isEnabled();
		final float x = event.getX();
		final float y = event.getY();
		
		switch(action) {
		
		case MotionEvent.ACTION_DOWN:
			// start dragging if we're touching the button
			if (isEnabled && mButtonRect.contains(x, y)) {
				if (mListener != null && !mIsDragging) {
					mListener.onSlideStarted();
				}
				
				mIsDragging = true;
				// The button jumps so that its centre sits under the finger.
				offsetButton(x);
				if (DEBUG) {
					LogUtil.LOGD(TAG, "DEBUG: startDragging");	
				}
			}
			break;
		
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isEnabled && mIsDragging) {
				if (DEBUG) {
					LogUtil.LOGD(TAG, "DEBUG: stopDragging");	
				}
				// if the button is at the right end, read this as a confirmation
				final boolean isSwipedToEnd = mSlideOffset >= mRectangleRightEdge;
				
				if (isSwipedToEnd) {
					notifyListenerSlideConfirmed();
				} else {
					if (mListener != null) {
						mListener.onSlideStopped();
					}
					// Starts the return from the offset where the finger let go.
					startAnimatingButton(mSlideOffset);	
				}
				
				mIsDragging = false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (isEnabled && mIsDragging) {
				// offset the button as long as we're dragging
				offsetButton(x);
			}
			break;
		} // end switch
		
		// Every event is consumed, so this view keeps getting the rest of the gesture even when
		// the touch missed the button.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (!isInEditMode()) {
			final int height = getHeight();
	
			// background
			if (mActiveForeground) {
				canvas.drawPath(mBackgroundPath, mBGActivePaint);
			} else {
				canvas.drawPath(mBackgroundPath, mBGPaint);
			}
			// Drawn before the active fill, so the fill covers the background label up to the
			// button.
			mFrame.draw(canvas);
			
			// Clamps the offset to the track, e.g. an offset of 10 px with a left edge of 90 px
			// draws the button at 90 px.
			final float buttonX = Math.min(mRectangleRightEdge, Math.max(mRectangleLeftEdge, mSlideOffset));
			
			// draw active background
			if (!mActiveForeground) {
				if (buttonX > mRectangleLeftEdge) {
					canvas.save();
					// The clip limits the active colour and active label to the area left of the
					// button centre, e.g. 0 to 150 px for a button at 150 px.
					canvas.clipRect(0, 0, buttonX, height);
					canvas.drawPath(mBackgroundPath, mBGActivePaint);
					
					// draw active text			
					mActiveTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					mActiveTextView.setPadding(Utils.convertDpToPx(DIMEN_TEXT_PADDING_LEFT_DIPS), 0, 0, 0);
					mActiveFrame.draw(canvas);
					
					canvas.restore();
				}
			} else {
				mActiveTextView.setGravity(Gravity.CENTER);
				mActiveTextView.setPadding(0, 0, 0, 0);
				mActiveFrame.draw(canvas);
			}

			// While disabled, the button is not drawn and mButtonRect keeps its old bounds;
			// touches are refused anyway.
			if (isEnabled()) {
				// button
				mButtonRect.left = buttonX - mMidPointY;
				mButtonRect.right = buttonX + mMidPointY;
				mButtonRect.top = 0;
				mButtonRect.bottom = height;
			
				canvas.drawCircle(buttonX, mMidPointY, mMidPointY, mButtonPaint);
				int bitmapWidth = mBitmapArrow.getWidth(); 
				int bitmapHeight = mBitmapArrow.getHeight();
				// Centres the arrow bitmap on the button centre.
				float leftPos = buttonX - (bitmapWidth / 2.f);
				float topPos = mMidPointY - (bitmapHeight / 2.f);
				canvas.drawBitmap(mBitmapArrow, leftPos, topPos, mArrowPaint);
			}
		}
	}
	
	/**
	 * Only stores the offset and requests a redraw; clamping is done in onDraw.
	 */
	private void offsetButton(float offset) {
		mSlideOffset = offset;
		invalidate();
	}

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		if (valueAnimator == mSlideAnimator) {
			final float pos = (Float) valueAnimator.getAnimatedValue();
			offsetButton(pos);
		}
	}
	
	private void notifyListenerSlideConfirmed() {
		if (DEBUG) {
			LogUtil.LOGD(TAG, "DEBUG: notifyListenerSlideConfirmed");	
		}
		
		if (mListener != null) {
			mListener.onSlideConfirmed();
		}
		
	}

	private void stopAnimations() {
		if (mSlideAnimator != null) {
			mSlideAnimator.cancel();
		}
	}
	
	private void startAnimatingButton(float startX) {
		if (Utils.isICS()) {
			// Animates from startX minus the left edge down to 0. Each value is applied as the
			// offset, and values at or below the left edge draw the button at the left edge; e.g.
			// a left edge of 90 px and startX 300 px give values from 210 down to 0.
			mSlideAnimator.setFloatValues(startX - mRectangleLeftEdge, 0.f);
			mSlideAnimator.start();
		} else {
			// Without an animator, the button jumps straight to offset 0, which draws at the left
			// edge.
			offsetButton(0.f);
		}
	}
	
	/**
	 * Sets the {@link SlideActionView.Listener} that is notified about slide events.
	 *
	 * @param listener
	 * @see SlideActionView.Listener
	 */
	public void setListener(Listener listener) {
		mListener = listener;
	}

	/**
	 * Dismiss a previous successful slide (vs. a reverse).
	 */
	public void dismissSlide() {
		// Cancels any running return animation before a new one starts.
		stopAnimations();
		mIsDragging = false;
		if (isEnabled()) {
			// When disabled, nothing is animated, because setEnabled(false) already reset the
			// offset.
			startAnimatingButton(mSlideOffset);	
		}
	}

	public void setActiveForeground(boolean activeForeground) {
		// Does not invalidate; the change shows on the next draw.
		mActiveForeground = activeForeground;
		
	}
	
	public void setForegroundText(String foregroundText) {
		// Like setBackgroundText, this needs the views created by init(), which exist only outside
		// edit mode.
		mActiveTextView.setText(foregroundText);
	}
	
	public void setBackgroundText(String text) {
		mBackgroundTextView.setText(text);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// Disabling cancels the animation, ends any drag and zeroes the offset without a redraw.
		if (!isEnabled()) {
			stopAnimations();
			mIsDragging = false;
			mSlideOffset = 0;
		} else {
			// Enabling clears the active foreground and snaps the button to the left edge with a
			// redraw.
			mActiveForeground = false;
			offsetButton(0);
		}
	}
	
	/**
	 * themeColor is a colour resource id; it retints the arrow and the background label without
	 * asking for a redraw.
	 */
	public void setColorTheme(int themeColor) {
		mArrowPaint = new Paint(getResources().getColor(themeColor));
		mArrowPaint.setColorFilter(new PorterDuffColorFilter(getResources().getColor(themeColor), PorterDuff.Mode.MULTIPLY));
		mBackgroundTextView.setTextColor(getResources().getColor(themeColor));
	}

}
