/*
 * Gives each tab of the strip an equal share of the width and can set one title colour for all
 * tabs. The colour reaches tabs that already exist and is remembered for tabs created later.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * {@link SlidingTabLayout} whose tabs share the whole width equally (fixed tabs, no scrolling), with a settable
 * title colour.
 */
public class FixedSlidingTabLayout extends SlidingTabLayout {

    private int mTextColor;
    /**
     * Tells a colour that was set apart from the default of zero, so tabs built after setTextColor
     * also get it.
     */
    private boolean mTextColorSet;

    public FixedSlidingTabLayout(Context context) {
        this(context, null);
    }

    public FixedSlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FixedSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextColor(int color) {
        mTextColor = color;
        mTextColorSet = true;
        // Recolours the tabs already in the strip. Later tabs pick the colour up in
        // createDefaultTabView.
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            ((TextView) mTabStrip.getChildAt(i)).setTextColor(color);
        }
    }

    /**
     * Moves the indicator and the scroll without changing the pager. Negative positions are
     * ignored, and scrollToTab ignores positions past the last tab.
     */
    public void setSelection(int position) {
        if (position < 0) {
            return;
        }
        mTabStrip.onViewPagerPageChanged(position, 0f);
        scrollToTab(position, 0);
    }

    @Override
    protected TextView createDefaultTabView(Context context) {
        TextView textView = super.createDefaultTabView(context);
        // Zero width with weight 1 on every tab splits the strip evenly, so four tabs on a 400px
        // strip get 100px each.
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (mTextColorSet) {
            textView.setTextColor(mTextColor);
        }
        return textView;
    }
}
