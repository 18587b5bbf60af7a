/*
 * Declares the auction service's HTTP endpoints for Retrofit, which generates the implementation.
 * Each method blocks until the response arrives and returns the body converted to the declared
 * type. Most calls put a session token in the Authorization header and fill the {version} path
 * segment from apiVersion. login and registerNewUser send a form-encoded field map, while the rest
 * send a serialized @Body object or a raw TypedInput. Several methods target the same path and
 * differ only in body type, so callers choose the body form by picking the method.
 */
package com.fentazo.auctions.svc;

import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.AddressEntry;
import com.fentazo.auctions.svc.node.AuctionDetailResponse;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.BidResponse;
import com.fentazo.auctions.svc.node.CustomerDetailResponse;
import com.fentazo.auctions.svc.node.DeviceEntry;
import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.fentazo.auctions.svc.node.EitherOrEntry;
import com.fentazo.auctions.svc.node.GcmDeviceRegistrationResponse;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.svc.node.RegisterCardResponse;
import com.fentazo.auctions.svc.node.RegisterToBidRequest;
import com.fentazo.auctions.svc.node.TokenizedCreditCard;
import com.fentazo.auctions.svc.node.UpcomingAuctionsResponse;
import com.fentazo.auctions.svc.node.UpdateCustomerRequest;
import com.fentazo.auctions.svc.node.UserRegistrationRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;
import retrofit.mime.TypedInput;

public interface AuctionsRetrofitApi {

    /**
     * The first argument is sent as the Accept header and the second as Authorization; the map
     * entries become the form fields of the POST.
     */
    @FormUrlEncoded @POST("/login/")
    AuthObject login(@Header("Accept") String authorization, @Header("Authorization") String basicAuthEncoded, @FieldMap Map<String, String> params) throws ServerException;

    @GET("/{version}/me")
    CustomerDetailResponse getCurrentUserInfo(@Header("Authorization") String authorization, @Path("version") String apiVersion) throws ServerException;

    /**
     * Takes the same header pair as login, but the path ends in a slash and the fields are
     * form-encoded. unifiedRegistration instead posts a UserRegistrationRequest body to the path
     * without the slash.
     */
    @FormUrlEncoded @POST("/{version}/customer/")
    AuthObject registerNewUser(@Header("Accept") String authorization, @Header("Authorization") String basicAuthEncoded, @Path("version") String apiVersion, @FieldMap Map<String, String> params) throws ServerException;

    @POST("/{version}/customer")
    AuthObject unifiedRegistration(@Header("Accept") String authorization, @Header("Authorization") String basicAuthEncoded, @Path("version") String apiVersion, @Body UserRegistrationRequest userRegistration) throws ServerException;

    @POST("/{version}/me/customer")
    GenericServerResponse updateCustomerData(@Header("Authorization") String authorizationToken, @Path("version") String apiVersion, @Body UpdateCustomerRequest userRegistration) throws ServerException;

    /**
     * The auctionId fills the segment before the trailing slash, and the reply is parsed as a
     * single AuctionDetailResponse.
     */
    @GET("/{version}/auction/{auctionId}/")
    AuctionDetailResponse getAuction(@Header("Authorization") String authorizationToken, @Path("version") String apiVersion, @Path("auctionId") String auctionId) throws ServerException;

    /**
     * The status argument fills the last path segment, and every entry of filters is appended as a
     * query parameter.
     */
    @GET("/{version}/auction/{mode}")
    UpcomingAuctionsResponse getAuctions(@Header("Authorization") String authorizationToken, @Path("version") String apiVersion, @Path("mode") String status, @QueryMap Map<String, String> filters) throws ServerException;

    /**
     * This method and the next two all POST to the same registration path. This one and
     * updateMaxSpendable send a TypedInput as the raw body, while registerForAuction sends a
     * serialized RegisterToBidRequest.
     */
    @POST("/{version}/me/registrations/{auctionId}")
    GenericServerResponse updateRegistrationEntry(@Header("Authorization") String authorizationToken, @Path("version") String apiVersion, @Path("auctionId") String auctionId, @Body TypedInput registration) throws ServerException;

    @POST("/{version}/me/registrations/{auctionId}")
    GenericServerResponse registerForAuction(@Header("Authorization") String authorizationToken,@Path("version") String apiVersion,@Path("auctionId") String auctionId, @Body RegisterToBidRequest registration) throws ServerException;

    @POST("/{version}/me/registrations/{auctionId}")
    GenericServerResponse updateMaxSpendable(@Header("Authorization") String authorizationToken,@Path("version") String apiVersion,@Path("auctionId") String auctionId,@Body TypedInput registration);

    /**
     * Deletes one either-or group, named by its path id, under the user's registration for the
     * auction.
     */
    @DELETE("/{version}/me/registrations/{auctionId}/either-or/groups/{groupId}")
    GenericServerResponse deleteGroup(@Header("Authorization") String authorization,@Path("version") String apiVersion,@Path("auctionId") String auctionId,@Path("groupId") String groupId);


    /**
     * Two overloads post a bid for one lot: this one serializes a BidEntry, and the next sends a
     * TypedInput as the raw body. Both return the reply as an untyped JsonObject.
     */
    @POST("/{version}/me/registrations/{auctionId}/bids/{lotId}")
    JsonObject submitBidForLot(@Header("Authorization") String authorizationToken, @Path("version") String apiVersion, @Path("auctionId") String auctionId, @Path("lotId") String lotId, @Body BidEntry bidObject) throws ServerException;

    @POST("/{version}/me/registrations/{auctionId}/bids/{lotId}")
    JsonObject submitBidForLot(@Header("Authorization") String authorizationToken, @Path("version") String apiVersion, @Path("auctionId") String auctionId, @Path("lotId") String lotId, @Body TypedInput bidObject) throws ServerException;

    /**
     * Posts an array of bids in one request to the auction's bids path, with no lot id in the URL.
     */
    @POST("/{version}/me/registrations/{auctionId}/bids")
    JsonObject submitBidForGroup(@Header("Authorization") String authorizationToken, @Path("version") String apiVersion, @Path("auctionId") String auctionId, @Body BidEntry[] bids) throws ServerException;

    /**
     * Returns a GenericServerResponse, unlike the bid calls around it, which return a JsonObject.
     */
    @POST("/{version}/me/registrations/{auctionId}/bids/either-or")
    GenericServerResponse setQuantity(@Header("Authorization") String authorizationToken, @Path("version") String apiVersion, @Path("auctionId") String auctionId, @Body EitherOrEntry eitherOrEntry) throws ServerException;


    /**
     * Deletes the bid on one lot, using the same path that submitBidForLot posts to.
     */
    @DELETE("/{version}/me/registrations/{auctionId}/bids/{lotId}")
    JsonObject deleteBidForLot(@Header("Authorization") String authorizationToken, @Path("version") String apiVersion, @Path("auctionId") String auctionId, @Path("lotId") String lotId) throws ServerException;

    /**
     * Creates a payment method from a TokenizedCreditCard; editCreditCard below posts to a path
     * with a stripe segment before the card id.
     */
    @POST("/{version}/me/payment-methods")
    RegisterCardResponse createCreditCard(@Header("Authorization") String authorizationToken, @Path("version") String apiVersion,@Body TokenizedCreditCard creditCard) throws ServerException;

    /**
     * Deletes by card id on the payment-methods path without the stripe segment that
     * editCreditCard uses.
     */
    @DELETE("/{version}/me/payment-methods/{card_id}")
    GenericServerResponse deleteCreditCard(@Header("Authorization") String authorizationToken, @Path("version") String apiVersion,@Path("card_id") String cardId) throws ServerException;

    @POST("/{version}/me/payment-methods/stripe/{card_id}")
    RegisterCardResponse editCreditCard(@Header("Authorization") String authorizationToken, @Path("version") String apiVersion,@Path("card_id") String cardId, @Body EditCreditCardRequest creditCard) throws ServerException;

    /**
     * The card is chosen by the path id alone; the caller still supplies a JsonElement for the
     * request body.
     */
    @POST("/{version}/me/payment-methods/{card_id}/preferred")
    RegisterCardResponse setPreferredCreditCard(@Header("Authorization") String authorizationToken, @Path("version") String apiVersion, @Path("card_id") String cardId, @Body JsonElement ignored) throws ServerException;

    /**
     * Add new device to server to enable Push Notification.
     */
    @POST("/{version}/me/devices/")
    GcmDeviceRegistrationResponse registerDevice(@Header("Authorization") String authorizationToken, @Path("version") String apiVersion, @Body DeviceEntry deviceEntry) throws ServerException;

    /**
     * Add an address to the User's server cache
     */
    @POST("/{version}/me/addresses")
    AddressEntry createUserAddress(@Header("Authorization") String authorizationToken, @Path("version") String apiVersion, @Body AddressEntry address) throws ServerException;

    /**
     * Add an address to the User's server cache. Make it the new Shipping Address
     */
    @POST("/{version}/me/addresses/shipping-address")
    AddressEntry createShippingAddress(@Header("Authorization") String authorizationToken, @Path("version") String apiVersion, @Body AddressEntry address) throws ServerException;

    /**
     * Add an address to the User's server cache. Make it the new Billing Address
     */
    @POST("/{version}/me/addresses/billing-address")
    AddressEntry createBillingAddress(@Header("Authorization") String authorizationToken, @Path("version") String apiVersion, @Body AddressEntry address) throws ServerException;

    /**
     * Update an existing address on the User's server cache, identified by its id
     */
    @POST("/{version}/me/addresses/{id}")
    AddressEntry updateUserAddress(@Header("Authorization") String authorizationToken, @Path("version") String apiVersion, @Path("id") String addressId, @Body AddressEntry address) throws ServerException;

    /**
     * Delete an existing address from the User's server cache, identified by its id
     */
    @DELETE("/{version}/me/addresses/{id}")
    GenericServerResponse deleteUserAddress(@Header("Authorization") String authorizationToken, @Path("version") String apiVersion, @Path("id") String addressId);
}
