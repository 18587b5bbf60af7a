/*
 * Blocking client for the auction REST API, meant for calls off the main thread. Fixed paths go
 * through a Retrofit interface whose endpoint, JSON converter, error handler and User-Agent header
 * are set once in the constructor; absolute URLs handed out by the server go through
 * RawHttpRequest and the private request helper, which parses the body and turns a server error
 * object into ServerException. Session calls add a Bearer header with the current auth token,
 * while login and registration use Basic client credentials. Most methods return the parsed
 * response object; the credit-card methods return its response field.
 */
package com.fentazo.auctions.svc;

import android.util.Base64;

import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.AuctionDetailResponse;
import com.fentazo.auctions.svc.node.AuctionLotDetailResponse;
import com.fentazo.auctions.svc.node.AuctionLotsResponse;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.BidResponse;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.CustomerDetailResponse;
import com.fentazo.auctions.svc.node.DefaultBidResponse;
import com.fentazo.auctions.svc.node.DeviceEntry;
import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.fentazo.auctions.svc.node.EitherOrEntry;
import com.fentazo.auctions.svc.node.GcmDeviceRegistrationResponse;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.MaxSpendableEntry;
import com.fentazo.auctions.svc.node.RegisterToBidRequest;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.svc.node.UpcomingAuctionsResponse;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.RESTServerPrefs;
import com.fentazo.auctions.util.RegistrationRequestHelper;
import com.google.gson.JsonObject;
import com.stripe.android.model.Card;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Synchronous access to the auction house's REST API, for the jobs: the Retrofit interface for the fixed paths,
 * and plain requests for the absolute URLs that the server hands out (lot_url, detail_url, watch_url, query_info).
 */
public class AuctionsApiServiceAdapter {

    private static final String ACCEPT_JSON = "application/json";
    private static final String API_VERSION = AuctionsApiURLs.API_VERSION;

    private final AuctionsRetrofitApi mApi;
    private final OkHttpClient mClient;
    private final JsonParser mJsonParser;

    public AuctionsApiServiceAdapter(OkHttpClient client) {
        mClient = client;
        mJsonParser = JsonParser.getInstance();
        // The endpoint is read from RESTServerPrefs once here, so a later server change needs a
        // new adapter, whereas the User-Agent is read on every request by the interceptor.
        mApi = new RestAdapter.Builder()
                .setEndpoint(RESTServerPrefs.getInstance().getServerUrl())
                .setConverter(new JsonParser.RetrofitConverter(mJsonParser))
                .setErrorHandler(new AuctionsApiRetrofitErrorHandler(mJsonParser))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("User-Agent", RESTServerPrefs.getInstance().getUserAgentString());
                    }
                })
                .build()
                .create(AuctionsRetrofitApi.class);
    }

    /**
     * The token is read at each call, so requests made after a login or token refresh use the new
     * token.
     */
    private static String bearer() {
        return "Bearer " + AuthController.getInstance().getAuthToken();
    }

    /**
     * Basic credentials for the client itself, sent on login and registration, where there is no
     * user token yet.
     */
    private static String clientAuth() {
        String creds = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET";
        return "Basic " + Base64.encodeToString(creds.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Sets the JSON Accept header and calls code() before streaming the body into the given type;
     * a parsed error object is thrown as ServerException, while transport failures surface as
     * IOException.
     */
    private <T extends GenericServerResponse> T request(RawHttpRequest request, Class<T> type) throws ServerException, IOException {
        request.acceptsJson().code();
        T response = mJsonParser.fromJson(request.stream(), type);
        if (response.hasError()) {
            throw ServerException.createInstance(response.getError());
        }
        return response;
    }

    /**
     * When useSession is false the request goes out without an Authorization header.
     */
    private <T extends GenericServerResponse> T get(String url, boolean useSession, Class<T> type) throws ServerException, IOException {
        RawHttpRequest request = new RawHttpRequest(mClient, url).get();
        if (useSession) {
            request.bearerToken(AuthController.getInstance().getAuthToken());
        }
        return request(request, type);
    }

    /**
     * OAuth-style password grant sent as form fields together with the client's Basic credentials.
     */
    public AuthObject login(String userName, String password) throws ServerException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", userName);
        params.put("password", password);
        params.put("grant_type", "password");
        return mApi.login(ACCEPT_JSON, clientAuth(), params);
    }

    public CustomerDetailResponse getCurrentUserInfo() throws ServerException {
        return mApi.getCurrentUserInfo(bearer(), API_VERSION);
    }

    public AuthObject registerNewUser(UserRegistrationRequest request) throws ServerException {
        return mApi.unifiedRegistration(ACCEPT_JSON, clientAuth(), API_VERSION, request);
    }

    public GenericServerResponse updateCustomerData(UpdateCustomerRequest request) throws ServerException {
        return mApi.updateCustomerData(bearer(), API_VERSION, request);
    }

    public AuctionDetailResponse getAuction(String auctionId) throws ServerException {
        return mApi.getAuction(bearer(), API_VERSION, auctionId);
    }

    public UpcomingAuctionsResponse getAuctions(String url, boolean useSession) throws ServerException, IOException {
        return get(url, useSession, UpcomingAuctionsResponse.class);
    }

    public AuctionLotsResponse getAuctionLots(String url, boolean useSession) throws ServerException, IOException {
        return get(url, useSession, AuctionLotsResponse.class);
    }

    /**
     * Lot details are always fetched with the session, unlike auction and lot lists, where the
     * caller chooses.
     */
    public AuctionLotDetailResponse getAuctionLotDetails(String url) throws ServerException, IOException {
        return get(url, true, AuctionLotDetailResponse.class);
    }

    /**
     * Watching and unwatching share the server-given URL and differ only in method: POST here,
     * DELETE in unwatchItem.
     */
    public GenericServerResponse watchItem(String watchUrl) throws ServerException, IOException {
        return request(new RawHttpRequest(mClient, watchUrl).post().bearerToken(AuthController.getInstance().getAuthToken()), GenericServerResponse.class);
    }

    public GenericServerResponse unwatchItem(String watchUrl) throws ServerException, IOException {
        return request(new RawHttpRequest(mClient, watchUrl).delete().bearerToken(AuthController.getInstance().getAuthToken()), GenericServerResponse.class);
    }

    public AddressEntry createUserAddress(AddressEntry address) throws ServerException {
        return mApi.createUserAddress(bearer(), API_VERSION, address);
    }

    public AddressEntry createShippingAddress(AddressEntry address) throws ServerException {
        return mApi.createShippingAddress(bearer(), API_VERSION, address);
    }

    public AddressEntry createBillingAddress(AddressEntry address) throws ServerException {
        return mApi.createBillingAddress(bearer(), API_VERSION, address);
    }

    public AddressEntry updateUserAddress(String addressId, AddressEntry address) throws ServerException {
        return mApi.updateUserAddress(bearer(), API_VERSION, addressId, address);
    }

    public GenericServerResponse registerForAuction(String auctionId, RegisterToBidRequest request) throws ServerException {
        return mApi.registerForAuction(bearer(), API_VERSION, auctionId, request);
    }

    /**
     * The registration is sent as its own typed body rather than through the Retrofit converter.
     */
    public GenericServerResponse updateRegistrationEntry(String auctionId, RegistrationEntry registration) throws ServerException {
        return mApi.updateRegistrationEntry(bearer(), API_VERSION, auctionId, registration.getAsTypedInput());
    }

    public GenericServerResponse updateMaxSpendable(String auctionId, MaxSpendableEntry maxSpendable) {
        return mApi.updateMaxSpendable(bearer(), API_VERSION, auctionId, maxSpendable.getAsTypedInput());
    }

    public GenericServerResponse deleteGroup(String auctionId, String groupName) {
        return mApi.deleteGroup(bearer(), API_VERSION, auctionId, groupName);
    }

    public GenericServerResponse setQuantity(String auctionId, EitherOrEntry eitherOrEntry) throws ServerException {
        return mApi.setQuantity(bearer(), API_VERSION, auctionId, eitherOrEntry);
    }

    /**
     * A single-lot bid comes back as a raw JsonObject and is turned into a BidResponse by
     * BidResponse.createFromJsonObject.
     */
    public BidResponse submitBid(String auctionId, String lotId, BidEntry bid) throws ServerException {
        return BidResponse.createFromJsonObject(mApi.submitBidForLot(bearer(), API_VERSION, auctionId, lotId, bid.getAsTypedInput()));
    }

    public BidResponse submitBids(String auctionId, BidEntry[] bids) throws ServerException {
        // A group bid is parsed through the JSON parser into DefaultBidResponse, unlike the
        // single-lot path.
        JsonObject json = mApi.submitBidForGroup(bearer(), API_VERSION, auctionId, bids);
        return mJsonParser.fromJson(json.toString(), DefaultBidResponse.class);
    }

    public BidResponse deleteBid(String auctionId, String lotId) throws ServerException {
        return BidResponse.createFromJsonObject(mApi.deleteBidForLot(bearer(), API_VERSION, auctionId, lotId));
    }

    /**
     * The card is turned into a tokenized request by RegistrationRequestHelper before posting, and
     * any failure there propagates as a plain Exception.
     */
    public CreditCardEntry createCreditCard(Card card) throws Exception {
        return mApi.createCreditCard(bearer(), API_VERSION, RegistrationRequestHelper.createTokenizedCreditCard(card)).response;
    }

    public CreditCardEntry updateCreditCard(EditCreditCardRequest request, String cardId) throws ServerException {
        return mApi.editCreditCard(bearer(), API_VERSION, cardId, request).response;
    }

    public CreditCardEntry setPreferredCreditCard(String cardId) throws ServerException {
        // The call carries an empty JSON object as its body; the card id in the path selects the
        // card.
        return mApi.setPreferredCreditCard(bearer(), API_VERSION, cardId, new JsonObject()).response;
    }

    public GenericServerResponse deleteCreditCard(String cardId) throws ServerException {
        return mApi.deleteCreditCard(bearer(), API_VERSION, cardId);
    }

    public GcmDeviceRegistrationResponse registerDevice(DeviceEntry deviceEntry) throws ServerException {
        return mApi.registerDevice(bearer(), API_VERSION, deviceEntry);
    }
}
