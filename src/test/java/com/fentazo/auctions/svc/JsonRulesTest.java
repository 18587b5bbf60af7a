/*
 * Parses hand-written JSON strings with the shared JsonParser and checks which response type each
 * mapping rule yields. Error envelopes become ServerException subclasses: by their class name
 * first, then by the first known superclass, else a plain ServerException. A bid response becomes
 * the timed or the default kind depending on its "type". A real-time message's "type" picks its RT
 * class. Every check is offline and runs under the Robolectric runner.
 */
package com.fentazo.auctions.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fentazo.auctions.svc.err.InvalidAccessTokenException;
import com.fentazo.auctions.svc.err.LowBidRTException;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.err.SessionException;
import com.fentazo.auctions.svc.node.BidResponse;
import com.fentazo.auctions.svc.node.DefaultBidResponse;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.RTBid;
import com.fentazo.auctions.svc.node.RTCurrentAbsenteeBid;
import com.fentazo.auctions.svc.node.RTHeartbeat;
import com.fentazo.auctions.svc.node.RTLotMessage;
import com.fentazo.auctions.svc.node.RTPendingBid;
import com.fentazo.auctions.svc.node.RTMessage;
import com.fentazo.auctions.svc.node.RTPendingBids;
import com.fentazo.auctions.svc.node.RTRejectedBid;
import com.fentazo.auctions.svc.node.RTState;
import com.fentazo.auctions.svc.node.TimedAuctionBidResponse;
import com.fentazo.auctions.util.JsonParser;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonRulesTest {

    /**
     * One parser for every test here; both helpers go through it, so the subtypes checked are
     * whatever its fromJson mapping produces.
     */
    private final JsonParser parser = JsonParser.getInstance();

    /**
     * Asserts hasError first, so JSON that lacks an error node fails here instead of handing a
     * null error to createInstance.
     */
    private ServerException errorOf(String json) {
        GenericServerResponse response = parser.fromJson(json, GenericServerResponse.class);
        assertTrue(response.hasError());
        return ServerException.createInstance(response.getError());
    }

    @Test
    public void errorEnvelopeBecomesItsServerExceptionSubtype() {
        // The class names are matched as written: an upper-case hyphenated name and a lower-case
        // one both find their subclass.
        assertTrue(errorOf("{\"error\":{\"class\":\"INVALID-ACCESS-TOKEN\",\"message\":\"bad\"}}") instanceof InvalidAccessTokenException);
        assertTrue(errorOf("{\"error\":{\"class\":\"lowbid\",\"message\":\"low\"}}") instanceof LowBidRTException);
        // an unknown class falls back to the first known superclass
        ServerException e = errorOf("{\"error\":{\"class\":\"NEW-ERROR\",\"superclasses\":[\"SESSION-ERROR\",\"ERROR\"],\"message\":\"m\"}}");
        assertTrue(e instanceof SessionException);
        assertEquals("m", e.getMessage());
        // nothing known at all: a plain ServerException with the message
        e = errorOf("{\"error\":{\"class\":\"WHO-KNOWS\",\"message\":\"plain\"}}");
        // Compares the exact class rather than using instanceof, so a fallback to any subclass
        // would fail the check.
        assertEquals(ServerException.class, e.getClass());
        assertEquals("plain", e.getMessage());
    }

    @Test
    public void bidResponsePicksTimedOrDefault() {
        // In a timed response the amount sits in a nested absentee_bid object; in the default one
        // it is directly under response, yet both are read through getBidEntry.
        JsonObject timed = parser.fromJson("{\"response\":{\"type\":\"timed_bid\",\"absentee_bid\":{\"row_id\":\"7\",\"amount\":\"300\"}}}", JsonObject.class);
        BidResponse response = BidResponse.createFromJsonObject(timed);
        assertTrue(response instanceof TimedAuctionBidResponse);
        assertEquals("300", response.getBidEntry().getAmount());

        JsonObject plain = parser.fromJson("{\"response\":{\"type\":\"absentee_bid\",\"row_id\":\"8\",\"amount\":\"250\"}}", JsonObject.class);
        response = BidResponse.createFromJsonObject(plain);
        assertTrue(response instanceof DefaultBidResponse);
        assertEquals("250", response.getBidEntry().getAmount());

        // An object with no response member yields null rather than an exception.
        assertNull(BidResponse.createFromJsonObject(new JsonObject()));
    }

    /**
     * The message is pasted in as raw JSON, so callers pass literals such as "{}", "null" or "[]";
     * the type is not escaped, so it must not contain a quote.
     */
    private RTMessage rt(String type, String message) {
        return parser.fromJson("{\"type\":\"" + type + "\",\"message\":" + message + "}", RTMessage.class);
    }

    @Test
    public void realTimeMessagesMapToTheirTypes() {
        assertTrue(rt("bid", "{}") instanceof RTBid);
        assertTrue(rt("state", "{}") instanceof RTState);
        assertTrue(rt("lot", "{}") instanceof RTLotMessage);
        assertTrue(rt("pending-bid", "{}") instanceof RTPendingBid);
        // A heartbeat still maps with a null message, and pending-bids takes an array instead of
        // an object.
        assertTrue(rt("heartbeat", "null") instanceof RTHeartbeat);
        assertTrue(rt("pending-bids", "[]") instanceof RTPendingBids);
        assertTrue(rt("rejected-bid", "{}") instanceof RTRejectedBid);
        assertTrue(rt("current-absentee-bid", "{\"amount\":\"5\"}") instanceof RTCurrentAbsenteeBid);
        // An unrecognised type gives null, not a bare RTMessage.
        assertNull(rt("unknown", "{}"));
    }
}
