/*
 * Checks the share actions on an auction screen and on a lot screen: each button starts a chooser,
 * and the intent wrapped in it is checked for action, type, text and target. Share texts combine
 * the auction or lot title with the app's store link. The Facebook test signs in with a Facebook
 * token and opens the feed dialog's WebView. It then hands the WebView the redirect Facebook's
 * page would send on failure and checks the error toast. The finally block closes the SDK session
 * so later tests do not inherit it.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.facebook.Session;
import com.fentazo.auctions.R;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: share an auction (its share bar) or a lot (its share buttons and the share menu item): the chooser, email,
 * Twitter's web intent, Google+ and, for a Facebook user, the Facebook feed dialog of the Facebook SDK (Facebook's
 * service can't be reached here: the dialog gets the answer Facebook's page would send).
 */
public class ShareTest extends CatalogScreenTest {

    /**
     * This link is appended to every share text, and the feed dialog's link parameter must equal
     * it.
     */
    private static final String APP_LINK = "https://play.google.com/store/apps/details?id=com.fentazo.auctions.sampletenant";

    /** Taps the view and returns what the chooser it started offers to share. */
    private static Intent share(Activity screen, int id) {
        // Clicks the view, asserts that the started activity is ACTION_CHOOSER, and returns its
        // EXTRA_INTENT, the intent the user picks a target for; the assertion fails if no chooser
        // was started.
        screen.findViewById(id).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void anAuctionAndALotAreSharedThroughTheChooserEmailTwitterAndGooglePlus() throws Exception {
        AuctionLotsActivity auction = openAuction(2);
        assertEquals(View.GONE, auction.findViewById(R.id.btnShareViaFacebook).getVisibility()); // not a Facebook user
        Intent text = share(auction, R.id.btnShare);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/plain", text.getType());
        assertEquals("Fentazo Auctions: check out \"Spring Fine Art & Antiques\". Download the app: " + APP_LINK,
                text.getStringExtra(Intent.EXTRA_TEXT));
        Intent tweet = share(auction, R.id.btnShareViaTwitter); // the title cut to 20 characters
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // Both query values are form-encoded: spaces become +, a colon becomes %3A, an ampersand
        // becomes %26, and slashes in the url become %2F.
        assertEquals("https://twitter.com/intent/tweet?text=Fentazo+Auctions%3A+Spring+Fine+Art+%26+An...&url="
                + "https%3A%2F%2Fplay.google.com%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.fentazo.auctions.sampletenant", tweet.getDataString());

        ItemReviewSinglePaneActivity lot = openLot(auction, lotGrid(auction), 0);
        Intent email = share(lot, R.id.btnShareViaEmail);
        assertEquals("message/rfc822", email.getType());
        assertEquals("A lot from Fentazo Auctions", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I found \"Harbor Landscape, oil on canvas\" at Fentazo Auctions. Get the Fentazo Auctions app: " + APP_LINK,
                email.getStringExtra(Intent.EXTRA_TEXT));
        Intent googlePlus = share(lot, R.id.btnShareViaGooglePlus);
        // Setting the package limits the send intent to the Google+ app.
        assertEquals("com.google.android.apps.plus", googlePlus.getPackage());
        assertEquals("Fentazo Auctions: check out \"Harbor Landscape, oil on canvas\". Download the app: " + APP_LINK,
                googlePlus.getStringExtra(Intent.EXTRA_TEXT));

        // The share menu item must offer the same text as the Google+ button on the same lot.
        assertEquals(googlePlus.getStringExtra(Intent.EXTRA_TEXT), share(lot, R.id.menu_share).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFacebookUserPostsALotToTheirFeedAndIsToldWhenFacebookRefuses() throws Exception {
        try {
            signInWithFacebook("EAAFbMaria100001");
            await(UserProfileRefreshedEvent.class);
            AuctionLotsActivity spring = openAuction(2);
            ItemReviewSinglePaneActivity lot = openLot(spring, lotGrid(spring), 0);
            lot.findViewById(R.id.btnShareViaFacebook).performClick();
            idle();
            Dialog feed = ShadowDialog.getLatestDialog();
            WebView page = findWebView(feed.getWindow().getDecorView());
            Uri dialog = Uri.parse(shadowOf(page).getLastLoadedUrl());
            // clearQuery keeps only the scheme, host and path, so the endpoint is compared apart
            // from its parameters.
            assertEquals("https://m.facebook.com/v2.2/dialog/feed", dialog.buildUpon().clearQuery().toString());
            assertEquals("EAAFbMaria100001", dialog.getQueryParameter("access_token"));
            assertEquals(APP_LINK, dialog.getQueryParameter("link"));

            // Calling the WebView client with the fbconnect redirect is how the dialog receives
            // the result; error_code 200 makes it close and report a FacebookServiceException as a
            // toast.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                    "fbconnect://success?error_code=200&error_message=Permissions+error");
            idle();
            assertFalse(feed.isShowing());
            assertEquals("Facebook error: {FacebookServiceException: httpResponseCode: -1, facebookErrorCode: 200, "
                    + "facebookErrorType: null, message: null}", ShadowToast.getTextOfLatestToast());
        } finally {
            Session.getActiveSession().closeAndClearTokenInformation(); // the SDK keeps its session in statics
        }
    }
}
