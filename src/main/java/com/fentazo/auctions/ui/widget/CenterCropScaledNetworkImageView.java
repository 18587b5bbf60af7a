/*
 * Extends NetworkImageView so the loaded image always fills the padded content area, like a center
 * crop, by computing its own image matrix. Each constructor forces the MATRIX scale type so that
 * setFrame, which runs whenever the view's bounds are set, takes the custom path. That path scales
 * the drawable uniformly until both axes are covered, then centers the overflowing axis.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class CenterCropScaledNetworkImageView extends NetworkImageView{
    public CenterCropScaledNetworkImageView(Context ctx) {
        super(ctx);
        // MATRIX is required, since setFrame falls back to the default behavior for any other
        // scale type.
        setScaleType(ScaleType.MATRIX);
    }

    public CenterCropScaledNetworkImageView(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        setScaleType(ScaleType.MATRIX);
    }

    public CenterCropScaledNetworkImageView(Context ctx, AttributeSet attr, int defStyle) {
        super(ctx, attr, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // With no drawable yet there are no intrinsic sizes to fit. If the scale type was changed
        // later, the platform's own scaling is used instead.
        if (getDrawable() == null || getScaleType() != ScaleType.MATRIX) {
            return super.setFrame(left, top, right, bottom);
        }

        int width = right - left;
        int height = bottom - top;
        Drawable drawable = getDrawable();
        float scale;

        float dx = 0;
        float dy = 0;

        float intrinsicWidth = drawable.getIntrinsicWidth();
        float intrinsicHeight = drawable.getIntrinsicHeight();
        // The fit uses only the area inside the padding, so padding shrinks the target box.
        int widthCanvasAllocatable = width - getPaddingLeft() - getPaddingRight();
        int heightCanvasAllocatable = height - getPaddingTop() - getPaddingBottom();

        // Scale so the drawable covers the view and center along the overflowing axis
        if (intrinsicWidth * heightCanvasAllocatable < widthCanvasAllocatable * intrinsicHeight) {
            // The drawable is proportionally narrower than the box, so width decides the scale and
            // the extra height is split above and below. For example, a 100x100 drawable in a
            // 200x100 box gives scale 2 and dy -50.
            scale = widthCanvasAllocatable / intrinsicWidth;
            dy = (heightCanvasAllocatable - (intrinsicHeight * scale)) * 0.5f;
        } else {
            // Otherwise height decides the scale and the extra width is split left and right.
            scale = heightCanvasAllocatable / intrinsicHeight;
            dx = (widthCanvasAllocatable - (intrinsicWidth * scale)) * 0.5f;
        }


        Matrix matrix = getImageMatrix();
        assert matrix != null;
        matrix.setScale(scale, scale, 0, 0);
        // The offsets are snapped to whole pixels by adding 0.5 and casting to int.
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        setImageMatrix(matrix);

        // The matrix is set before the frame is applied, so the new bounds draw with the updated
        // transform.
        return super.setFrame(left, top, right, bottom);
    }
}
