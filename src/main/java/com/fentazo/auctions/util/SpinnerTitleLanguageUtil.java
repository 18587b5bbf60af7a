/*
 * Maps a title spinner position to an honorific: 1 to 4 give Mr, Mrs, Ms or Dr, and position 0 or
 * any other value gives null.
 */
package com.fentazo.auctions.util;

public class SpinnerTitleLanguageUtil {

    public static String getTitle(int spinnerTitlePosition) {
        String title = null;

        switch (spinnerTitlePosition) {
            case 1:
                title = "Mr";
                break;
            case 2:
                title = "Mrs";
                break;
            case 3:
                title = "Ms";
                break;
            case 4:
                title = "Dr";
                break;
        }

        return title;
    }

}
