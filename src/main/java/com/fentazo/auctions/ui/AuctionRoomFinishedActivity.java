/*
 * Chooses the result screen shown when an auction finishes. It reads a state string from the
 * launching intent's extras. If no fragment with that tag is already attached, it creates the lost
 * or won fragment and adds it to the layout's fragment container under that tag.
 */
package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.fentazo.auctions.AuctionRoomUserLostFragment;
import com.fentazo.auctions.AuctionRoomUserWonFragment;
import com.fentazo.auctions.R;

/**
 * Shows the user their status, won or lost
 */
public class AuctionRoomFinishedActivity extends ToolbarActivity {

    //--------------------------------------/
    // region Constants
    //--------------------------------------/

    public static final String TAG = AuctionRoomFinishedActivity.class.getSimpleName();

    public static final String ARG_AUCTION_USER_STATE = TAG + ".userState";
    /**
     * These values equal the fragments' tags, so one string both chooses the fragment class and
     * tags it in the fragment manager.
     */
    public static final String ARG_AUCTION_USER_STATE_LOST = AuctionRoomUserLostFragment.TAG;
    public static final String ARG_AUCTION_USER_STATE_WON = AuctionRoomUserWonFragment.TAG;

    //endregion

    //--------------------------------------/
    // region ToolbarActivity extension
    //--------------------------------------/

    @Override
    protected int getContentView() {
        return R.layout.activity_auction_finished;
    }

    //endregion

    //--------------------------------------/
    // region Activity lifecycle
    //--------------------------------------/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TODO i18n
        setTitle("Auction Room");
        Bundle args = getIntent().getExtras();
        // Without extras the activity shows only its layout and title.
        if (args != null) {
            String userState = args.getString(ARG_AUCTION_USER_STATE);
            android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
            // When the activity is recreated, the manager restores the fragment added earlier, so
            // looking it up by tag avoids adding a second copy.
            Fragment fragment = fragmentManager.findFragmentByTag(userState);
            if (fragment == null) {
                if (AuctionRoomUserLostFragment.TAG.equals(userState)) {
                    fragment = new AuctionRoomUserLostFragment();
                } else if (AuctionRoomUserWonFragment.TAG.equals(userState)) {
                    fragment = new AuctionRoomUserWonFragment();
                }
                // A missing or unknown state leaves the fragment null, so nothing is added.
                if (fragment != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.fragment, fragment, userState);
                    transaction.commit();
                }
            }
        }
    }

    //endregion
}
