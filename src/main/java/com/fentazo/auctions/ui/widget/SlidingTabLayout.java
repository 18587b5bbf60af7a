/*
 * Shows a row of page titles for a ViewPager and keeps them in step with it. setViewPager fills a
 * SlidingTabStrip with one TextView per page and registers InternalViewPagerListener. Scroll
 * events from the pager then move the strip's indicator and scroll this view so the current tab
 * stays in sight, and each event is forwarded to any listener set through setOnPageChangeListener.
 * Tab clicks work the other way and set the pager's current item. SlidingTabStrip stores the
 * selected position and offset and draws the indicator, border and dividers from them, using
 * colours from a custom TabColorizer or its default one.
 */
package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a {@link ViewPager} (after Google's SlidingTabLayout sample): one title per page, an indicator
 * under the selected tab that follows the pager while it scrolls, and dividers between the tabs.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Supplies colours for each tab index. The strip asks it again on every draw.
     */
    public interface TabColorizer {

        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * Margin kept to the left of a scrolled-to tab, so the tab does not sit flush against the left
     * edge.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 12;

    /**
     * TITLE_OFFSET_DIPS in pixels. At density 2.0, 24dp becomes 48px.
     */
    private int mTitleOffset;

    private ViewPager mViewPager;
    /**
     * Receives each pager event after the strip has reacted to it.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    /**
     * Protected so subclasses can reach the tab views and the indicator directly.
     */
    protected final SlidingTabStrip mTabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        // Fill viewport lets the strip stretch to the full width when its tabs are narrower than
        // this view. FixedSlidingTabLayout's weighted tabs depend on that full width.
        setFillViewport(true);

        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are cleared first, so a second call does not append another set. With null, the
        // strip stays empty and the pager reference is cleared.
        mTabStrip.removeAllViews();

        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
            // Places the indicator on the current page without waiting for a scroll event.
            mTabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
        }
    }

    /**
     * Called once per page by populateTabStrip. Subclasses override it to change the tabs' style
     * or layout.
     */
    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);

        // 16dp of padding on every side, which is 32px at density 2.0.
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    protected void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        // A pager without an adapter gets no tabs.
        if (adapter == null) {
            return;
        }
        // One listener serves all tabs and finds the clicked tab's index by searching the strip.
        final View.OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createDefaultTabView(getContext());
            tabView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            mTabStrip.addView(tabView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mViewPager != null) {
            // Scrolls again to the pager's current tab each time this view is attached.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    protected void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = mTabStrip.getChildCount();
        // An empty strip and indices outside the tabs are ignored.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            // positionOffset here is in pixels, not the pager's 0 to 1 fraction.
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // Only the first tab at rest scrolls to its own left edge. In every other case the
            // margin is subtracted, so tab 2 at left 300px with a 48px margin gives a target of
            // 252.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= mTitleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    /**
     * Drives the strip from pager events and then passes each event on to the outside listener.
     */
    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            // Events for positions that have no tab are dropped here, and in that case the outside
            // listener is not called either.
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            // Converts the page fraction into pixels of the current tab. Halfway across a 200px
            // tab gives 100.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored so onPageSelected can tell whether scroll events are still coming.
            mScrollState = state;

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While dragging or settling, onPageScrolled already moves the indicator. When idle no
            // scroll events follow, so the indicator and scroll are set here directly.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }

            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                // Tabs are compared by identity. The pager then reports the change back through
                // InternalViewPagerListener.
                if (v == mTabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * The row of tabs: draws the bottom border, the dividers and the selection indicator.
     */
    protected static class SlidingTabStrip extends LinearLayout {

        private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 2;
        /**
         * Alpha applied to the theme foreground colour for the bottom border.
         * DEFAULT_DIVIDER_COLOR_ALPHA plays the same part for the dividers.
         */
        private static final byte DEFAULT_BOTTOM_BORDER_COLOR_ALPHA = 0x26;
        private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 8;
        private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;

        private static final int DEFAULT_DIVIDER_THICKNESS_DIPS = 1;
        private static final byte DEFAULT_DIVIDER_COLOR_ALPHA = 0x20;
        /**
         * Fraction of the strip height covered by each divider, centred vertically.
         */
        private static final float DEFAULT_DIVIDER_HEIGHT = 0.5f;

        private final int mBottomBorderThickness;
        private final Paint mBottomBorderPaint;

        private final int mSelectedIndicatorThickness;
        private final Paint mSelectedIndicatorPaint;

        private final Paint mDividerPaint;
        private final float mDividerHeight;

        /**
         * Index of the tab the indicator starts from. mSelectionOffset is the fraction of the way
         * toward the next tab.
         */
        private int mSelectedPosition;
        private float mSelectionOffset;

        private TabColorizer mCustomTabColorizer;
        private final TabColorizer mDefaultTabColorizer;

        SlidingTabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, and this turns drawing on.
            setWillNotDraw(false);

            final float density = getResources().getDisplayMetrics().density;

            TypedValue outValue = new TypedValue();
            // The theme's foreground colour is the base for the border and divider colours.
            context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
            final int themeForegroundColor = outValue.data;

            final int defaultBottomBorderColor = setColorAlpha(themeForegroundColor, DEFAULT_BOTTOM_BORDER_COLOR_ALPHA);
            final int defaultDividerColor = setColorAlpha(themeForegroundColor, DEFAULT_DIVIDER_COLOR_ALPHA);
            mDefaultTabColorizer = new TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    return DEFAULT_SELECTED_INDICATOR_COLOR;
                }

                @Override
                public int getDividerColor(int position) {
                    return defaultDividerColor;
                }
            };

            mBottomBorderThickness = (int) (DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS * density);
            mBottomBorderPaint = new Paint();
            mBottomBorderPaint.setColor(defaultBottomBorderColor);

            mSelectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * density);
            // Its colour is set on every draw from the colorizer.
            mSelectedIndicatorPaint = new Paint();

            mDividerHeight = DEFAULT_DIVIDER_HEIGHT;
            mDividerPaint = new Paint();
            // Stroke width is cut to whole pixels, so 1dp at density 1.5 becomes 1px.
            mDividerPaint.setStrokeWidth((int) (DEFAULT_DIVIDER_THICKNESS_DIPS * density));
        }

        void setCustomTabColorizer(TabColorizer customTabColorizer) {
            mCustomTabColorizer = customTabColorizer;
            invalidate();
        }

        /**
         * Called on every scroll frame. It only stores the values and invalidates, and onDraw does
         * the work.
         */
        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int height = getHeight();
            final int childCount = getChildCount();
            // The fraction is clamped to 0 to 1 of the height, so 0.5 of a 96px strip gives a 48px
            // divider.
            final int dividerHeightPx = (int) (Math.min(Math.max(0f, mDividerHeight), 1f) * height);
            final TabColorizer tabColorizer = mCustomTabColorizer != null
                    ? mCustomTabColorizer
                    : mDefaultTabColorizer;

            // Thick colored underline below the current selection
            if (childCount > 0 && mSelectedPosition < childCount) {
                View selectedTitle = getChildAt(mSelectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                int color = tabColorizer.getIndicatorColor(mSelectedPosition);

                // Between pages the indicator moves in a straight line toward the next tab. At
                // offset 0.25, going from left 0 to left 200, its left edge is at 50.
                if (mSelectionOffset > 0f && mSelectedPosition < (getChildCount() - 1)) {
                    int nextColor = tabColorizer.getIndicatorColor(mSelectedPosition + 1);
                    if (color != nextColor) {
                        // blendColors weights its first colour by the ratio, so nextColor takes
                        // over as the offset nears 1.
                        color = blendColors(nextColor, color, mSelectionOffset);
                    }

                    // Draw the selection partway between the tabs
                    View nextTitle = getChildAt(mSelectedPosition + 1);
                    left = (int) (mSelectionOffset * nextTitle.getLeft() +
                            (1.0f - mSelectionOffset) * left);
                    right = (int) (mSelectionOffset * nextTitle.getRight() +
                            (1.0f - mSelectionOffset) * right);
                }

                mSelectedIndicatorPaint.setColor(color);

                canvas.drawRect(left, height - mSelectedIndicatorThickness, right,
                        height, mSelectedIndicatorPaint);
            }

            // Thin underline along the entire bottom edge
            canvas.drawRect(0, height - mBottomBorderThickness, getWidth(), height, mBottomBorderPaint);

            // Vertical separators between the titles
            int separatorTop = (height - dividerHeightPx) / 2;
            // Draws one divider fewer than the number of tabs, each at the right edge of a tab,
            // with none after the last tab.
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                mDividerPaint.setColor(tabColorizer.getDividerColor(i));
                canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                        separatorTop + dividerHeightPx, mDividerPaint);
            }
        }

        private static int setColorAlpha(int color, byte alpha) {
            // Keeps the red, green and blue channels and replaces only the alpha.
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }

        /**
         * Blends each channel linearly and returns a fully opaque colour. With ratio 0.25, red 200
         * blended with red 0 gives 50.
         */
        private static int blendColors(int color1, int color2, float ratio) {
            final float inverseRation = 1f - ratio;
            float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
            float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
            float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
            return Color.rgb((int) r, (int) g, (int) b);
        }
    }
}
