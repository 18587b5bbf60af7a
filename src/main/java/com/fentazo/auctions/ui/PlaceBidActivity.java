/*
 * Shows the bid form for the lot that the base activity loaded, and swaps in the group chooser
 * when the user asks to pick a group. The chooser goes on the back stack. Once the base activity
 * reports a new group, popping the chooser brings the bid form back, and the form then receives
 * the chosen group. Up in the action bar takes the same path as back.
 */
package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.fentazo.auctions.GroupSelectFragment;
import com.fentazo.auctions.PlaceBidFragment;
import com.fentazo.auctions.R;

/**
 * Place bid activity: the place bid fragment, swapped for the group selection when the user picks a group.
 */
public class PlaceBidActivity extends PlaceBidBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Runs only on first creation. After recreation the fragment manager restores the form,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment,
                    PlaceBidFragment.newInstance(mGroupEntry, mAuctionLotSummaryEntry));
            fragmentTransaction.commit();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_placebid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                break;
        }

        // Every menu item is reported as handled, including ones this switch ignores.
        return true;
    }

    @Override
    public void onSelectButtonClick() {
        onReplaceFragment(GroupSelectFragment.newInstance(mAuctionLotSummaryEntry), true);
    }

    @Override
    protected void onGroupChanged() {
        // Pops the chooser synchronously, so findFragmentById below already sees the bid form.
        getSupportFragmentManager().popBackStackImmediate();

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment instanceof PlaceBidFragment) {
            ((PlaceBidFragment) fragment).setGroupEntry(mGroupEntry);
        }
    }
}
