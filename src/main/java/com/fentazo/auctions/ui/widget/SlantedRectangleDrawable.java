package com.fentazo.auctions.ui.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.fentazo.auctions.util.Utils;

/**
 * Fills its bounds with a quadrilateral whose left edge is slanted. mLeftOffset is the horizontal
 * run of that slant. For example, with a 32 px offset and bounds 0..200, one horizontal edge spans
 * 32..200 and the other spans 0..200.
 */
public class SlantedRectangleDrawable extends Drawable {

	public enum SlantType {
		SLANT_UPWARDS,
		SLANT_DOWNWARDS
	}
	private static final int OFFSET_SLANT = 16;
	
	private SlantType mType;
	private Paint mPaint;
	private int mLeftOffset;
	
	public SlantedRectangleDrawable(int colorValue) {
		this(colorValue, SlantType.SLANT_UPWARDS);
	}
	
	public SlantedRectangleDrawable(int colorValue, SlantType type) {
		mType = type;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(colorValue);
		mPaint.setStyle(Paint.Style.FILL);
		// The slant width is fixed when the drawable is constructed. Later bounds changes only
		// decide whether it fits.
		mLeftOffset = Utils.convertDpToPx(OFFSET_SLANT);
	}
	
	@Override
	public void draw(Canvas canvas) {
		Rect r = getBounds();
		
		float startX = r.left + mLeftOffset;
		
		// If the offset doesn't fit into the bounds, drop the slant and draw a plain rectangle
		if ( startX > r.right ) {
			startX = r.left;
		}
		
		Path p = new Path();	
		
		// rectangle containing a slanted triangle at the left edge
		if (mType == SlantType.SLANT_UPWARDS){
			// Upwards: the slant runs from the bottom-left corner up to startX on the top edge.
			p.moveTo(r.left, r.bottom);
			p.lineTo(startX, r.top);
			p.lineTo(r.right, r.top);
			p.lineTo(r.right, r.bottom);
			p.lineTo(r.left, r.bottom);
		}
		// rectangle containing a slanted triangle at the left edge, slanting the other way
		else if (mType == SlantType.SLANT_DOWNWARDS) {
			// Downwards: the mirror image, running from the top-left corner down to startX on the
			// bottom edge.
			p.moveTo(r.left, r.top);
			p.lineTo(startX, r.bottom);
			p.lineTo(r.right, r.bottom);
			p.lineTo(r.right, r.top);
			p.lineTo(r.left, r.top);
		}
			
		p.close();
		
		canvas.drawPath(p, mPaint);
	}

	/**
	 * @return the int value of the slant
	 */
	public int getLeftOffset() {
		return mLeftOffset;
	}
	
	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

}
