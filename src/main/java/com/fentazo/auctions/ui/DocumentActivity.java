/*
 * Hosts a DocumentFragment for a single lot, with the menu drawer turned off and the home button
 * closing the activity. The lot arrives as a parcelable intent extra and is handed to the
 * fragment.
 */
package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.fentazo.auctions.DocumentFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.MenuDrawerActivity;

/**
 * Shows the documents of a lot.
 */
public class DocumentActivity extends MenuDrawerActivity {

    public static final String ARG_LOT_DETAILS = DocumentActivity.class.getName() + ".lotDetails";

    private AuctionLotSummaryEntry mLotDetails;

    @Override
    protected int getContentView() {
        return R.layout.activity_base;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.activity_documents_title));

        // Disable menu drawer.
        setMenuDrawerEnabled(false);

        // Without extras no fragment is placed. Using replace rather than add means a recreated
        // activity swaps any restored fragment for a new one built from the same extra.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mLotDetails = extras.getParcelable(ARG_LOT_DETAILS);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fragment, DocumentFragment.newInstance(mLotDetails));
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        switch (item.getItemId()) {
            // Home finishes this activity directly; every other item goes to the base class.
            case android.R.id.home:
                finish();
                isHandled = true;
                break;

            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }

        return isHandled;
    }
}
