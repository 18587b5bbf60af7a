/*
 * Each constructor ends in the three-argument one, which passes StickyGridHeadersGridView a
 * context wrapped in a ContextThemeWrapper with R.style.ScrollTheme, so theme attributes read from
 * the grid's context come from that style rather than from the caller's theme.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.fentazo.auctions.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public class ThemedStickyGridView extends StickyGridHeadersGridView {

	public ThemedStickyGridView(Context context) {
		this(context, null);
	}

	public ThemedStickyGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ThemedStickyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(new ContextThemeWrapper(context, R.style.ScrollTheme), attrs, defStyle);
	}
}
