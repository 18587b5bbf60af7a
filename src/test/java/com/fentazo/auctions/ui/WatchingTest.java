/*
 * Drives the app's watching features end to end against the test server of CatalogScreenTest: a
 * customer signs in, taps lot stars and the details screen's watch and follow controls, and each
 * test checks both the ids the server stores and what the watch-list screens show. awaitWatched
 * reads the server's state by polling until the stored id list matches the expected list in order,
 * so each expected list also gives the order the server keeps. signOut runs after every test, so
 * each test starts with no tokens and no sticky profile event.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.ArtistSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.util.AuthController;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Watch a lot from a lot list (its star) or its details (the watch menu item) and see the watched
 * lots; follow an artist from a lot's details, see the followed artists and their lots, and unfollow one from the list.
 */
public class WatchingTest extends CatalogScreenTest {

    /**
     * Walter already watches lot 901 (the Walnut Tall Case Clock) and follows artist 302 (Marcus
     * Hale), so every expected id list starts with those ids and new ones follow them.
     */
    private static final String WALTER = "walter@example.com"; // follows Marcus Hale, watches a lot of a past sale

    @After
    public void signOut() {
        // Tokens and sticky events are both cleared so the next test starts signed out, as the
        // signed-out test expects.
        AuthController.getInstance().clearTokens();
        EventBus.getDefault().removeAllStickyEvents(); // the signed-in profile
    }

    /** Scrolls to the row that shows this lot and taps its watch star. */
    private static void tapStar(AbsListView list, AuctionLotSummaryEntry lot) {
        // Matching is by identity, so the lot must be the very object that awaitListed returned
        // from this list's adapter; a lot not in the list is skipped, and only idle() runs.
        for (int position = 0; position < list.getCount(); position++) {
            if (list.getItemAtPosition(position) == lot) {
                list.setSelection(position);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the row out
                // The child index is the adapter position minus the first visible position: with
                // row 3 at the top, row 5 is child 2.
                list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.imgWatchIndicator).performClick();
            }
        }
        idle();
    }

    /** The list of the watched lots screen's tab on show. */
    private static AbsListView watchedList(WatchedLotsActivity watched) {
        // Looks up the fragment on each call, so after showTab it returns the newly shown tab's
        // list.
        return (AbsListView) watched.getLotQueryFragment().getView().findViewById(R.id.list);
    }

    private static List<String> names(List<ArtistSummaryEntry> artists) {
        return artists.stream().map(ArtistSummaryEntry::getName).collect(Collectors.toList());
    }

    /** The ids the customer watches, once the server holds these. */
    private static List<String> awaitWatched(String email, String key, String... ids) {
        // Polls until the ids match exactly and in order, then reads them again, so the caller's
        // assertion compares a fresh read.
        waitFor(() -> server.watched(email, key).equals(Arrays.asList(ids)));
        return server.watched(email, key);
    }

    @Test
    public void aLotIsWatchedFromItsListAndItsDetailsAndTheWatchedLotsListIt() throws Exception {
        signInFromHome(WALTER, "stars507");
        AuctionLotsActivity spring = openAuction(2);
        // The second listed lot is the candlesticks, lot 1002, which is appended after 901 once
        // watched.
        AuctionLotSummaryEntry candlesticks = awaitListed(lotGrid(spring), AuctionLotSummaryEntry.class, 2).get(1);
        tapStar(lotGrid(spring), candlesticks);
        assertEquals(Arrays.asList("901", "1002"), awaitWatched(WALTER, "watched_lot_ids", "901", "1002"));
        assertTrue(candlesticks.isWatched());
        assertEquals(Arrays.asList("1", "2"), lotNumbers(spring)); // the row keeps its place

        // Harbor Landscape is lot 1001 at grid position 0; this screen stays open so that it can
        // unwatch the lot later.
        ItemReviewSinglePaneActivity harbor = openLot(spring, lotGrid(spring), 0);
        tap(harbor, R.id.menu_watch);
        assertEquals(Arrays.asList("901", "1002", "1001"), awaitWatched(WALTER, "watched_lot_ids", "901", "1002", "1001"));

        WatchedLotsActivity watched = follow(drawer(startHome(), R.id.lblWatchedLots));
        List<AuctionLotSummaryEntry> upcoming = awaitListed(watchedList(watched), AuctionLotSummaryEntry.class, 2);
        assertEquals(Arrays.asList("Harbor Landscape, oil on canvas", "Pair of Georgian Silver Candlesticks"), titles(upcoming));
        assertTrue(upcoming.get(0).isWatched() && upcoming.get(1).isWatched());

        // unwatched again: from the watched lots' own star and from the details
        tapStar(watchedList(watched), upcoming.get(1));
        assertEquals(Arrays.asList("901", "1001"), awaitWatched(WALTER, "watched_lot_ids", "901", "1001"));
        tap(harbor, R.id.menu_watch);
        assertEquals(Arrays.asList("901"), awaitWatched(WALTER, "watched_lot_ids", "901"));

        // Only 901 is left watched, and it belongs to a past sale, so it shows on the past tab.
        showTab(watched, 1); // past
        assertEquals(Arrays.asList("Walnut Tall Case Clock"), titles(awaitListed(watchedList(watched), AuctionLotSummaryEntry.class, 1)));
    }

    /** Walter, signed in, on the spring sale's Harbor Landscape, by Eleanor Vance, whom he doesn't follow. */
    private ItemReviewSinglePaneActivity openHarborAsWalter() {
        signInFromHome(WALTER, "stars507");
        AuctionLotsActivity spring = openAuction(2);
        return openLot(spring, lotGrid(spring), 0);
    }

    @Test
    public void anArtistIsFollowedFromALotAndTheFollowedArtistsListItAndTheirLots() throws Exception {
        ItemReviewSinglePaneActivity harbor = openHarborAsWalter();
        assertEquals("Follow", text(harbor, R.id.btnWatchArtist));
        tap(harbor, R.id.btnWatchArtist);
        // Eleanor Vance is artist 301, appended after Marcus Hale's 302.
        assertEquals(Arrays.asList("302", "301"), awaitWatched(WALTER, "watched_artist_ids", "302", "301"));
        assertEquals("Following", text(harbor, R.id.btnWatchArtist));
        tap(harbor, R.id.menu_watch); // the lot itself is watched apart from its artist
        assertEquals(Arrays.asList("901", "1001"), awaitWatched(WALTER, "watched_lot_ids", "901", "1001"));
        // The second tap waits until the fragment reports the lot watched, so it toggles from
        // watched to unwatched.
        waitFor(() -> harbor.getLotItemReviewFragment().isLotItemWatched()); // its answer has come
        tap(harbor, R.id.menu_watch);
        assertEquals(Arrays.asList("901"), awaitWatched(WALTER, "watched_lot_ids", "901"));

        WatchedArtistsActivity artists = follow(drawer(startHome(), R.id.lblWatchedArtists));
        List<ArtistSummaryEntry> followed = awaitListed(list(artists), ArtistSummaryEntry.class, 2);
        assertEquals(Arrays.asList("Eleanor Vance", "Marcus Hale"), names(followed));

        FragmentActivity eleanor = follow(tap(artists, list(artists), followed.get(0)));
        assertEquals(WatchedArtistLotsActivity.class, eleanor.getClass());
        AbsListView upcoming = (AbsListView) eleanor.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView().findViewById(R.id.list); // the first tab
        assertEquals(Arrays.asList("Harbor Landscape, oil on canvas", "Study of a Sailboat, watercolor"),
                titles(awaitListed(upcoming, AuctionLotSummaryEntry.class, 2)));

        // unfollowed from the list: her row goes
        list(artists).getChildAt(0).findViewById(R.id.btnUnwatchArtist).performClick();
        assertEquals(Arrays.asList("302"), awaitWatched(WALTER, "watched_artist_ids", "302"));
        // Waiting on the adapter count ensures the names are read after her row is gone, not from
        // the two old rows.
        waitFor(() -> list(artists).getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("Marcus Hale"), names(awaitListed(list(artists), ArtistSummaryEntry.class, 1)));
    }

    @Test
    public void anArtistFollowTheServerDoesNotGetLeavesTheButtonOnFollow() throws Exception {
        ItemReviewSinglePaneActivity harbor = openHarborAsWalter();
        assertEquals("Follow", text(harbor, R.id.btnWatchArtist));
        // With the server stopped the follow request fails; finally restarts the server for the
        // tests that follow.
        server.stop();
        try {
            tap(harbor, R.id.btnWatchArtist); // shows Following until the request fails
            waitFor(() -> "Follow".equals(text(harbor, R.id.btnWatchArtist)));
            assertEquals("Follow", text(harbor, R.id.btnWatchArtist));
        } finally {
            startServer();
        }
    }

    @Test
    public void signedOutWatchingAndTheWatchListsAskToSignInFirst() throws Exception {
        // No sign-in here; signOut after the previous test left no tokens.
        AuctionLotsActivity spring = openAuction(2);
        AuctionLotSummaryEntry harborLot = awaitListed(lotGrid(spring), AuctionLotSummaryEntry.class, 1).get(0);
        tapStar(lotGrid(spring), harborLot);
        assertEquals("You need to log in to watch lots.", latestAlert());
        assertFalse(harborLot.isWatched());
        // The positive button is the log-in choice, which starts AuthActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AuthActivity.class.getName(), shadowOf(spring).getNextStartedActivity().getComponent().getClassName());

        // The details screen prompts for both the lot and the artist, and the button stays on
        // Follow.
        ItemReviewSinglePaneActivity harbor = openLot(spring, lotGrid(spring), 0);
        tap(harbor, R.id.menu_watch);
        assertEquals("You need to log in to watch lots.", latestAlert());
        tap(harbor, R.id.btnWatchArtist);
        assertEquals("You need to log in to follow artists.", latestAlert());
        assertEquals("Follow", text(harbor, R.id.btnWatchArtist));

        // Signed out, the drawer item starts no activity, so drawer returns null, and the prompt
        // is shown instead.
        assertEquals(null, drawer(startHome(), R.id.lblWatchedLots));
        assertEquals("You need to log in to see your watch list.", latestAlert());
        Activity home = startHome();
        assertEquals(null, drawer(home, R.id.lblWatchedArtists));
        assertEquals("You need to log in to see your watched artists.", latestAlert());
        // signed in there, the list comes
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent login = shadowOf(home).getNextStartedActivity();
        AuthActivity auth = signIn(follow(login), WALTER, "stars507");
        waitFor(auth::isFinishing);
        // Robolectric does not deliver the activity result, so AuthActivity's result is handed to
        // home, which then starts the watched artists screen.
        shadowOf(home).receiveResult(login, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        WatchedArtistsActivity artists = follow(shadowOf(home).getNextStartedActivity());
        assertEquals(Arrays.asList("Marcus Hale"), names(awaitListed(list(artists), ArtistSummaryEntry.class, 1)));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsIsClearedWhenWatching() throws Exception {
        // With a null expiry the token holds until cleared, but the server does not know it.
        AuthController.getInstance().setAuthToken("token-of-an-ended-session", null); // an earlier run signed in
        AuctionLotsActivity spring = openAuction(2);
        ItemReviewSinglePaneActivity harbor = openLot(spring, lotGrid(spring), 0);
        tap(harbor, R.id.menu_watch);
        // The server rejects the watch request, and the app then drops the token.
        waitFor(() -> !AuthController.getInstance().isRegistered());
        assertFalse(AuthController.getInstance().isRegistered());

        // The token is set again to check the second path: the artists screen shows the Unknown
        // empty view and drops the token too.
        AuthController.getInstance().setAuthToken("token-of-an-ended-session", null);
        WatchedArtistsActivity artists = follow(drawer(startHome(), R.id.lblWatchedArtists));
        assertEquals(EmptyViewLayout.EmptyViewType.Unknown, awaitEmptyView(artists));
        assertFalse(AuthController.getInstance().isRegistered());
    }

    @Test
    public void withNothingWatchedTheListsSaySoAndOfferToBrowse() throws Exception {
        // Nell watches no lots and follows no artists.
        signInFromHome("nell@example.com", "stars508");
        WatchedLotsActivity watched = follow(drawer(startHome(), R.id.lblWatchedLots));
        View empty = watched.getLotQueryFragment().getView().findViewById(R.id.emptyViewLayout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // The texts of the empty view are joined with " | ": title, message and action button.
        assertEquals("No watched lots | Watch lots to keep track of them here. | Browse lots", texts(empty));
        empty.findViewById(R.id.btnAction).performClick();
        assertTrue(watched.isFinishing());

        WatchedArtistsActivity artists = follow(drawer(startHome(), R.id.lblWatchedArtists));
        assertEquals(EmptyViewLayout.EmptyViewType.ZeroFavArtists, awaitEmptyView(artists));
        tap(artists, R.id.btnAction);
        assertTrue(artists.isFinishing());
    }
}
