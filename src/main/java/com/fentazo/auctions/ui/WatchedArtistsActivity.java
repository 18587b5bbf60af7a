/*
 * Lists the artists the user watches inside the menu-drawer shell, and opens an artist's lot tabs
 * when one is tapped. onCreate builds an artists query filtered to watched artists. It adds an
 * ArtistQueryFragment only when the container holds none.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.fentazo.auctions.ArtistQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.AuctionsApiURLs;
import com.fentazo.auctions.svc.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.BooleanQueryValue;
import com.fentazo.auctions.svc.node.ArtistSummaryEntry;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.MenuDrawerActivity;

public class WatchedArtistsActivity extends MenuDrawerActivity implements ArtistQueryFragment.Callbacks {

    @Override
    protected int getContentView() {
        return R.layout.activity_watched_artists;
    }

    @Override
    protected MenuDrawerOption getSelectedMenuDrawerOption() {
        return MenuDrawerOption.WATCHED_ARTISTS;
    }

    @Override
    protected boolean shouldOverlayMenuDrawer() {
        // Resource qualifiers can give this bool different values per configuration. When it is
        // true the drawer is a fixed sidebar; otherwise it overlays the content.
        boolean displayMenuDrawerAsStaticSidebar = getResources().getBoolean(R.bool.watched_artists_menu_static_sidebar);
        return !displayMenuDrawerAsStaticSidebar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_title_watched_artists);

        FragmentManager fm = getSupportFragmentManager();
        String fullURI;
        AuctionsApiUrlParamBuilder auctionsApiUrlParamBuilder;

        // After a configuration change the fragment manager restores the earlier fragment, so this
        // lookup finds it and no second copy is added on top.
        ArtistQueryFragment fragment = (ArtistQueryFragment) fm.findFragmentById(R.id.fragmentArtistQuery);
        if (fragment == null) {
            fullURI = AuctionsApiURLs.getArtistsURL();
            auctionsApiUrlParamBuilder = new AuctionsApiUrlParamBuilder(fullURI)
                    .setWatchedArtist(BooleanQueryValue.ALWAYS_TRUE);
            // fullURI is reused: first the base artists URL, then the built URL with the
            // watched-artist filter.
            fullURI = auctionsApiUrlParamBuilder.build();
            fragment = ArtistQueryFragment.createInstance(fullURI);

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragmentArtistQuery, fragment);
            ft.commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsUtils.getInstance().trackView("WatchedArtistsScreen");
    }

    @Override
    public void onArtistRecordClick(int position, ArtistSummaryEntry artistRecord) {
        Intent i = new Intent(this, WatchedArtistLotsActivity.class);
        // Only the artist id travels, under WatchedArtistLotsActivity.ARG_ARTIST. The other screen
        // builds both of its lot queries from it.
        i.putExtra(WatchedArtistLotsActivity.ARG_ARTIST, artistRecord.getId());
        startActivity(i);
    }

    @Override
    public void onBrowseLotsSelected() {
        // Browsing lots closes this screen and returns to the one below it on the back stack.
        finish();
    }
}
