/*
 * Drives the lot-details screen against the stub server, using CatalogScreenTest helpers that open
 * auctions, tap lots and read a screen's texts. Each test opens an auction's lot list and taps a
 * lot. It then checks the start of the lot's texts, or all of them, against an expected string.
 * The first test pages the list until the lot it wants has loaded, then works through the image
 * pager, the full-screen viewer, the description dialog and the documents, with the intents they
 * start. The other tests check how sign-in and bid state change the price and bid lines, and what
 * an ended lot hides.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

import org.junit.Test;

import java.time.Duration;

/**
 * Job: view a lot's details from its auction's list: the lot, its images full screen, its whole description and its
 * documents; and what the screen shows of a lot signed in or not, sold, passed or open.
 */
public class LotDetailsTest extends CatalogScreenTest {

    /**
     * Limits texts() to the view with id fragment, the lot's own part of the details activity, so
     * checks on the lot need not account for the rest of the screen.
     */
    private static String lotTexts(FragmentActivity details) {
        return texts(details.findViewById(R.id.fragment));
    }

    @Test
    public void aLotShowsItsDetailsItsImagesFullScreenItsDescriptionAndItsDocuments() throws Exception {
        AuctionLotsActivity spring = openAuction(2);
        // Each pass scrolls to the end, which asks for the next page, then waits for that page's
        // LotQueryResponseEvent; await's count rises by one per pass, so no pass returns on an
        // event an earlier pass already saw.
        for (int page = 0; !lotNumbers(spring).contains("6"); page++) { // the portrait is lot 6, on the third page
            scrollToEnd(spring);
            await(LotQueryResponseEvent.class, page + 1);
        }
        // Position 5 is the sixth cell of the grid, where lot 6 stands once lots 1 to 6 are listed
        // in order.
        ItemReviewSinglePaneActivity details = openLot(spring, lotGrid(spring), 5);
        // startsWith is used because more texts follow the Place bid button.
        assertTrue(lotTexts(details).startsWith("Lot 6 | Portrait of a Sea Captain, oil on panel | $4,000 - $6,000 | Place bid"));
        // the build rules take descriptions as HTML
        String description = "Half-length, in a blue coat with brass buttons.\n\nProvenance: by descent in the sitter's family.";
        // trim drops whitespace around the rendered text, but the blank line between the two
        // paragraphs must survive inside it for the match to hold.
        assertEquals(description, text(details, R.id.lblDescription).trim());

        ViewPager images = (ViewPager) details.findViewById(R.id.viewPager);
        assertEquals(2, images.getAdapter().getCount());
        // findViewById on the pager returns the first matching page view, the one built for the
        // first image.
        ImageView front = (ImageView) images.findViewById(R.id.imgThumbnail);
        // Polls until the loader has set a drawable; each try first moves the main looper's clock
        // on by 200 ms so the loader's queued delivery can run.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the image loader hands on its results every 200 ms
            return front.getDrawable();
        });
        Bitmap picture = ((BitmapDrawable) front.getDrawable()).getBitmap();
        // A 300 x 400 image has height over width 400 / 300, about 1.333; scaled to the screen,
        // for example to 720 x 960, the ratio stays the same, and 0.01 allows for rounding of the
        // scaled sizes.
        assertEquals(400.0 / 300, (double) picture.getHeight() / picture.getWidth(), 0.01); // the front, 300 x 400, fit to the screen
        front.performClick();
        // follow turns the intent the click started into the running full-screen activity.
        ImageReviewActivity fullScreen = follow(shadowOf(details).getNextStartedActivity());
        ViewPager fullScreenImages = (ViewPager) fullScreen.findViewById(R.id.viewPager);
        assertEquals(2, fullScreenImages.getAdapter().getCount());
        // The viewer's first page must show the same bitmap the details page loaded.
        assertEquals(picture, ((BitmapDrawable) ((ImageView) fullScreenImages.findViewById(R.id.imgThumbnail)).getDrawable()).getBitmap());

        tap(details, R.id.lblReadMore);
        // Read more shows a dialog fragment registered under the tag dialog; its view holds the
        // title, the whole description and Close.
        View dialog = details.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        assertEquals("Portrait of a Sea Captain, oil on panel | " + description + " | Close", texts(dialog));

        // three documents and "view all", which lists the four; a document opens in the browser
        View documents = details.findViewById(R.id.documentView);
        assertEquals("Documents | Condition report | Stable craquelure; minor retouching at the lower edge. | Provenance letter"
                + " | Letter from the sitter's grandson, 1952. | Frame report | Period giltwood frame, later gilding. | View all",
                texts(documents));
        ((ViewGroup) documents.findViewById(R.id.containerDocuments)).getChildAt(0).performClick();
        // The first row of containerDocuments opens its document outside the app, through an
        // ACTION_VIEW intent that carries the document's address.
        Intent open = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://documents.fentazo.example/lots/1030/condition-report.pdf", open.getDataString());
        documents.findViewById(R.id.lblViewAll).performClick();
        // View all starts DocumentActivity; idle lets it fill its list before the rows are
        // counted.
        DocumentActivity all = follow(shadowOf(details).getNextStartedActivity());
        idle();
        ViewGroup allDocuments = (ViewGroup) all.findViewById(R.id.containerDocuments);
        // Four rows here against three on the details page: the fourth, the shipping quote,
        // appears only in the full list.
        assertEquals(4, allDocuments.getChildCount());
        assertEquals("Shipping quote | Crated shipping within the United States.", texts(allDocuments.getChildAt(3)));
        allDocuments.getChildAt(3).performClick();
        // A row in the full list opens its document the same way, from the new activity.
        assertEquals("https://documents.fentazo.example/lots/1030/shipping.pdf", shadowOf(all).getNextStartedActivity().getDataString());
    }

    @Test
    public void anOpenLotShowsTheCurrentBidAndSignedInTheBiddersOwnBid() throws Exception {
        // Signed out, the price line reads Current bid and the button Place bid.
        AuctionLotsActivity timed = openAuction(0);
        assertTrue(lotTexts(openLot(timed, lotGrid(timed), 0)).startsWith(
                "Lot 1 | Stainless Steel Automatic Wristwatch | Current bid $1,600 | $3,000 - $5,000 | Place bid | Share"));

        signInFromHome("bob@example.com", "hunter22"); // bob bid on both lots
        // The auction is opened again after sign-in so the list and the lot load with the
        // signed-in session.
        timed = openAuction(0);
        assertTrue(lotTexts(openLot(timed, lotGrid(timed), 0)).startsWith(
                "Lot 1 | Stainless Steel Automatic Wristwatch | Winning bid $1,600 | $3,000 - $5,000 | Edit bid | Your max bid | $1,600"));
        AuctionLotsActivity spring = openAuction(2);
        // A lot with the user's bid but no current-bid line shows You bid with the amount instead.
        assertTrue(lotTexts(openLot(spring, lotGrid(spring), 1)).startsWith(
                "Lot 2 | Pair of Georgian Silver Candlesticks | $300 - $500 | Edit bid | You bid | $200"));
    }

    @Test
    public void anEndedLotShowsItsResultWithoutBiddingSharingOrDocuments() throws Exception {
        PastAuctionsActivity past = follow(drawer(startHome(), R.id.lblAuctionResults));
        // awaitListed waits for the past auctions, two being the count asked for; entry 1 is the
        // winter sale.
        CatalogTwoPaneActivity winter = follow(tap(past, list(past), awaitListed(list(past), AuctionSummaryEntry.class, 2).get(1)));
        ItemReviewSinglePaneActivity sold = openLot(winter, list(winter), 0);
        // Compared in full, with no startsWith: an ended lot has no bid button or Share, and
        // category rows come after the estimate.
        assertEquals("Lot 1 | Walnut Tall Case Clock | Sold for $1,400 | $1,000 - $1,500 | Category | Decorative Arts", lotTexts(sold));
        assertEquals(View.GONE, sold.findViewById(R.id.containerSharing).getVisibility());
        assertEquals(View.GONE, sold.findViewById(R.id.documentView).getVisibility());
        sold.findViewById(R.id.imgThumbnail).performClick(); // no images: the one "no picture" page opens an empty viewer
        ImageReviewActivity fullScreen = follow(shadowOf(sold).getNextStartedActivity());
        // The viewer opened from the placeholder has zero pages.
        assertEquals(0, ((ViewPager) fullScreen.findViewById(R.id.viewPager)).getAdapter().getCount());
        ItemReviewSinglePaneActivity passed = openLot(winter, list(winter), 1);
        // An unsold ended lot reads Passed where a sold one gives its price.
        assertEquals("Lot 2 | Cut Glass Punch Bowl | Passed | $200 - $300 | Category | Decorative Arts", lotTexts(passed));
    }
}
