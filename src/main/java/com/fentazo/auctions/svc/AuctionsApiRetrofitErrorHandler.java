/*
 * Turns a failed Retrofit call into a more specific Throwable by parsing the error response body.
 * It first tries GenericServerResponse, which yields a ServerException built from its error field,
 * then AuthObject, which yields a UserAuthError. When there is no response, or neither parse
 * succeeds, the original RetrofitError is returned unchanged.
 */
package com.fentazo.auctions.svc;

import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.err.UserAuthError;
import com.fentazo.auctions.svc.node.AuthObject;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

public class AuctionsApiRetrofitErrorHandler implements ErrorHandler {

    private static final String TAG = AuctionsApiRetrofitErrorHandler.class.getSimpleName();
    private JsonParser mJsonParser;

    public AuctionsApiRetrofitErrorHandler(JsonParser jsonParser){
        mJsonParser = jsonParser;
    }

    @Override
    public Throwable handleError(RetrofitError cause) {
        Throwable error = cause;

        Response response = cause.getResponse();
        if(response != null) {
            Object genericServerResponse = null;

            try {
                // If this parse returns null without throwing, the AuthObject attempt is skipped
                // and the original cause is kept.
                genericServerResponse = getGenericServerResponse(response, GenericServerResponse.class);
            } catch (Exception ex) {
                try {
                    genericServerResponse = getGenericServerResponse(response, AuthObject.class);
                } catch (Exception e) {
                    // Only the first exception is logged; the failure from the AuthObject parse is
                    // dropped.
                    LogUtil.LOGE(TAG, ex, "Failed to parse error from server");
                }
            }

            if(genericServerResponse != null) {
                if (genericServerResponse instanceof GenericServerResponse) {
                    GenericServerResponse serverResp = (GenericServerResponse) genericServerResponse;
                    error = ServerException.createInstance(serverResp.error);
                } else if (genericServerResponse instanceof AuthObject) {
                    error = new UserAuthError();
                }
            }
        }

        return error;
    }

    /**
     * Reads the body stream and parses it with the injected JsonParser; a null body throws here,
     * and the caller's catch blocks handle it.
     */
    private <T> T getGenericServerResponse(Response response, Class<T> parsedObjectClass) throws IOException {
        TypedInput body = response.getBody();
        InputStream inputStream = body.in();
        return (T) mJsonParser.fromJson(inputStream, parsedObjectClass);
    }

}
