/*
 * Stand-in for the auction house's REST server (OAuth login, /v1 auctions, lots with their images, the customer
 * record with its cards and addresses, registrations, absentee/timed bids, push devices and consignments with
 * their photos), for the tests and the local start. Runs in the same JVM on 127.0.0.1 with an
 * ephemeral port; its in-memory state is seeded from stubs/server/seed.json and changed by what the app sends.
 */
package com.fentazo.auctions.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class AuctionServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int DEFAULT_PAGE_SIZE = 2;
    private static final String SEED_FILE = "/stubs/server/seed.json";
    private static final Logger REALTIME_LOG = Logger.getLogger(MockWebServer.class.getName()); // a line each socket at INFO

    private static final Pattern AUCTION_LIST = Pattern.compile("/v1/auction/(upcoming|past|calendar)/?");
    private static final Pattern AUCTION_LOTS = Pattern.compile("/v1/auction/([^/]+)/lots/?");
    private static final Pattern AUCTION = Pattern.compile("/v1/auction/([^/]+)/?");
    private static final Pattern LOT = Pattern.compile("/v1/lot/([^/]+)/?");
    private static final Pattern BIDS = Pattern.compile("/v1/me/registrations/([^/]+)/bids/?");
    private static final Pattern LOT_BID = Pattern.compile("/v1/me/registrations/([^/]+)/bids/([^/]+)/?");
    private static final Pattern EITHER_OR = Pattern.compile("/v1/me/registrations/([^/]+)/bids/either-or/?");
    private static final Pattern GROUP = Pattern.compile("/v1/me/registrations/([^/]+)/either-or/groups/([^/]+)/?");
    private static final Pattern LOTS = Pattern.compile("/v1/lots(?:/(upcoming|past))?/?");
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");
    private static final Pattern CARD_EDIT = Pattern.compile("/v1/me/payment-methods/stripe/([^/]+)/?");
    private static final Pattern CARD_PREFERRED = Pattern.compile("/v1/me/payment-methods/([^/]+)/preferred/?");
    private static final Pattern CARD = Pattern.compile("/v1/me/payment-methods/([^/]+)/?");
    private static final Pattern ADDRESS = Pattern.compile("/v1/me/addresses/([^/]+)/?");
    private static final Pattern REGISTRATION = Pattern.compile("/v1/me/registrations/([^/]+)/?");
    private static final Pattern IMAGE = Pattern.compile("/images/([^/]+)\\.png");
    private static final Pattern LOT_WATCH = Pattern.compile("/v1/lot/([^/]+)/watch/?");
    private static final Pattern ARTIST_WATCH = Pattern.compile("/v1/artists/([^/]+)/watch/?");
    private static final Pattern ROOM_JOIN = Pattern.compile("/rt/v1/auctions/([^/]+)/users/?");
    private static final Pattern ROOM_BID = Pattern.compile("/rt/v1/auctions/([^/]+)/bids/?");
    private static final Pattern ROOM_SOCKET = Pattern.compile("/v1/auctions/([^/]+)/room");

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final String mBaseUrl;
    private final long mStartMillis;

    private final JsonObject mBidTable;
    private final Map<String, JsonObject> mAuctions = new LinkedHashMap<>();
    private final Map<String, JsonObject> mLots = new LinkedHashMap<>();
    private final Map<String, JsonObject> mArtists = new LinkedHashMap<>();
    private final Map<String, JsonObject> mCategories = new LinkedHashMap<>();
    private final Map<String, JsonObject> mCustomers = new LinkedHashMap<>();
    private final Map<String, JsonObject> mRegistrations = new LinkedHashMap<>();
    private final Map<String, JsonObject> mFacebookUsers = new LinkedHashMap<>(); // what Facebook tells of a token's user
    private final Map<String, String> mTokens = new HashMap<>(); // access token -> customer id
    private final Map<String, JsonObject> mDevices = new LinkedHashMap<>(); // device id -> the push registration it sent
    private final Map<String, JsonObject> mConsignmentImages = new LinkedHashMap<>(); // image id -> uploaded photo
    private final Map<String, JsonObject> mConsignments = new LinkedHashMap<>();
    private int mNextId = 9001;
    private final MockWebServer mRealtime = new MockWebServer(); // the live rooms' WebSockets
    private final ScheduledExecutorService mAuctioneer; // the live rooms' countdowns
    private final Map<String, LiveAuctionRoom> mRooms = new HashMap<>(); // auction id -> its live room

    /** Starts a server with a fresh state read from stubs/server/seed.json under the working directory. */
    public static AuctionServer start() throws IOException {
        return start(SEED_FILE);
    }

    /** Starts a server with a fresh state read from this seed file (a path under the working directory). */
    public static AuctionServer start(String seedFile) throws IOException {
        AuctionServer server = new AuctionServer(seedFile);
        server.mServer.start();
        server.mRealtime.start(InetAddress.getByName("127.0.0.1"), 0);
        return server;
    }

    private AuctionServer(String seedFile) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "auction-server");
            t.setDaemon(true);
            return t;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
        mServer.createContext("/images/", this::image);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mAuctioneer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "auctioneer");
            t.setDaemon(true);
            return t;
        });
        REALTIME_LOG.setLevel(Level.WARNING);
        mRealtime.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Matcher m = ROOM_SOCKET.matcher(request.getPath());
                synchronized (AuctionServer.this) {
                    LiveAuctionRoom room = m.matches() ? mRooms.get(m.group(1)) : null;
                    return room == null ? new MockResponse().setResponseCode(404) : new MockResponse().withWebSocketUpgrade(room.listener());
                }
            }
        });
        mStartMillis = Instant.now().truncatedTo(ChronoUnit.SECONDS).toEpochMilli();

        String seedText = new String(Files.readAllBytes(Paths.get(System.getProperty("user.dir") + seedFile)), StandardCharsets.UTF_8);
        JsonObject seed = JsonParser.parseString(seedText.replace("{base}", mBaseUrl)).getAsJsonObject();
        mBidTable = seed.getAsJsonObject("bid_table");
        index(seed, "auctions", mAuctions);
        index(seed, "lots", mLots);
        index(seed, "artists", mArtists);
        index(seed, "categories", mCategories);
        index(seed, "customers", mCustomers);
        index(seed, "registrations", mRegistrations);
        index(seed, "facebook_users", mFacebookUsers);
    }

    private static void index(JsonObject seed, String key, Map<String, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) {
            into.put(str(e.getAsJsonObject(), "row_id"), e.getAsJsonObject());
        }
    }

    public String baseUrl() {
        return mBaseUrl;
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
        mAuctioneer.shutdownNow();
        try {
            mRealtime.shutdown();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- HTTP plumbing ----

    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject body;

        Fail(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    static Fail fail(int status, String errorClass, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("class", errorClass);
        error.addProperty("message", message);
        JsonArray superclasses = new JsonArray();
        if (errorClass.equals("lowbid")) {
            superclasses.add("RT-ERROR");
        }
        superclasses.add("ERROR");
        error.add("superclasses", superclasses);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return new Fail(status, body);
    }

    private static Fail oauthFail(int status, String error) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        return new Fail(status, body);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement body;
        try {
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            // a multipart body keeps its bytes, one char a byte, for its file parts
            String requestBody = new String(ex.getRequestBody().readAllBytes(),
                    contentType.startsWith("multipart/") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
            synchronized (this) {
                body = route(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                        parseForm(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders(), requestBody);
            }
        } catch (Fail f) {
            status = f.status;
            body = f.body;
        } catch (JsonParseException | NumberFormatException | IllegalStateException e) {
            status = 400;
            body = fail(400, "INPUT-ERROR", "Malformed request: " + e.getMessage()).body;
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement route(String method, String path, Map<String, String> query, Headers headers, String body) {
        Matcher m;
        if (method.equals("POST") && path.matches("/login/?")) {
            return login(parseForm(body), headers);
        }
        if (method.equals("POST") && path.matches("/login/facebook/?")) {
            return facebookLogin(parseForm(body), headers);
        }
        if (method.equals("POST") && path.matches("/v1/customer/?") && parseForm(body).containsKey("facebook_access_token")) {
            return registerFacebookCustomer(parseForm(body), headers);
        }
        if (method.equals("POST") && path.matches("/v1/customer/?")) {
            String contentType = String.valueOf(headers.getFirst("Content-Type"));
            return contentType.startsWith("application/json") ? registerJson(JsonParser.parseString(body).getAsJsonObject())
                    : registerForm(parseForm(body));
        }
        if (method.equals("POST") && path.matches("/v1/password-reset/?")) {
            return resetPassword(parseForm(body));
        }
        if (method.equals("POST") && path.matches("/v1/me/password/?")) {
            return changePassword(parseForm(body));
        }
        if (method.equals("GET") && (m = AUCTION_LIST.matcher(path)).matches()) {
            return auctionList(m.group(1), path, query, headers);
        }
        if (method.equals("GET") && (m = AUCTION_LOTS.matcher(path)).matches()) {
            return auctionLots(auction(m.group(1)), path, query, headers);
        }
        if (method.equals("GET") && (m = AUCTION.matcher(path)).matches()) {
            return envelope(auctionJson(auction(m.group(1)), true));
        }
        if (method.equals("GET") && (m = LOT.matcher(path)).matches()) {
            return envelope(watchState(lotJson(lot(m.group(1))), callerOf(headers)));
        }
        if (method.equals("GET") && path.matches("/v1/me/?")) {
            return envelope(customerJson(customerFor(headers)));
        }
        if (method.equals("POST") && (m = BIDS.matcher(path)).matches()) {
            return submitBids(customerFor(headers), m.group(1), JsonParser.parseString(body).getAsJsonArray());
        }
        if (method.equals("POST") && (m = EITHER_OR.matcher(path)).matches()) {
            return envelope(setQuantities(registrationFor(customerFor(headers), m.group(1)), JsonParser.parseString(body).getAsJsonObject()));
        }
        if (method.equals("DELETE") && (m = GROUP.matcher(path)).matches()) {
            return envelope(deleteGroup(registrationFor(customerFor(headers), m.group(1)), m.group(2)));
        }
        if (method.equals("POST") && (m = LOT_BID.matcher(path)).matches()) {
            JsonArray bids = new JsonArray();
            JsonObject bid = JsonParser.parseString(body).getAsJsonObject();
            bid.addProperty("lot_id", m.group(2));
            bids.add(bid);
            JsonObject result = submitBids(customerFor(headers), m.group(1), bids);
            result.remove("result_page");
            return result;
        }
        if (method.equals("DELETE") && (m = LOT_BID.matcher(path)).matches()) {
            return deleteBid(customerFor(headers), m.group(1), m.group(2));
        }
        if (method.equals("GET") && (m = LOTS.matcher(path)).matches()) {
            return lotsAcrossAuctions(m.group(1), path, query, headers);
        }
        if (method.equals("GET") && path.matches("/v1/categories/?")) {
            return categoryList(path, query);
        }
        if (method.equals("POST") && path.matches("/v1/me/devices/?")) {
            return registerDevice(customerFor(headers), JsonParser.parseString(body).getAsJsonObject());
        }
        if (method.equals("POST") && path.matches("/v1/me/consignments/images/?")) {
            return uploadConsignmentImage(customerFor(headers), parseMultipart(body, headers));
        }
        if (method.equals("POST") && path.matches("/v1/me/consignments/?")) {
            return consign(customerFor(headers), JsonParser.parseString(body).getAsJsonObject());
        }
        if (method.equals("POST") && path.matches("/v1/me/payment-methods/?")) {
            return envelope(addCard(customerFor(headers), JsonParser.parseString(body).getAsJsonObject()));
        }
        if (method.equals("POST") && (m = CARD_EDIT.matcher(path)).matches()) {
            return envelope(editCard(card(customerFor(headers), m.group(1)), JsonParser.parseString(body).getAsJsonObject()));
        }
        if (method.equals("POST") && (m = CARD_PREFERRED.matcher(path)).matches()) {
            JsonObject customer = customerFor(headers);
            return envelope(preferCard(customer, card(customer, m.group(1))));
        }
        if (method.equals("DELETE") && (m = CARD.matcher(path)).matches()) {
            JsonObject customer = customerFor(headers);
            customer.getAsJsonArray("credit_cards").remove(card(customer, m.group(1)));
            return new JsonObject();
        }
        if (method.equals("POST") && path.matches("/v1/me/addresses/?")) {
            return addAddress(customerFor(headers), JsonParser.parseString(body).getAsJsonObject());
        }
        if (method.equals("POST") && path.matches("/v1/me/addresses/shipping-address/?")) {
            return shippingAddress(customerFor(headers), JsonParser.parseString(body).getAsJsonObject());
        }
        if (method.equals("POST") && (m = ADDRESS.matcher(path)).matches()) {
            return editAddress(address(customerFor(headers), m.group(1)), JsonParser.parseString(body).getAsJsonObject());
        }
        if (method.equals("POST") && path.matches("/v1/me/customer/?")) {
            return envelope(customerJson(editCustomer(customerFor(headers), JsonParser.parseString(body).getAsJsonObject())));
        }
        if (method.equals("POST") && (m = REGISTRATION.matcher(path)).matches() && !isRegistered(customerFor(headers), m.group(1))) {
            return envelope(registerToBid(customerFor(headers), auction(m.group(1)), JsonParser.parseString(body).getAsJsonObject()));
        }
        if (method.equals("POST") && (m = REGISTRATION.matcher(path)).matches()) {
            return envelope(editRegistration(registrationFor(customerFor(headers), m.group(1)), JsonParser.parseString(body).getAsJsonObject()));
        }
        if ((method.equals("POST") || method.equals("DELETE")) && (m = LOT_WATCH.matcher(path)).matches()) {
            JsonObject customer = customerFor(headers);
            watch(customer, "watched_lot_ids", str(lot(m.group(1)), "row_id"), method.equals("POST"));
            return envelope(watchState(lotJson(lot(m.group(1))), customer));
        }
        if ((method.equals("POST") || method.equals("DELETE")) && (m = ARTIST_WATCH.matcher(path)).matches()) {
            JsonObject customer = customerFor(headers);
            watch(customer, "watched_artist_ids", str(artist(m.group(1)), "row_id"), method.equals("POST"));
            return envelope(artistJson(artist(m.group(1)), customer));
        }
        if (method.equals("GET") && path.matches("/v1/artists/?")) {
            return artistList(path, query, headers);
        }
        if (method.equals("POST") && (m = ROOM_JOIN.matcher(path)).matches()) {
            return envelope(joinRoom(room(m.group(1)), auction(m.group(1)), headers));
        }
        if (method.equals("POST") && (m = ROOM_BID.matcher(path)).matches()) {
            return envelope(liveBid(room(m.group(1)), customerFor(headers), m.group(1), JsonParser.parseString(body).getAsJsonObject()));
        }
        if (method.equals("GET") && path.matches("/rt/v1/timestamp/?")) {
            JsonObject result = new JsonObject();
            result.addProperty("rxts", LiveAuctionRoom.time(System.currentTimeMillis()));
            return result;
        }
        throw fail(404, "RESOURCE-NOT-FOUND", "No resource at " + method + " " + path);
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    private static JsonObject envelope(JsonElement response) {
        JsonObject result = new JsonObject();
        result.add("response", response);
        return result;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String date(long millis) {
        return Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    // ---- login and customer ----

    private JsonObject login(Map<String, String> form, Headers headers) {
        requireClient(headers);
        if (!"password".equals(form.get("grant_type"))) {
            throw oauthFail(400, "unsupported_grant_type");
        }
        JsonObject customer = customerWith("email_address", form.get("username"));
        if (customer == null || !str(customer, "password").equals(form.get("password"))) {
            throw oauthFail(400, "invalid_grant");
        }
        return accessToken(customer);
    }

    /**
     * Any Basic credentials pass, since the client id and secret are never compared with anything;
     * an OAuth 2.0 token endpoint authenticates the client and answers invalid_client when it
     * cannot.
     */
    private static void requireClient(Headers headers) {
        String clientAuth = headers.getFirst("Authorization");
        if (clientAuth == null || !clientAuth.startsWith("Basic ")) {
            throw oauthFail(401, "invalid_client");
        }
    }

    private JsonObject customerWith(String field, String value) {
        JsonObject customer = null;
        for (JsonObject c : mCustomers.values()) {
            if (String.valueOf(value).equalsIgnoreCase(str(c, field))) {
                customer = c;
            }
        }
        return customer;
    }

    /** A new access token for the customer, in the OAuth form the app reads. */
    private JsonObject accessToken(JsonObject customer) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, str(customer, "row_id"));
        JsonObject result = new JsonObject();
        result.addProperty("access_token", token);
        result.addProperty("token_type", "Bearer");
        // The token stays in mTokens and keeps working for as long as the server runs, although
        // expires_in announces an hour; under OAuth 2.0, expires_in is the number of seconds after
        // which the token stops being valid.
        result.addProperty("expires_in", "3600");
        return result;
    }

    /** The unified registration (UserRegistrationRequest): the account, its address and a Stripe-tokenized card. */
    private JsonObject registerJson(JsonObject request) {
        JsonObject customer = new JsonObject();
        for (String key : new String[] {"email_address", "password", "given_name", "family_name", "phone_number",
                "company_name", "username_alias", "preferred_payment_method"}) {
            customer.addProperty(key, str(request, key));
        }
        JsonArray addresses = new JsonArray();
        if (request.has("shipping_address")) {
            for (String type : new String[] {"home", "shipping"}) {
                JsonObject address = request.getAsJsonObject("shipping_address").deepCopy();
                address.addProperty("row_id", String.valueOf(mNextId++));
                address.addProperty("type", type);
                address.addProperty("active", true);
                addresses.add(address);
            }
        }
        customer.add("addresses", addresses);
        JsonArray cards = new JsonArray();
        if (request.has("credit_card")) {
            cards.add(cardFromToken(str(request.getAsJsonObject("credit_card"), "token_id")));
        }
        customer.add("credit_cards", cards);
        return register(customer);
    }

    /** The single-form registration (email_address, password, given_name, family_name, phone_number). */
    private JsonObject registerForm(Map<String, String> form) {
        JsonObject customer = new JsonObject();
        for (Map.Entry<String, String> field : form.entrySet()) {
            customer.addProperty(field.getKey(), field.getValue());
        }
        customer.add("addresses", new JsonArray());
        customer.add("credit_cards", new JsonArray());
        return register(customer);
    }

    private JsonObject register(JsonObject customer) {
        String email = str(customer, "email_address");
        if (email == null || email.isEmpty() || str(customer, "password") == null || str(customer, "password").isEmpty()) {
            throw fail(400, "INPUT-ERROR", "An email address and a password are required");
        }
        if (customerWith("email_address", email) != null) {
            throw fail(400, "INPUT-ERROR", "The email address " + email + " is already registered");
        }
        customer.addProperty("row_id", String.valueOf(mNextId++));
        JsonObject tenant = new JsonObject();
        tenant.add("bid_table", mBidTable.deepCopy());
        customer.add("tenant", tenant);
        mCustomers.put(str(customer, "row_id"), customer);
        JsonObject result = accessToken(customer);
        result.addProperty("new_user", true);
        return result;
    }

    /** The Facebook user of an access token, as Facebook would tell the house's server. */
    private JsonObject facebookUser(String facebookToken) {
        // The user is found by the token among the facebook_users seeded from seed.json, and
        // Facebook itself is never asked, so only tokens listed there are accepted.
        for (JsonObject user : mFacebookUsers.values()) {
            if (str(user, "access_token").equals(facebookToken)) {
                return user;
            }
        }
        throw fail(400, "FACEBOOK-ACCESS-TOKEN-ERROR", "The Facebook access token is not valid");
    }

    private JsonObject facebookLogin(Map<String, String> form, Headers headers) {
        requireClient(headers);
        JsonObject user = facebookUser(form.get("access_token"));
        JsonObject customer = customerWith("facebook_uid", str(user, "row_id"));
        if (customer == null) {
            Fail noCustomer = fail(400, "NO-ASSOCIATED-CUSTOMER-ERROR", "No customer is linked to this Facebook account");
            JsonObject error = noCustomer.body.getAsJsonObject("error");
            for (String field : new String[] {"email_address", "given_name", "family_name", "phone_number"}) {
                error.addProperty(field, str(user, field));
            }
            error.addProperty("facebook_uid", str(user, "row_id"));
            throw noCustomer;
        }
        return accessToken(customer);
    }

    /** Registers a customer linked to the Facebook user of facebook_access_token, with a random password (none is chosen). */
    private JsonObject registerFacebookCustomer(Map<String, String> form, Headers headers) {
        requireClient(headers);
        JsonObject user = facebookUser(form.get("facebook_access_token"));
        JsonObject customer = new JsonObject();
        for (String field : new String[] {"given_name", "family_name", "email_address", "phone_number"}) {
            customer.addProperty(field, form.get(field));
        }
        customer.addProperty("password", UUID.randomUUID().toString());
        customer.addProperty("facebook_uid", str(user, "row_id"));
        customer.add("addresses", new JsonArray());
        customer.add("credit_cards", new JsonArray());
        return register(customer);
    }

    /** The card a Stripe stand-in token stands for: tok_BRAND_LAST4_MMYYYY_RANDOM. */
    private static JsonObject cardFromToken(String tokenId) {
        // The card's brand, last four digits and expiry are read out of the token id's own fields
        // rather than fetched from Stripe; a token id from Stripe's API, which carries no card
        // data, fails the five-part check here and is refused.
        String[] parts = String.valueOf(tokenId).split("_");
        if (parts.length != 5 || !parts[0].equals("tok")) {
            throw fail(400, "INPUT-ERROR", "Invalid card token " + tokenId);
        }
        JsonObject card = new JsonObject();
        card.addProperty("id", "card_" + parts[4]);
        card.addProperty("brand", parts[1]);
        card.addProperty("last4", parts[2]);
        card.addProperty("exp_month", Integer.parseInt(parts[3].substring(0, 2)));
        card.addProperty("exp_year", Integer.parseInt(parts[3].substring(2)));
        card.addProperty("preferred", true);
        return card;
    }

    /** Adds the card of a Stripe stand-in token; the first card is the preferred one. */
    private JsonObject addCard(JsonObject customer, JsonObject tokenized) {
        JsonObject card = cardFromToken(str(tokenized, "token_id"));
        JsonArray cards = customer.getAsJsonArray("credit_cards");
        card.addProperty("preferred", cards.size() == 0);
        cards.add(card);
        return card;
    }

    private static JsonObject card(JsonObject customer, String cardId) {
        return element(customer.getAsJsonArray("credit_cards"), "id", cardId, "card");
    }

    /** The element of the list whose key has this value, else a 404 naming what was looked for. */
    private static JsonObject element(JsonArray list, String key, String value, String what) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        throw fail(404, "RESOURCE-NOT-FOUND", "No " + what + " " + value);
    }

    /** Changes the holder's name, billing address and expiry of a card; an expiry in the past is refused. */
    private static JsonObject editCard(JsonObject card, JsonObject request) {
        int month = request.get("exp_month").getAsInt();
        int year = request.get("exp_year").getAsInt();
        YearMonth now = YearMonth.now();
        if (month < 1 || month > 12 || YearMonth.of(year, month).isBefore(now)) {
            throw fail(400, "INPUT-ERROR", "The card has expired");
        }
        for (Map.Entry<String, JsonElement> field : request.entrySet()) {
            card.add(field.getKey(), field.getValue());
        }
        return card;
    }

    private static JsonObject preferCard(JsonObject customer, JsonObject card) {
        for (JsonElement e : customer.getAsJsonArray("credit_cards")) {
            e.getAsJsonObject().addProperty("preferred", e == card);
        }
        return card;
    }

    private JsonObject addAddress(JsonObject customer, JsonObject request) {
        JsonObject address = new JsonObject();
        address.addProperty("row_id", String.valueOf(mNextId++));
        address.addProperty("type", request.has("type") ? str(request, "type") : "home");
        address.addProperty("active", true);
        customer.getAsJsonArray("addresses").add(address);
        return editAddress(address, request);
    }

    private static JsonObject address(JsonObject customer, String addressId) {
        return element(customer.getAsJsonArray("addresses"), "row_id", addressId, "address");
    }

    /** Sets the address lines, city, region, postal code and country the request gives; its id, type and state stay. */
    private static JsonObject editAddress(JsonObject address, JsonObject request) {
        for (String field : new String[] {"address_name", "street_address", "address_line2", "locality", "region",
                "postal_code", "country_code", "country"}) {
            if (request.has(field)) {
                address.add(field, request.get(field));
            }
        }
        return address;
    }

    /** Sets the contact details the request gives (UpdateCustomerRequest); a blank name is refused. */
    private static JsonObject editCustomer(JsonObject customer, JsonObject request) {
        for (String field : new String[] {"given_name", "family_name"}) {
            if (request.has(field) && str(request, field).trim().isEmpty()) {
                throw fail(400, "INPUT-ERROR", "A given name and a family name are required");
            }
        }
        for (String field : new String[] {"given_name", "family_name", "phone_number", "company_name", "username_alias",
                "preferred_payment_method", "title"}) {
            if (request.has(field)) {
                customer.add(field, request.get(field));
            }
        }
        return customer;
    }

    /** Adds the address as the customer's shipping address: the shipping addresses before it are no longer active. */
    private JsonObject shippingAddress(JsonObject customer, JsonObject request) {
        for (JsonElement e : customer.getAsJsonArray("addresses")) {
            if ("shipping".equals(str(e.getAsJsonObject(), "type"))) {
                e.getAsJsonObject().addProperty("active", false);
            }
        }
        request.addProperty("type", "shipping");
        return addAddress(customer, request);
    }

    /** The customer's registration for the auction, or null when there is none. */
    private JsonObject registrationOf(JsonObject customer, String auctionId) {
        for (JsonObject reg : mRegistrations.values()) {
            if (str(reg, "customer_id").equals(str(customer, "row_id")) && str(reg, "auction_id").equals(auctionId)) {
                return reg;
            }
        }
        return null;
    }

    private boolean isRegistered(JsonObject customer, String auctionId) {
        return registrationOf(customer, auctionId) != null;
    }

    /**
     * Registers the customer to bid in the auction with the card (card_id) and the spending limit (max_spendable)
     * sent, and a new paddle number. It is approved at once unless the auction reviews its registrations
     * (seed.json, reviews_registrations): then it waits, pending, for the house's review.
     */
    private JsonObject registerToBid(JsonObject customer, JsonObject auction, JsonObject request) {
        JsonObject reg = new JsonObject();
        reg.addProperty("row_id", String.valueOf(mNextId++));
        reg.addProperty("auction_id", str(auction, "row_id"));
        reg.addProperty("customer_id", str(customer, "row_id"));
        reg.addProperty("paddle", String.valueOf(mNextId++));
        reg.addProperty("card_id", str(request, "card_id"));
        reg.addProperty("max_spendable", str(request, "max_spendable"));
        boolean reviewed = auction.has("reviews_registrations") && auction.get("reviews_registrations").getAsBoolean();
        reg.addProperty("approved", !reviewed);
        if (!reviewed) {
            reg.addProperty("reviewed_at", date(System.currentTimeMillis()));
            reg.addProperty("approved_at", date(System.currentTimeMillis()));
        }
        reg.add("bids", new JsonArray());
        mRegistrations.put(str(reg, "row_id"), reg);
        return registrationJson(reg, false);
    }

    /** Changes the shipping method of the customer's registration to an auction. */
    private JsonObject editRegistration(JsonObject registration, JsonObject request) {
        if (request.has("shipping_method")) {
            registration.add("shipping_method", request.get("shipping_method"));
        }
        if (request.has("max_spendable")) { // none: no limit
            String limit = str(request, "max_spendable");
            if (limit != null && new BigDecimal(limit).signum() <= 0) {
                throw fail(400, "INPUT-ERROR", "The spending limit must be more than zero");
            }
            registration.addProperty("max_spendable", limit == null ? null : money(new BigDecimal(limit)));
        }
        return registrationJson(registration, false);
    }

    /** Starts a password reset for the account (the reset link goes out by email). */
    private JsonObject resetPassword(Map<String, String> form) {
        JsonObject customer = customerWith("email_address", form.get("uid"));
        if (customer == null) {
            throw fail(404, "RESOURCE-NOT-FOUND", "No account for " + form.get("uid"));
        }
        JsonObject result = new JsonObject();
        result.addProperty("email_address", str(customer, "email_address"));
        return envelope(result);
    }

    /** Replaces the password of the account uid when secret is its current password. */
    private JsonObject changePassword(Map<String, String> form) {
        JsonObject customer = customerWith("email_address", form.get("uid"));
        if (customer == null || !str(customer, "password").equals(form.get("secret"))) {
            throw fail(400, "INVALID-CREDENTIALS", "The email address or the password is wrong");
        }
        String newSecret = form.get("new_secret");
        if (newSecret == null || newSecret.isEmpty()) {
            throw fail(400, "INPUT-ERROR", "A new password is required");
        }
        customer.addProperty("password", newSecret);
        JsonObject result = new JsonObject();
        result.addProperty("email_address", str(customer, "email_address"));
        return envelope(result);
    }

    private JsonObject customerFor(Headers headers) {
        String auth = headers.getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            throw fail(401, "ACCESS-TOKEN-REQUIRED", "An access token is required");
        }
        String customerId = mTokens.get(auth.substring("Bearer ".length()).trim());
        if (customerId == null) {
            throw fail(401, "INVALID-ACCESS-TOKEN", "The access token is invalid");
        }
        return mCustomers.get(customerId);
    }

    /** Keeps the device's push registration id for the signed-in customer (a device sending again replaces its entry). */
    private JsonObject registerDevice(JsonObject customer, JsonObject device) {
        device.addProperty("customer_id", str(customer, "row_id"));
        mDevices.put(str(device, "device_id"), device);
        return envelope(device);
    }

    /** The push registration the device with this id sent last, or null. */
    public synchronized JsonObject device(String deviceId) {
        JsonObject device = mDevices.get(deviceId);
        return device == null ? null : device.deepCopy();
    }

    /** The ids the customer with this email watches (key watched_lot_ids or watched_artist_ids), in the order they were added. */
    public synchronized List<String> watched(String email, String key) {
        List<String> ids = new ArrayList<>();
        for (JsonElement id : watchList(customerWith("email_address", email), key)) {
            ids.add(id.getAsString());
        }
        return ids;
    }

    /** A new access token for the customer with this email, as a sign-in on an earlier run of the app left it. */
    public synchronized String signIn(String email) {
        return str(accessToken(customerWith("email_address", email)), "access_token");
    }

    /** The customer with this email as GET /v1/me shows it (with the registrations). */
    public synchronized JsonObject customer(String email) {
        return customerJson(customerWith("email_address", email));
    }

    private JsonObject customerJson(JsonObject customer) {
        JsonObject j = customer.deepCopy();
        j.remove("password");
        j.addProperty("self_url", mBaseUrl + "/v1/me");
        JsonArray registrations = new JsonArray();
        for (JsonObject reg : mRegistrations.values()) {
            if (str(reg, "customer_id").equals(str(customer, "row_id"))) {
                registrations.add(registrationJson(reg, false));
            }
        }
        j.add("auction_registrations", registrations);
        return j;
    }

    private JsonObject registrationJson(JsonObject reg, boolean withCustomer) {
        JsonObject j = reg.deepCopy();
        j.addProperty("self_url", mBaseUrl + "/v1/me/registrations/" + str(reg, "auction_id"));
        JsonArray bids = new JsonArray();
        for (JsonElement bid : reg.getAsJsonArray("bids")) {
            bids.add(bidJson(reg, bid.getAsJsonObject()));
        }
        j.add("bids", bids);
        JsonArray liveBids = new JsonArray(); // the lots of a live sale it won
        JsonObject auction = mAuctions.get(str(reg, "auction_id"));
        if ("live".equals(str(auction, "auction_type"))) {
            for (JsonObject lot : lotsOf(auction)) {
                JsonObject[] winner = winningBid(lot);
                if (winner != null && winner[0] == reg) {
                    liveBids.add(bidJson(reg, winner[1]));
                }
            }
        }
        j.add("live_bids", liveBids);
        j.remove("groups");
        j.add("either_or", eitherOrJson(reg));
        if (withCustomer) {
            JsonObject customer = mCustomers.get(str(reg, "customer_id"));
            JsonObject c = new JsonObject();
            c.addProperty("row_id", str(customer, "row_id"));
            c.addProperty("given_name", str(customer, "given_name"));
            c.addProperty("family_name", str(customer, "family_name"));
            j.add("customer", c);
        }
        return j;
    }

    // ---- auctions and lots ----

    private JsonObject auction(String id) {
        JsonObject auction = mAuctions.get(id);
        if (auction == null) {
            throw fail(404, "RESOURCE-NOT-FOUND", "No auction " + id);
        }
        return auction;
    }

    /** The lot with this id as the server holds it. */
    public synchronized JsonObject lot(String id) {
        JsonObject lot = mLots.get(id);
        if (lot == null) {
            throw fail(404, "RESOURCE-NOT-FOUND", "No lot " + id);
        }
        return lot;
    }

    private long startMillis(JsonObject auction) {
        return mStartMillis + auction.get("start_hours").getAsLong() * 3600000L;
    }

    private long endMillis(JsonObject auction) {
        return startMillis(auction) + Duration.parse(str(auction, "duration")).toMillis();
    }

    private boolean isEnded(JsonObject auction) {
        return endMillis(auction) <= System.currentTimeMillis();
    }

    /** The sale has started and not yet ended. */
    private boolean isRunning(JsonObject auction) {
        return startMillis(auction) <= System.currentTimeMillis() && !isEnded(auction);
    }

    List<JsonObject> lotsOf(JsonObject auction) {
        List<JsonObject> lots = new ArrayList<>();
        for (JsonObject lot : mLots.values()) {
            if (str(lot, "auction_id").equals(str(auction, "row_id"))) {
                lots.add(lot);
            }
        }
        lots.sort(Comparator.comparingInt(l -> Integer.parseInt(str(l, "lot_number"))));
        return lots;
    }

    /** Serves a lot's image (seed.json, a lot's images) as a PNG of its size, painted in its colour. */
    private void image(HttpExchange ex) throws IOException {
        Matcher m = IMAGE.matcher(ex.getRequestURI().getPath());
        JsonObject image = null;
        synchronized (this) {
            for (JsonObject lot : mLots.values()) {
                if (m.matches() && lot.has("images")) {
                    for (JsonElement e : lot.getAsJsonArray("images")) {
                        if (str(e.getAsJsonObject(), "row_id").equals(m.group(1))) {
                            image = e.getAsJsonObject();
                        }
                    }
                }
            }
        }
        if (image == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        BufferedImage picture = new BufferedImage(image.get("width").getAsInt(), image.get("height").getAsInt(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.decode(str(image, "color")));
        g.fillRect(0, 0, picture.getWidth(), picture.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private JsonObject auctionJson(JsonObject auction, boolean detail) {
        String id = str(auction, "row_id");
        JsonObject j = auction.deepCopy();
        j.remove("start_hours");
        if (!isRunning(auction)) {
            j.remove("realtime_server_url"); // the live room is open only while the sale runs
        }
        if (!detail) {
            j.remove("description");
        }
        j.addProperty("time_start", date(startMillis(auction)));
        j.addProperty("self_url", mBaseUrl + "/v1/auction/" + id + "/");
        j.addProperty("detail_url", mBaseUrl + "/v1/auction/" + id + "/");
        j.addProperty("lot_url", mBaseUrl + "/v1/auction/" + id + "/lots");
        if (!j.has("bid_table")) {
            j.add("bid_table", mBidTable.deepCopy());
        }
        List<JsonObject> lots = lotsOf(auction);
        int sold = 0;
        BigDecimal soldValue = BigDecimal.ZERO;
        for (JsonObject lot : lots) {
            if ("sold".equals(str(lot, "status"))) {
                sold++;
                soldValue = soldValue.add(new BigDecimal(str(lot, "sold_price")));
            }
        }
        j.addProperty("lot_count", lots.size());
        j.addProperty("sold_lot_count", sold);
        j.addProperty("total_sold_value", money(soldValue));
        if (detail) {
            j.addProperty("summary_url", mBaseUrl + "/v1/auction/" + id + "/");
            j.add("images", new JsonArray());
        }
        return j;
    }

    JsonObject lotJson(JsonObject lot) {
        JsonObject auction = mAuctions.get(str(lot, "auction_id"));
        JsonObject j = lot.deepCopy();
        j.remove("artist_ids");
        j.remove("category_ids");
        j.addProperty("self_url", mBaseUrl + "/v1/lot/" + str(lot, "row_id"));
        j.addProperty("detail_url", mBaseUrl + "/v1/lot/" + str(lot, "row_id"));
        j.addProperty("watch_url", mBaseUrl + "/v1/lot/" + str(lot, "row_id") + "/watch");
        j.addProperty("currency_code", str(auction, "currency_code"));
        j.add("auction", auctionJson(auction, false));
        j.add("artist_records", resolve(lot, "artist_ids", mArtists));
        j.add("categories", resolve(lot, "category_ids", mCategories));
        if (!j.has("images")) {
            j.add("images", new JsonArray());
        }
        JsonObject[] winner = winningBid(lot);
        if (winner != null) {
            j.addProperty("winning_bid_id", str(winner[1], "row_id"));
        }
        JsonObject[] top = topBid(lot, null);
        if (top != null && "timed".equals(str(auction, "auction_type"))) {
            j.add("timed_auction_bid", timedBidJson(top[0], top[1], false));
        }
        return j;
    }

    private JsonArray resolve(JsonObject lot, String idsKey, Map<String, JsonObject> from) {
        JsonArray result = new JsonArray();
        if (lot.has(idsKey)) {
            for (JsonElement id : lot.getAsJsonArray(idsKey)) {
                result.add(from.get(id.getAsString()).deepCopy());
            }
        }
        return result;
    }

    /** The auctions of the list; with is_registered=always only those the caller has registered for. */
    private JsonObject auctionList(String mode, String path, Map<String, String> query, Headers headers) {
        JsonObject registered = "always".equals(query.get("is_registered")) ? customerFor(headers) : null;
        List<JsonObject> auctions = new ArrayList<>();
        for (JsonObject auction : mAuctions.values()) {
            if (registered != null && !isRegistered(registered, str(auction, "row_id"))) {
                continue;
            }
            boolean ended = isEnded(auction);
            boolean calendarOnly = "calendar_only".equals(str(auction, "publication_status"));
            if ((mode.equals("past") && ended) || (mode.equals("calendar") && !ended)
                    || (mode.equals("upcoming") && !ended && !calendarOnly)) {
                auctions.add(auction);
            }
        }
        Comparator<JsonObject> byStart = Comparator.comparingLong(this::startMillis);
        auctions.sort(mode.equals("past") ? byStart.reversed() : byStart);
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject auction : auctions) {
            items.add(auctionJson(auction, false));
        }
        return page(items, path, query, intParam(query, "o", 0));
    }

    private JsonObject auctionLots(JsonObject auction, String path, Map<String, String> query, Headers headers) {
        List<JsonObject> lots = filterLots(lotsOf(auction), query, headers);
        if (query.containsKey("bid_status") || query.containsKey("has_absentee_bid")) {
            lots = bidLots(registrationFor(customerFor(headers), str(auction, "row_id")), lots, query);
            query = new LinkedHashMap<>(query);
            query.putIfAbsent("n", String.valueOf(Math.max(1, lots.size()))); // a bidder's lots: one page unless the app asks for a size
        }
        int offset = intParam(query, "o", 0);
        String goTo = query.get("go_to_lot_number");
        if (goTo != null) {
            int pageSize = intParam(query, "n", DEFAULT_PAGE_SIZE);
            for (int i = 0; i < lots.size(); i++) {
                if (goTo.equals(str(lots.get(i), "lot_number"))) {
                    offset = i / pageSize * pageSize;
                }
            }
        }
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject lot : lots) {
            items.add(watchState(lotJson(lot), callerOf(headers)));
        }
        return page(items, path, query, offset);
    }

    /** The lots of all auctions (of the upcoming or the ended ones when a scope is given), by sale date and lot number. */
    private JsonObject lotsAcrossAuctions(String scope, String path, Map<String, String> query, Headers headers) {
        List<JsonObject> auctions = new ArrayList<>(mAuctions.values());
        auctions.sort(Comparator.comparingLong(this::startMillis));
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject auction : auctions) {
            if (scope == null || scope.equals("past") == isEnded(auction)) {
                for (JsonObject lot : filterLots(lotsOf(auction), query, headers)) {
                    items.add(watchState(lotJson(lot), callerOf(headers)));
                }
            }
        }
        return page(items, path, query, intParam(query, "o", 0));
    }

    /**
     * The lots that match the query: the keyword (q), any of the categories and statuses ('+'-separated lists) and,
     * with is_watched_lot=always, the caller's watch list; the artist (artist_id); in its order_by/order.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private List<JsonObject> filterLots(List<JsonObject> lots, Map<String, String> query, Headers headers) {
        String q = query.get("q");
        JsonArray watched = "always".equals(query.get("is_watched_lot")) ? watchList(customerFor(headers), "watched_lot_ids") : null;
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject lot : lots) {
            String text = (str(lot, "title") + " " + (lot.has("description") ? str(lot, "description") : "")).toLowerCase();
            if ((q == null || text.contains(q.trim().toLowerCase()))
                    && matches(lot.getAsJsonArray("category_ids"), query.get("categories"))
                    && matches(lot.get("status"), query.get("status"))
                    && matches(lot.getAsJsonArray("artist_ids"), query.get("artist_id"))
                    && (watched == null || watched.contains(new JsonPrimitive(str(lot, "row_id"))))) {
                result.add(lot);
            }
        }
        if (query.get("order_by") != null) {
            String[] fields = query.get("order_by").trim().split(" ");
            String[] orders = query.getOrDefault("order", "asc").trim().split(" ");
            Comparator<JsonObject> order = null;
            for (int i = 0; i < fields.length; i++) {
                String field = fields[i];
                boolean descending = orders[Math.min(i, orders.length - 1)].equals("desc");
                Comparator<Comparable> direction = descending ? Comparator.reverseOrder() : Comparator.naturalOrder();
                Comparator<JsonObject> byField = Comparator.comparing(lot -> orderValue(lot, field), Comparator.nullsLast(direction));
                order = order == null ? byField : order.thenComparing(byField);
            }
            result.sort(order);
        }
        return result;
    }

    private static boolean matches(JsonElement values, String wanted) {
        if (wanted == null) {
            return true;
        }
        for (String w : wanted.trim().split("[ +,]")) {
            if (values != null && (values.isJsonArray() ? values.getAsJsonArray().contains(new JsonPrimitive(w))
                    : values.getAsString().equals(w))) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("rawtypes")
    private Comparable orderValue(JsonObject lot, String field) {
        switch (field) {
            case "lot_number":
                return Integer.valueOf(str(lot, "lot_number"));
            case "estimate_low":
            case "estimate_high":
                return str(lot, field) == null ? null : new BigDecimal(str(lot, field));
            case "artist_name":
                JsonArray artists = resolve(lot, "artist_ids", mArtists);
                return artists.size() == 0 ? null : str(artists.get(0).getAsJsonObject(), "name");
            case "extended_end_time":
                return endMillis(mAuctions.get(str(lot, "auction_id")));
            case "vintage":
                return str(lot, "vintage");
            default:
                return null; // a field these lots don't have: their order stays
        }
    }

    /** The active categories, all in one page unless the app asks for a page size. */
    private JsonObject categoryList(String path, Map<String, String> query) {
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject category : mCategories.values()) {
            if (category.get("active").getAsBoolean()) {
                items.add(category.deepCopy());
            }
        }
        Map<String, String> params = new LinkedHashMap<>(query);
        params.putIfAbsent("n", String.valueOf(Math.max(1, items.size()))); // one page unless the app asks for a size
        return page(items, path, params, intParam(query, "o", 0));
    }

    private static int intParam(Map<String, String> query, String key, int defaultValue) {
        String value = query.get(key);
        int result = value == null || value.isEmpty() ? defaultValue : Integer.parseInt(value);
        if (result < 0 || (key.equals("n") && result == 0)) {
            throw fail(400, "INPUT-ERROR", "Invalid value for " + key + ": " + value);
        }
        return result;
    }

    private JsonObject page(List<JsonElement> items, String path, Map<String, String> query, int offset) {
        int pageSize = intParam(query, "n", DEFAULT_PAGE_SIZE);
        JsonArray resultPage = new JsonArray();
        for (int i = offset; i < Math.min(items.size(), offset + pageSize); i++) {
            resultPage.add(items.get(i));
        }
        JsonObject queryInfo = new JsonObject();
        queryInfo.addProperty("base_query", mBaseUrl + path);
        if (offset + pageSize < items.size()) {
            queryInfo.addProperty("next_page", pageUrl(path, query, offset + pageSize, pageSize));
        }
        if (offset > 0) {
            queryInfo.addProperty("prev_page", pageUrl(path, query, Math.max(0, offset - pageSize), pageSize));
        }
        queryInfo.addProperty("page_size", pageSize);
        queryInfo.addProperty("page_start_offset", offset);
        queryInfo.addProperty("total_num_results", items.size());
        JsonObject result = new JsonObject();
        result.add("result_page", resultPage);
        result.add("query_info", queryInfo);
        return result;
    }

    private String pageUrl(String path, Map<String, String> query, int offset, int pageSize) {
        Map<String, String> params = new LinkedHashMap<>(query);
        params.remove("go_to_lot_number");
        params.put("o", String.valueOf(offset));
        params.put("n", String.valueOf(pageSize));
        StringBuilder url = new StringBuilder(mBaseUrl).append(path);
        char separator = '?';
        for (Map.Entry<String, String> e : params.entrySet()) {
            url.append(separator).append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            separator = '&';
        }
        return url.toString();
    }

    // ---- watching ----

    /** The customer of the request's access token, or null when it has none the server knows (lots show to anyone). */
    private JsonObject callerOf(Headers headers) {
        String auth = headers.getFirst("Authorization");
        String customerId = auth == null || !auth.startsWith("Bearer ") ? null : mTokens.get(auth.substring("Bearer ".length()).trim());
        return customerId == null ? null : mCustomers.get(customerId);
    }

    /** The customer's list of watched lots or artists (ids), made empty when the customer has none yet. */
    private static JsonArray watchList(JsonObject customer, String key) {
        if (!customer.has(key)) {
            customer.add(key, new JsonArray());
        }
        return customer.getAsJsonArray(key);
    }

    private static boolean isWatched(JsonObject customer, String key, String id) {
        return customer != null && watchList(customer, key).contains(new JsonPrimitive(id));
    }

    /** Adds the id to the customer's watch list, or takes it out of it. */
    private static void watch(JsonObject customer, String key, String id, boolean watching) {
        JsonArray list = watchList(customer, key);
        list.remove(new JsonPrimitive(id));
        if (watching) {
            list.add(id);
        }
    }

    /** The lot's JSON as the caller sees it: whether they watch the lot and its artists. */
    private JsonObject watchState(JsonObject lotJson, JsonObject customer) {
        lotJson.addProperty("is_watched", isWatched(customer, "watched_lot_ids", str(lotJson, "row_id")));
        JsonArray artists = new JsonArray();
        for (JsonElement artist : lotJson.getAsJsonArray("artist_records")) {
            artists.add(artistJson(artist.getAsJsonObject(), customer));
        }
        lotJson.add("artist_records", artists);
        return lotJson;
    }

    private JsonObject artist(String id) {
        JsonObject artist = mArtists.get(id);
        if (artist == null) {
            throw fail(404, "RESOURCE-NOT-FOUND", "No artist " + id);
        }
        return artist;
    }

    private JsonObject artistJson(JsonObject artist, JsonObject customer) {
        JsonObject j = artist.deepCopy();
        String url = mBaseUrl + "/v1/artists/" + str(artist, "row_id") + "/";
        j.addProperty("self_url", url);
        j.addProperty("detail_url", url);
        j.addProperty("watch_url", url + "watch");
        j.addProperty("is_watched", isWatched(customer, "watched_artist_ids", str(artist, "row_id")));
        return j;
    }

    /** The artists by name; with is_watched_artist=always, the ones the caller watches. */
    private JsonObject artistList(String path, Map<String, String> query, Headers headers) {
        JsonObject customer = "always".equals(query.get("is_watched_artist")) ? customerFor(headers) : callerOf(headers);
        List<JsonObject> artists = new ArrayList<>(mArtists.values());
        artists.sort(Comparator.comparing(a -> str(a, "name")));
        List<JsonElement> items = new ArrayList<>();
        for (JsonObject artist : artists) {
            if (!"always".equals(query.get("is_watched_artist")) || isWatched(customer, "watched_artist_ids", str(artist, "row_id"))) {
                items.add(artistJson(artist, customer));
            }
        }
        return page(items, path, query, intParam(query, "o", 0));
    }

    // ---- bids ----

    /** The highest bid on the lot as {registration, stored bid}, leaving out the given registration's own bid. */
    private JsonObject[] topBid(JsonObject lot, JsonObject exceptRegistration) {
        JsonObject[] top = null;
        for (JsonObject reg : mRegistrations.values()) {
            if (reg == exceptRegistration || !str(reg, "auction_id").equals(str(lot, "auction_id"))) {
                continue;
            }
            for (JsonElement e : reg.getAsJsonArray("bids")) {
                JsonObject bid = e.getAsJsonObject();
                if (str(bid, "lot_id").equals(str(lot, "row_id"))
                        && (top == null || new BigDecimal(str(bid, "max_bid")).compareTo(new BigDecimal(str(top[1], "max_bid"))) > 0)) {
                    top = new JsonObject[] {reg, bid};
                }
            }
        }
        return top;
    }

    /**
     * The bid that won the sold lot, with its registration: the live room's sale to a paddle (the registration's
     * live_bids), else the top absentee bid when it reached the price.
     */
    private JsonObject[] winningBid(JsonObject lot) {
        if (!"sold".equals(str(lot, "status"))) {
            return null;
        }
        for (JsonObject reg : mRegistrations.values()) {
            for (JsonElement e : liveBids(reg)) {
                if (str(e.getAsJsonObject(), "lot_id").equals(str(lot, "row_id"))) {
                    return new JsonObject[] {reg, e.getAsJsonObject()};
                }
            }
        }
        JsonObject[] top = topBid(lot, null);
        return top != null && new BigDecimal(str(top[1], "max_bid")).compareTo(new BigDecimal(str(lot, "sold_price"))) >= 0 ? top : null;
    }

    private static JsonArray liveBids(JsonObject reg) {
        if (!reg.has("live_bids")) {
            reg.add("live_bids", new JsonArray());
        }
        return reg.getAsJsonArray("live_bids");
    }

    /** The live room sold the lot to this customer's high bid: it joins their registration's live bids. */
    void soldLive(JsonObject lot, String customerId, String bidId, BigDecimal amount) {
        JsonObject bid = new JsonObject();
        bid.addProperty("row_id", bidId);
        bid.addProperty("lot_id", str(lot, "row_id"));
        bid.addProperty("max_bid", money(amount));
        bid.addProperty("created_at", date(System.currentTimeMillis()));
        liveBids(registrationOf(mCustomers.get(customerId), str(lot, "auction_id"))).add(bid);
    }

    /** The lowest acceptable bid: the current bid plus the bid table's increment, or the opening bid when nobody has bid. */
    private BigDecimal askingBid(JsonObject lot, JsonObject auction, JsonObject registration) {
        JsonObject[] top = topBid(lot, registration);
        if (top == null) {
            String opening = str(lot, "starting_price") != null ? str(lot, "starting_price") : str(lot, "estimate_low");
            return opening != null ? new BigDecimal(opening) : BigDecimal.ZERO;
        }
        BigDecimal current = new BigDecimal(str(top[1], "max_bid"));
        return current.add(increment(auction, current));
    }

    /** The bid table's increment above this amount (the auction's table, else the house's). */
    BigDecimal increment(JsonObject auction, BigDecimal current) {
        JsonObject table = auction.has("bid_table") ? auction.getAsJsonObject("bid_table") : mBidTable;
        BigDecimal increment = BigDecimal.ONE;
        for (Map.Entry<String, JsonElement> range : table.entrySet()) {
            if (new BigDecimal(range.getKey().replace(':', '.')).compareTo(current) <= 0) {
                increment = new BigDecimal(range.getValue().getAsJsonArray().get(0).getAsString());
            }
        }
        return increment;
    }

    private JsonObject registrationFor(JsonObject customer, String auctionId) {
        JsonObject reg = registrationOf(customer, auctionId);
        if (reg == null) {
            throw fail(404, "RESOURCE-NOT-FOUND", "Not registered for auction " + auctionId);
        }
        return reg;
    }

    private static JsonObject storedBid(JsonObject registration, String lotId) {
        for (JsonElement e : registration.getAsJsonArray("bids")) {
            if (str(e.getAsJsonObject(), "lot_id").equals(lotId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The amount of the stored bid of the customer with this email on the lot, or null when there is none. */
    public synchronized String bid(String email, String lotId) {
        JsonObject customer = customerWith("email_address", email);
        for (JsonObject reg : mRegistrations.values()) {
            JsonObject stored = str(reg, "customer_id").equals(str(customer, "row_id")) ? storedBid(reg, lotId) : null;
            if (stored != null) {
                return str(stored, "max_bid");
            }
        }
        return null;
    }

    /**
     * Bids on lots of the auction. With the unified registration a bidder not yet registered to the auction is
     * registered first, with their preferred card, as POST /v1/me/registrations does.
     */
    private JsonObject submitBids(JsonObject customer, String auctionId, JsonArray bids) {
        JsonObject auction = auction(auctionId);
        if (!isRegistered(customer, auctionId)) {
            JsonObject request = new JsonObject();
            for (JsonElement card : customer.getAsJsonArray("credit_cards")) {
                if (card.getAsJsonObject().get("preferred").getAsBoolean()) {
                    request.addProperty("card_id", str(card.getAsJsonObject(), "id"));
                }
            }
            registerToBid(customer, auction, request);
        }
        JsonObject reg = registrationFor(customer, auctionId);
        if (!reg.get("approved").getAsBoolean()) {
            throw fail(400, "INPUT-ERROR", "The registration for auction " + auctionId + " is not approved");
        }
        List<JsonObject> accepted = new ArrayList<>();
        for (JsonElement e : bids) {
            JsonObject bid = e.getAsJsonObject();
            JsonObject lot = lot(String.valueOf(str(bid, "lot_id")));
            if (!auctionId.equals(str(lot, "auction_id"))) {
                throw fail(404, "RESOURCE-NOT-FOUND", "Lot " + str(lot, "row_id") + " is not in auction " + auctionId);
            }
            if (!"active".equals(str(lot, "status")) || isEnded(auction)) {
                throw fail(400, "INPUT-ERROR", "Bidding is closed for lot " + str(lot, "row_id"));
            }
            String value = str(bid, "max_bid") != null ? str(bid, "max_bid") : str(bid, "amount");
            if (value == null) {
                throw fail(400, "INPUT-ERROR", "A bid amount is required");
            }
            BigDecimal amount = new BigDecimal(value);
            BigDecimal asking = askingBid(lot, auction, reg);
            if (amount.compareTo(asking) < 0) {
                throw fail(400, "lowbid", "The bid for lot " + str(lot, "row_id") + " must be at least " + money(asking));
            }
            JsonObject stored = new JsonObject();
            stored.addProperty("row_id", String.valueOf(mNextId++));
            stored.addProperty("lot_id", str(lot, "row_id"));
            stored.addProperty("max_bid", money(amount));
            stored.addProperty("group_id", str(bid, "group_id"));
            stored.addProperty("created_at", date(System.currentTimeMillis()));
            accepted.add(stored);
        }
        JsonObject result = new JsonObject();
        JsonArray resultPage = new JsonArray();
        for (JsonObject stored : accepted) {
            JsonObject previous = storedBid(reg, str(stored, "lot_id"));
            if (previous != null) {
                reg.getAsJsonArray("bids").remove(previous);
            }
            reg.getAsJsonArray("bids").add(stored);
            if (str(stored, "group_id") != null && group(reg, str(stored, "group_id")) == null) {
                JsonObject group = new JsonObject();
                group.addProperty("row_id", String.valueOf(mNextId++));
                group.addProperty("name", str(stored, "group_id"));
                group.addProperty("quantity", "1");
                groups(reg).add(group);
            }
            resultPage.add(bidJson(reg, stored));
            result.add("response", bidResponseJson(auction, reg, stored));
        }
        result.add("result_page", resultPage);
        return result;
    }

    private JsonObject deleteBid(JsonObject customer, String auctionId, String lotId) {
        JsonObject auction = auction(auctionId);
        JsonObject reg = registrationFor(customer, auctionId);
        JsonObject stored = storedBid(reg, lotId);
        if (stored == null) {
            throw fail(404, "RESOURCE-NOT-FOUND", "No bid on lot " + lotId);
        }
        reg.getAsJsonArray("bids").remove(stored);
        return envelope(bidResponseJson(auction, reg, stored));
    }

    // ---- either-or groups: of a group's lots the bidder wins at most its quantity ----

    private static JsonArray groups(JsonObject reg) {
        if (!reg.has("groups")) {
            reg.add("groups", new JsonArray());
        }
        return reg.getAsJsonArray("groups");
    }

    private static JsonObject group(JsonObject reg, String name) {
        for (JsonElement e : groups(reg)) {
            if (str(e.getAsJsonObject(), "name").equals(name)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static int lotCount(JsonObject reg, String groupName) {
        int count = 0;
        for (JsonElement e : reg.getAsJsonArray("bids")) {
            count += groupName.equals(str(e.getAsJsonObject(), "group_id")) ? 1 : 0;
        }
        return count;
    }

    private static JsonObject eitherOrJson(JsonObject reg) {
        JsonArray groups = new JsonArray();
        for (JsonElement e : groups(reg)) {
            JsonObject group = e.getAsJsonObject().deepCopy();
            group.addProperty("lot_count", lotCount(reg, str(group, "name")));
            groups.add(group);
        }
        JsonObject eitherOr = new JsonObject();
        eitherOr.add("groups", groups);
        return eitherOr;
    }

    /** Sets the quantity of each group sent (EitherOrEntry): at least one, and fewer than its lots when it has more than one. */
    private static JsonObject setQuantities(JsonObject reg, JsonObject eitherOr) {
        for (JsonElement e : eitherOr.getAsJsonArray("groups")) {
            JsonObject group = group(reg, str(e.getAsJsonObject(), "name"));
            if (group == null) {
                throw fail(404, "RESOURCE-NOT-FOUND", "No group " + str(e.getAsJsonObject(), "name"));
            }
            int quantity = Integer.parseInt(str(e.getAsJsonObject(), "quantity"));
            if (quantity < 1 || quantity > Math.max(1, lotCount(reg, str(group, "name")) - 1)) {
                throw fail(400, "INPUT-ERROR", "Group " + str(group, "name") + " can't win " + quantity + " of its lots");
            }
            group.addProperty("quantity", String.valueOf(quantity));
        }
        return eitherOrJson(reg);
    }

    /** Deletes the group with its bids. */
    private static JsonObject deleteGroup(JsonObject reg, String name) {
        JsonObject group = group(reg, name);
        if (group == null) {
            throw fail(404, "RESOURCE-NOT-FOUND", "No group " + name);
        }
        groups(reg).remove(group);
        JsonArray bids = reg.getAsJsonArray("bids");
        for (int i = bids.size() - 1; i >= 0; i--) {
            if (name.equals(str(bids.get(i).getAsJsonObject(), "group_id"))) {
                bids.remove(i);
            }
        }
        return eitherOrJson(reg);
    }

    /**
     * The lots the registration has bid on: all of them, the ones it won (won_only: sold, its bid the top one and at
     * least the price) or the others (not_won); of one group with bid_groups; by bid group (no group first) when the
     * order asks for it.
     */
    private List<JsonObject> bidLots(JsonObject reg, List<JsonObject> lots, Map<String, String> query) {
        String status = query.getOrDefault("bid_status", "all");
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject lot : lots) {
            JsonObject bid = storedBid(reg, str(lot, "row_id"));
            JsonObject[] winner = winningBid(lot);
            boolean won = bid != null && winner != null && winner[1] == bid;
            if (bid != null && (status.equals("all") || status.equals("won_only") == won)
                    && (!query.containsKey("bid_groups") || query.get("bid_groups").equals(str(bid, "group_id")))) {
                result.add(lot);
            }
        }
        if (String.valueOf(query.get("order_by")).contains("bid_group")) {
            result.sort(Comparator.comparing(lot -> {
                String group = str(storedBid(reg, str(lot, "row_id")), "group_id");
                return group == null ? "" : group;
            }, String.CASE_INSENSITIVE_ORDER));
        }
        return result;
    }

    /** The registration of this customer to this auction (its bids, either-or groups and spending limit). */
    public synchronized JsonObject registration(String customerId, String auctionId) {
        return registrationJson(registrationFor(mCustomers.get(customerId), auctionId), false);
    }

    private JsonObject bidResponseJson(JsonObject auction, JsonObject reg, JsonObject stored) {
        if ("timed".equals(str(auction, "auction_type"))) {
            return timedBidJson(reg, stored, true);
        }
        JsonObject j = bidJson(reg, stored);
        j.addProperty("type", "absentee_bid");
        return j;
    }

    private JsonObject bidJson(JsonObject reg, JsonObject stored) {
        String auctionId = str(reg, "auction_id");
        JsonObject j = new JsonObject();
        j.addProperty("row_id", str(stored, "row_id"));
        j.addProperty("self_url", mBaseUrl + "/v1/me/registrations/" + auctionId + "/bids/" + str(stored, "lot_id"));
        j.addProperty("auction_id", auctionId);
        j.addProperty("registration_id", str(reg, "row_id"));
        j.addProperty("lot_id", str(stored, "lot_id"));
        j.addProperty("auction_lot_id", str(stored, "lot_id"));
        j.addProperty("max_bid", str(stored, "max_bid"));
        j.addProperty("amount", str(stored, "max_bid"));
        j.addProperty("group_id", str(stored, "group_id"));
        j.addProperty("currency_code", str(mAuctions.get(auctionId), "currency_code"));
        j.addProperty("confirmed", true);
        j.addProperty("plus_one", false);
        j.addProperty("created_at", str(stored, "created_at"));
        return j;
    }

    private JsonObject timedBidJson(JsonObject reg, JsonObject stored, boolean withLot) {
        JsonObject j = new JsonObject();
        j.addProperty("type", "timed_bid");
        j.addProperty("row_id", str(stored, "row_id"));
        j.addProperty("absentee_bid_id", str(stored, "row_id"));
        j.addProperty("amount", str(stored, "max_bid"));
        j.add("registration", registrationJson(reg, true));
        j.add("absentee_bid", bidJson(reg, stored));
        j.addProperty("created_at", str(stored, "created_at"));
        j.addProperty("updated_at", str(stored, "created_at"));
        j.addProperty("auction_lot_id", str(stored, "lot_id"));
        if (withLot) {
            j.add("auction_lot", lotJson(mLots.get(str(stored, "lot_id"))));
        }
        return j;
    }

    // ---- live sales: the rooms of the auctions whose sale runs now (LiveAuctionRoom) ----

    /** The auction's live room, opened at the first call while its sale runs. */
    private LiveAuctionRoom room(String auctionId) {
        JsonObject auction = auction(auctionId);
        if (!auction.has("realtime_server_url") || !isRunning(auction)) {
            throw fail(400, "RT-ERROR", "The live sale of auction " + auctionId + " is not running");
        }
        LiveAuctionRoom room = mRooms.computeIfAbsent(auctionId, id -> new LiveAuctionRoom(this, auction, mAuctioneer));
        if (!room.isOpen()) {
            throw fail(400, "RT-ERROR", "The live sale of auction " + auctionId + " has ended");
        }
        return room;
    }

    /**
     * Joins the caller to the live room: its WebSocket, the lot on the block and the sale's video; a signed-in caller
     * with their record as /v1/me serves it and their registration to the auction. Without an access token the
     * caller watches (the app's client credentials).
     */
    private JsonObject joinRoom(LiveAuctionRoom room, JsonObject auction, Headers headers) {
        JsonObject customer = callerOf(headers);
        if (customer == null && String.valueOf(headers.getFirst("Authorization")).startsWith("Bearer ")) {
            throw fail(401, "INVALID-ACCESS-TOKEN-ERROR", "The access token is invalid");
        }
        String auctionId = str(auction, "row_id");
        JsonObject result = new JsonObject();
        result.addProperty("ws_url", "ws://127.0.0.1:" + mRealtime.getPort() + "/v1/auctions/" + auctionId + "/room");
        if (customer != null) {
            JsonObject user = customerJson(customer);
            JsonObject reg = registrationOf(customer, auctionId);
            if (reg != null) {
                user.add("auction_registration", registrationJson(reg, false));
            }
            result.add("user", user);
        }
        result.addProperty("lot_row_id", room.lotId());
        result.addProperty("auction_id", auctionId);
        JsonObject video = auction.getAsJsonObject("live_video").deepCopy();
        String grant = "session_id=" + str(video, "session_id") + "&connection_data=" + (customer == null ? "spectator" : str(customer, "row_id"))
                + "&create_time=" + System.currentTimeMillis() / 1000;
        video.addProperty("token", "T1==" + Base64.getEncoder().encodeToString(grant.getBytes(StandardCharsets.UTF_8)));
        result.add("video", video);
        return result;
    }

    /** A live bid (BidRequest: bid, txts) on the lot on the block, from a customer approved to bid in the auction. */
    private JsonObject liveBid(LiveAuctionRoom room, JsonObject customer, String auctionId, JsonObject request) {
        JsonObject reg = registrationOf(customer, auctionId);
        if (reg == null || !reg.get("approved").getAsBoolean()) {
            throw fail(400, "RT-ERROR", "You are not approved to bid in auction " + auctionId);
        }
        return room.bid(str(customer, "row_id"), str(reg, "paddle"), new BigDecimal(str(request, "bid")), str(request, "txts"),
                String.valueOf(mNextId++));
    }

    /** Makes the auctioneer's next call in the auction's live room at once (fair warning, last call, sold or passed). */
    public synchronized void callLot(String auctionId) {
        room(auctionId).call();
    }

    /** The number of WebSockets open in the auction's live room. */
    public synchronized int roomSockets(String auctionId) {
        LiveAuctionRoom room = mRooms.get(auctionId);
        return room == null ? 0 : room.sockets();
    }

    /** The asking price of the lot on the block in the auction's live room. */
    public synchronized String askingPrice(String auctionId) {
        return room(auctionId).askingPrice();
    }

    // ---- consignments ----

    /** The parts of a multipart/form-data body (read one char a byte) by name: {file name, content}. */
    private static Map<String, String[]> parseMultipart(String body, Headers headers) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(headers.getFirst("Content-Type")));
        if (!boundary.find()) {
            throw fail(400, "INPUT-ERROR", "A multipart/form-data body is required");
        }
        Map<String, String[]> parts = new LinkedHashMap<>();
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (headerEnd >= 0 && name.find() && name.start() < headerEnd) {
                String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                parts.put(name.group(1), new String[] {name.group(2), content});
            }
        }
        return parts;
    }

    /** Keeps the caller's photo (the part "image", a JPEG) for a consignment; answers its new image id. */
    private JsonObject uploadConsignmentImage(JsonObject customer, Map<String, String[]> parts) {
        String[] image = parts.get("image");
        byte[] bytes = image == null ? new byte[0] : image[1].getBytes(StandardCharsets.ISO_8859_1);
        if (bytes.length < 3 || (bytes[0] & 0xff) != 0xff || (bytes[1] & 0xff) != 0xd8) {
            throw fail(400, "INPUT-ERROR", "The image is not a JPEG photo");
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("row_id", String.valueOf(mNextId++));
        stored.addProperty("customer_id", str(customer, "row_id"));
        stored.addProperty("file_name", image[0]);
        stored.addProperty("size", bytes.length);
        mConsignmentImages.put(str(stored, "row_id"), stored);
        JsonObject result = new JsonObject();
        result.addProperty("image_id", str(stored, "row_id"));
        return envelope(result);
    }

    /** Keeps the caller's item for sale: its fields as sent, naming photos the caller uploaded. */
    private JsonObject consign(JsonObject customer, JsonObject item) {
        if (str(item, "description") == null || str(item, "description").trim().isEmpty()) {
            throw fail(400, "INPUT-ERROR", "A description is required");
        }
        JsonArray images = item.has("images") ? item.getAsJsonArray("images") : new JsonArray();
        if (images.size() == 0) {
            throw fail(400, "INPUT-ERROR", "At least one photo is required");
        }
        for (JsonElement id : images) {
            JsonObject image = id.isJsonNull() ? null : mConsignmentImages.get(id.getAsString());
            if (image == null || !str(image, "customer_id").equals(str(customer, "row_id"))) {
                throw fail(400, "INPUT-ERROR", "No uploaded photo " + id);
            }
        }
        JsonObject stored = item.deepCopy();
        stored.addProperty("row_id", String.valueOf(mNextId++));
        stored.addProperty("customer_id", str(customer, "row_id"));
        mConsignments.put(str(stored, "row_id"), stored);
        return envelope(stored);
    }

    /** The consignments kept, in their order, each with the photos it names (file name and size) in place of their ids. */
    public synchronized List<JsonObject> consignments() {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject consignment : mConsignments.values()) {
            JsonObject j = consignment.deepCopy();
            j.add("images", resolve(consignment, "images", mConsignmentImages));
            result.add(j);
        }
        return result;
    }
}
