/*
 * An ImageView that scales its drawable to fill the padded area while keeping its aspect ratio,
 * centring it and cropping the overflow, by rebuilding the image matrix each time the frame is
 * set.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CenterCropScaledImageView extends ImageView {

	public CenterCropScaledImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public CenterCropScaledImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public CenterCropScaledImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		if (getDrawable() == null) {
			return super.setFrame(l, t, r, b);
		} else {
			int viewWidth = r - l;
			int viewHeight = b - t;

			Drawable d = getDrawable();
			float dWidth = d.getIntrinsicWidth();
			float dHeight = d.getIntrinsicHeight();

			float dy = 0f;
			float dx = 0f;
			float scale = 1;

			viewWidth -= getPaddingLeft() + getPaddingRight();
			viewHeight -= getPaddingTop() + getPaddingBottom();

			// Aspect ratios are compared by cross-multiplying: a 200x100 drawable in a 300x300
			// area gives 60000 versus 30000, so height drives the scale; the scale is 3, the
			// scaled width 600, and dx -150 centres it.
			if (dWidth * viewHeight < viewWidth * dHeight) {
				scale = viewWidth / dWidth;
				dy = (viewHeight - dHeight * scale) * 0.5f;
			} else {
				scale = viewHeight / dHeight;
				dx = (viewWidth - dWidth * scale) * 0.5f;
			}

			Matrix matrix = getImageMatrix();
			assert (matrix != null);

			matrix.setScale(scale, scale, 0, 0);
			// Adding 0.5 before the int cast rounds each offset to a whole pixel.
			matrix.postTranslate((int) (dx + .5f), (int) (dy + .5f));
			setImageMatrix(matrix);
			return super.setFrame(l, t, r, b);
		}
	}
}
