/*
 * Drives the app's user, auction, lot and bid controllers against the test server from
 * StubServerTest. Each test starts a request and then blocks in await until the controller posts
 * its result or error event, which it then inspects. Sign-in has to finish before bidding, because
 * the bid test relies on the token that a successful login stores in AuthController.
 */
package com.fentazo.auctions.svc.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentazo.auctions.StubServerTest;
import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.event.BidSubmitErrorEvent;
import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.event.LoginErrorEvent;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.event.LotDetailsResponseEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.svc.err.LowBidRTException;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ServiceJobsTest extends StubServerTest {

    /**
     * Fetched on every call instead of being cached in a field.
     */
    private BaseApplication app() {
        return BaseApplication.getAppInstance();
    }

    /**
     * Waits for LoginSuccessEvent so that the token is already stored when the caller's next
     * request goes out.
     */
    private void signIn() {
        app().getUserController().loginByEmail("jane@example.com", "secret123");
        await(LoginSuccessEvent.class);
    }

    @Test
    public void signInSavesTheTokenAndLoadsTheProfile() {
        signIn();
        assertTrue(AuthController.getInstance().isRegistered());
        assertEquals("jane@example.com", app().getUserController().getUserProfile().getEmail());
    }

    @Test
    public void signInWithAWrongPasswordFails() {
        app().getUserController().loginByEmail("jane@example.com", "wrong");
        assertNotNull(await(LoginErrorEvent.class));
        // A failed login leaves no token and no profile, so the user is still treated as
        // unregistered.
        assertFalse(AuthController.getInstance().isRegistered());
        assertNull(app().getUserController().getUserProfile());
    }

    @Test
    public void loadsAnAuction() {
        app().getAuctionController().getAuction("101");
        assertEquals("Spring Fine Art & Antiques", await(AuctionResponseEvent.class).auction.getTitle());
    }

    @Test
    public void loadsAnAuctionsLotsPageByPageThenALotsDetails() {
        // n=2 asks for two lots per page: the first page holds lots 1 and 2, so the next page
        // should start at lot 3.
        String lotUrl = server.baseUrl() + "/v1/auction/101/lots?n=2";
        app().getLotController().getLots(lotUrl, true);
        LotQueryResponseEvent page = await(LotQueryResponseEvent.class);
        List<AuctionLotSummaryEntry> lots = new ArrayList<AuctionLotSummaryEntry>(page.getLots());
        assertEquals("1", lots.get(0).getLotNumber());
        assertEquals(2, lots.size());

        app().getLotController().getLots(page.getQueryInfo().getNextPageURL(), true);
        // The second argument 1 skips the first LotQueryResponseEvent, which was already received,
        // and waits for the one from the next page.
        lots = new ArrayList<AuctionLotSummaryEntry>(await(LotQueryResponseEvent.class, 1).getLots());
        assertEquals("3", lots.get(0).getLotNumber());

        AuctionLotSummaryEntry lot = lots.get(0);
        app().getLotController().loadLotDetails(lot.getDetailUrl());
        // The details loaded from the summary's detail URL must carry the same title as the
        // summary row.
        assertEquals(lot.getTitle(), await(LotDetailsResponseEvent.class).getLotDetailEntry().getTitle());
    }

    @Test
    public void anAbsenteeBidUnderTheAskingBidIsRefusedAndOneAtItIsTaken() {
        signIn();
        BidEntry low = new BidEntry();
        low.setAbsenteeBid("300");
        app().getBidController().submitBid("101", "1001", low);
        // The refusal reaches the caller as the error inside BidSubmitErrorEvent, typed as
        // LowBidRTException.
        assertTrue(await(BidSubmitErrorEvent.class).getError() instanceof LowBidRTException);

        BidEntry bid = new BidEntry();
        bid.setAbsenteeBid("400");
        app().getBidController().submitBid("101", "1001", bid);
        // With the higher amount the response's bid entry names the lot that was bid on.
        assertEquals("1001", await(BidSubmitResponseEvent.class).getBidEntry().getLotId());
    }
}
