/*
 * Both shorter constructors chain to the three-argument one, which wraps the context in a
 * ContextThemeWrapper using R.style.ScrollTheme before passing it to HeaderGridView, so the grid
 * resolves theme attributes from that style.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.fentazo.auctions.R;

public class ThemedGridView extends HeaderGridView {

	public ThemedGridView(Context context) {
		this(context, null);
	}

	public ThemedGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ThemedGridView(Context context, AttributeSet attrs, int defStyle) {
		super(new ContextThemeWrapper(context, R.style.ScrollTheme), attrs, defStyle);
	}
}
