/*
 * Wraps the app's endpoints as Volley requests. Each method builds a JsonParsedRequest typed to
 * the response class it expects, optionally sets an auth token, adds the request to the
 * RequestQueue given at construction and returns the queued request. Read requests take a URL from
 * the caller or from AuctionsApiURLs and pass JsonParser.getInstance(); form-style requests build
 * a field map and use the constructor without a parser. Results and failures arrive only through
 * the supplied Volley listeners. A static helper opens a raw HTTPS connection over the
 * application's OkHttpClient.
 */
package com.fentazo.auctions.svc;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.fentazo.auctions.svc.node.ArtistsResponse;
import com.fentazo.auctions.svc.node.AuctionDetailResponse;
import com.fentazo.auctions.svc.node.AuctionLotDetailResponse;
import com.fentazo.auctions.svc.node.AuctionLotsResponse;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.svc.node.CategoriesResponse;
import com.fentazo.auctions.svc.node.ConsignmentRecord;
import com.fentazo.auctions.svc.node.CreditCardEntry;
import com.fentazo.auctions.svc.node.CustomerDetailResponse;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.UpcomingAuctionsResponse;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.JsonParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

public class AuctionsApi {

    /**
     * Every request from this class is added to this one queue; its dispatching and threading
     * belong to whoever created it.
     */
    private final RequestQueue mQueue;

    public AuctionsApi(RequestQueue queue) {
        mQueue = queue;
    }

    /**
     * Enqueue an auction list request
     */
    public Request<?> getUpcomingAuctions(Response.Listener<UpcomingAuctionsResponse> listener,
        Response.ErrorListener errorListener) {
        // The no-argument form resolves the default listing endpoint from AuctionsApiURLs and
        // delegates, so both overloads share one request path.
        final String url = AuctionsApiURLs.getUpcomingAuctionsURL();
        return getUpcomingAuctions(url, listener, errorListener);
    }

    /**
     * Enqueue an auction list request
     *
     * @param url           Endpoint url
     */
    public Request<?> getUpcomingAuctions(String url, Response.Listener<UpcomingAuctionsResponse> listener,
        Response.ErrorListener errorListener) {

        // The result is parsed into UpcomingAuctionsResponse by the shared JsonParser, and no auth
        // token is set.
        final JsonParsedRequest<UpcomingAuctionsResponse> req =
            new JsonParsedRequest<UpcomingAuctionsResponse>(url,
                UpcomingAuctionsResponse.class,
                null,
                listener,
                errorListener, JsonParser.getInstance());

        // Volley returns the same request object it queued, so callers can tag or cancel it later.
        return mQueue.add(req);
    }

    public Request<?> getAuctionDetail(String url,
        Response.Listener<AuctionDetailResponse> listener,
        Response.ErrorListener errorListener) {

        final JsonParsedRequest<AuctionDetailResponse> req =
            new JsonParsedRequest<AuctionDetailResponse>(url,
                AuctionDetailResponse.class,
                null,
                listener,
                errorListener, JsonParser.getInstance());

        return mQueue.add(req);
    }

    /**
     * Convenience overload that delegates with a null token, which the next method treats as a
     * request without a token.
     */
    public Request<?> getAuctionLots(String baseUrl, Response.Listener<AuctionLotsResponse> listener, Response.ErrorListener errorListener) {
        return getAuctionLots(baseUrl, null, listener, errorListener);
    }

    public Request<?> getAuctionLots(String baseUrl, String authToken, Response.Listener<AuctionLotsResponse> listener, Response.ErrorListener errorListener) {
        final JsonParsedRequest<AuctionLotsResponse> req = new JsonParsedRequest<AuctionLotsResponse>(baseUrl, AuctionLotsResponse.class, null, listener, errorListener, JsonParser.getInstance());
        // A token is attached only when one is given; with null, setAuthToken is never called and
        // the request goes out as built.
        if (authToken != null) {
            req.setAuthToken(authToken);
        }
        return mQueue.add(req);
    }

    public Request<?> getLotDetail(String url, Response.Listener<AuctionLotDetailResponse> listener, Response.ErrorListener errorListener) {
        return getLotDetail(url, null, listener, errorListener);
    }

    /**
     * Follows the same optional-token rule as getAuctionLots: setAuthToken runs only for a
     * non-null sessionToken.
     */
    public Request<?> getLotDetail(String url, String sessionToken, Response.Listener<AuctionLotDetailResponse> listener, Response.ErrorListener errorListener) {
        JsonParsedRequest<AuctionLotDetailResponse> req = new JsonParsedRequest<AuctionLotDetailResponse>(url, AuctionLotDetailResponse.class, null, listener, errorListener, JsonParser.getInstance());
        if (sessionToken != null) {
            req.setAuthToken(sessionToken);
        }
        return mQueue.add(req);
    }

    /**
     * Exchanges a Facebook access token for an AuthObject; the token travels as the single field
     * access_token.
     */
    public Request<?> postFacebookSSO(String facebookToken, Response.Listener<AuthObject> listener, Response.ErrorListener errorListener) {
        String url = AuctionsApiURLs.getFacebookSSOLoginURL();
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("access_token", facebookToken);
        // The field map goes to the constructor that takes no JsonParser, unlike the read requests
        // above.
        JsonParsedRequest<AuthObject> req = new JsonParsedRequest<AuthObject>(url, AuthObject.class, null, postParams, listener, errorListener);

        return mQueue.add(req);
    }

    public Request<?> postLogin(String user, String password, Response.Listener<AuthObject> listener, Response.ErrorListener errorListener) {
        String url = AuctionsApiURLs.getLoginURL();
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("username", user);
        postParams.put("password", password);
        // grant_type is always the literal password; callers supply only the username and
        // password.
        postParams.put("grant_type", "password");
        JsonParsedRequest<AuthObject> req = new JsonParsedRequest<AuthObject>(url, AuthObject.class, null, postParams, listener, errorListener);

        return mQueue.add(req);
    }

    /**
     * Registration with email and password; all five arguments go into the map as given, and
     * HashMap accepts null values.
     */
    public Request<?> postRegister(String email, String password, String firstName, String lastName, String phoneNumber, Response.Listener<AuthObject> listener, Response.ErrorListener errorListener) {
        String url = AuctionsApiURLs.getRegisterURL();
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("email_address", email);
        postParams.put("password", password);
        postParams.put("given_name", firstName);
        postParams.put("family_name", lastName);
        postParams.put("phone_number", phoneNumber);
        JsonParsedRequest<AuthObject> req = new JsonParsedRequest<AuthObject>(url, AuthObject.class, null, postParams, listener, errorListener);

        return mQueue.add(req);
    }

    public Request<?> postChangePassword(String email, String password, String newPassword, Response.Listener<GenericServerResponse> listener, Response.ErrorListener errorListener) {
        String url = AuctionsApiURLs.getChangePasswordURL();
        Map<String, String> postParams = new HashMap<String, String>();
        // The email is sent under the key uid, and the current and new passwords are sent as
        // secret and new_secret.
        postParams.put("uid", email);
        postParams.put("secret", password);
        postParams.put("new_secret", newPassword);
        JsonParsedRequest<GenericServerResponse> request = new JsonParsedRequest<GenericServerResponse>(url, GenericServerResponse.class, null, postParams, listener, errorListener);

        return mQueue.add(request);
    }

    /**
     * Sends only the uid field, so a password reset needs nothing but the email.
     */
    public Request<?> postResetPassword(String email, Response.Listener<GenericServerResponse> listener, Response.ErrorListener errorListener) {
        String url = AuctionsApiURLs.getResetPasswordURL();
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("uid", email);
        JsonParsedRequest<GenericServerResponse> request = new JsonParsedRequest<GenericServerResponse>(url, GenericServerResponse.class, null, postParams, listener, errorListener);

        return mQueue.add(request);
    }

    /**
     * Posts to the same register URL as postRegister, but with facebook_access_token in place of
     * password; the other four fields use the same keys.
     */
    public Request<?> postRegisterFacebookUser(String email, String facebookToken, String firstName, String lastName, String phoneNumber, Response.Listener<AuthObject> listener, Response.ErrorListener errorListener) {
        String url = AuctionsApiURLs.getRegisterURL();
        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("email_address", email);
        postParams.put("facebook_access_token", facebookToken);
        postParams.put("given_name", firstName);
        postParams.put("family_name", lastName);
        postParams.put("phone_number", phoneNumber);
        JsonParsedRequest<AuthObject> req = new JsonParsedRequest<AuthObject>(url, AuthObject.class, null, postParams, listener, errorListener);

        return mQueue.add(req);
    }

    /**
     * The CreditCardEntry object itself is handed to the request in place of a field map.
     */
    public Request<?> postAddCreditCard(CreditCardEntry entry, Response.Listener<GenericServerResponse> listener, Response.ErrorListener errorListener) {
        String url = AuctionsApiURLs.getCreateEditCardURL();
        JsonParsedRequest<GenericServerResponse> req = new JsonParsedRequest<GenericServerResponse>(url, GenericServerResponse.class, null, entry, listener, errorListener);

        // Unlike the other authenticated calls, this one reads the token from the AuthController
        // singleton when the request is built rather than taking it as a parameter, so the token
        // is whatever AuthController holds at that moment.
        req.setAuthToken(AuthController.getInstance().getAuthToken());
        return mQueue.add(req);
    }

    public Request<?> postConsignItem(ConsignmentRecord consignmentRecord, String authToken, Response.Listener<GenericServerResponse> listener, Response.ErrorListener errorListener) {
        String url = AuctionsApiURLs.getConsignmentURL();
        JsonParsedRequest<GenericServerResponse> req = new JsonParsedRequest<GenericServerResponse>(url, GenericServerResponse.class, null, consignmentRecord, listener, errorListener);

        // The caller's token is set unconditionally, without the null check used by
        // getAuctionLots.
        req.setAuthToken(authToken);
        return mQueue.add(req);
    }

    /**
     * Requests the current-user URL with the given token attached and parses the result into
     * CustomerDetailResponse.
     */
    public Request<?> getUserInfo(String authToken, Response.Listener<CustomerDetailResponse> listener, Response.ErrorListener errorListener) {
        String url = AuctionsApiURLs.getCurrentUserURL();
        JsonParsedRequest<CustomerDetailResponse> req = new JsonParsedRequest<CustomerDetailResponse>(url, CustomerDetailResponse.class, null, listener, errorListener, JsonParser.getInstance());
        req.setAuthToken(authToken);
        return mQueue.add(req);
    }

    /**
     * watch and unwatch call the same URL and differ only in HTTP method: POST to watch and DELETE
     * to unwatch.
     */
    public Request<?> watch(String watchUrl, String authToken, Response.Listener<GenericServerResponse> listener, Response.ErrorListener errorListener) {
        JsonParsedRequest<GenericServerResponse> req = new JsonParsedRequest<GenericServerResponse>(Request.Method.POST, watchUrl, GenericServerResponse.class, null, listener, errorListener, JsonParser.getInstance());
        req.setAuthToken(authToken);
        return mQueue.add(req);
    }

    public Request<?> unwatch(String watchUrl, String authToken, Response.Listener<GenericServerResponse> listener, Response.ErrorListener errorListener) {
        JsonParsedRequest<GenericServerResponse> req = new JsonParsedRequest<GenericServerResponse>(Request.Method.DELETE, watchUrl, GenericServerResponse.class, null, listener, errorListener, JsonParser.getInstance());
        req.setAuthToken(authToken);
        return mQueue.add(req);
    }

    /**
     * Artists are requested with a token; categories are requested without one.
     */
    public Request<?> getArtists(String url, String authToken, Response.Listener<ArtistsResponse> listener, Response.ErrorListener errorListener) {
        JsonParsedRequest<ArtistsResponse> req = new JsonParsedRequest<ArtistsResponse>(url, ArtistsResponse.class, null, listener, errorListener, JsonParser.getInstance());
        req.setAuthToken(authToken);
        return mQueue.add(req);
    }

    public Request<?> getCategories(String url, Response.Listener<CategoriesResponse> listener, Response.ErrorListener errorListener) {
        JsonParsedRequest<CategoriesResponse> req = new JsonParsedRequest<CategoriesResponse>(url, CategoriesResponse.class, null, listener, errorListener, JsonParser.getInstance());
        return mQueue.add(req);
    }

    /**
     * Builds the connection through OkHttp's URL factory, so it uses the application's
     * OkHttpClient instead of the platform's default handler.
     */
    public static HttpsURLConnection openRawConnection(BaseApplication app, String url) throws MalformedURLException {
        OkHttpClient client = app.getClient();
        OkUrlFactory factory = new OkUrlFactory(client);
        // The cast requires an https URL; for an http URL the returned connection is not an
        // HttpsURLConnection and the cast throws ClassCastException. new URL throws
        // MalformedURLException for a string it cannot parse.
        return (HttpsURLConnection) factory.open(new URL(url));
    }

}
