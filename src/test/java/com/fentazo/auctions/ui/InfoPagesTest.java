/*
 * Checks which page each info screen asks its WebView to load, opened from the home drawer or from
 * the registration form's terms link. Robolectric's WebView fetches nothing, so each test reads
 * the last URL the shadow recorded. The expected URL is the base below, a page name,
 * platform=android and, for a non-English default locale, a lang parameter. Two tests also call
 * the screen's WebViewClient directly, as the WebView would, to check the back arrow and which
 * links leave the app.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentazo.auctions.R;
import com.fentazo.auctions.StubServerTest;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Locale;

/**
 * Read the house's info pages (about us, departments, terms, how bidding works) from the drawer and the
 * registration's terms link. The pages server is named in the code; a WebView under Robolectric fetches nothing,
 * so the page a screen asks its WebView to load is the result.
 */
public class InfoPagesTest extends StubServerTest {

    /**
     * Base of every expected URL; the page name and query follow, e.g.
     * about-us.html?platform=android&lang=fr.
     */
    private static final String PAGES = "http://app-pages.pages-host.example/sample-gallery/";

    private static WebView webView(Activity page) {
        return (WebView) page.findViewById(R.id.webView);
    }

    /**
     * Starts home, picks this drawer item, follows the activity it started and returns the URL its
     * WebView was last asked to load.
     */
    private String drawerPage(int itemId) {
        return shadowOf(webView(follow(drawer(startHome(), itemId)))).getLastLoadedUrl();
    }

    @Test
    public void theDrawersAboutUsLoadsTheHousePageInTheUsersLanguage() {
        // Set before the home screen starts, so the page opened after it carries lang=fr.
        Locale.setDefault(Locale.FRENCH);
        WebViewActivity page = follow(drawer(startHome(), R.id.lblAboutUs));
        assertEquals(PAGES + "about-us.html?platform=android&lang=fr", shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals(page.getString(R.string.menudrawer_about), page.getSupportActionBar().getTitle());
    }

    @Test
    public void departmentsIsAPagePathAndEnglishAsksForNoLanguage() {
        // With English the expected URL has only platform=android and no lang parameter.
        Locale.setDefault(Locale.ENGLISH);
        assertEquals(PAGES + "departments.html?platform=android", drawerPage(R.id.lblDepartments));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
    public void onATabletDepartmentsIsTheTabletPage() {
        // The sw600dp tablet qualifier makes the expected page the -tablets variant of the same
        // path.
        Locale.setDefault(Locale.ENGLISH);
        assertEquals(PAGES + "departments-tablets.html?platform=android", drawerPage(R.id.lblDepartments));
    }

    @Test
    public void theRegistrationsTermsOpenWithABackArrowThatReturns() {
        Locale.setDefault(Locale.ENGLISH);
        AuthActivity auth = follow(drawer(startHome(), R.id.lblLogin));
        tap(auth, R.id.btnRegister);
        tap(auth, R.id.regTermsRead);
        Activity page = follow(shadowOf(auth).getNextStartedActivity());
        WebView web = webView(page);
        String terms = shadowOf(web).getLastLoadedUrl();
        assertEquals(PAGES + "terms-and-conditions.html?platform=android", terms);

        // The load is reported finished before the home arrow is pressed; the test then expects
        // the activity to be finishing.
        shadowOf(web).getWebViewClient().onPageFinished(web, terms); // as the WebView reports it
        page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aLinkToTheHousesPagesStaysInThePageAndAnyOtherGoesToTheBrowser() {
        Activity page = follow(drawer(startHome(), R.id.lblAboutUs));
        WebView web = webView(page);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl()); // as the WebView reports it: the progress hides
        // False keeps a link under the house's base inside the WebView: no activity starts and the
        // progress shows again for the new load.
        assertFalse(client.shouldOverrideUrlLoading(web, PAGES + "contact-us.html"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.containerProgress).getVisibility());
        assertEquals(null, shadowOf(page).getNextStartedActivity());

        String elsewhere = "https://www.example.org/catalogue";
        // Without a resolver for this VIEW intent no handler is found; with it the client returns
        // true and starts the intent.
        ResolveInfo browser = new ResolveInfo(); // the device's browser
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(elsewhere)), browser);
        assertTrue(client.shouldOverrideUrlLoading(web, elsewhere));
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(elsewhere, started.getDataString());
    }
}
