/*
 * Applies one tab text colour and one fixed indicator colour to a FixedSlidingTabLayout through a
 * TabColorizer whose divider colour is 0, fully transparent.
 */
package com.fentazo.auctions.ui.widget;

public class FixedSlidingTabLayoutHelper {

    public static void setSlidingLayoutColors(FixedSlidingTabLayout slidingTabLayout,final int textColor,final int selectionColor) {
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return selectionColor;
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }
        });
        slidingTabLayout.setTextColor(textColor);
    }
}
