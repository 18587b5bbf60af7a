/*
 * Shares one Gson instance, configured with custom adapters for Date, RTMessage and
 * EditCreditCardRequest, for parsing and producing JSON, and plugs it into Retrofit as the body
 * converter. The parser is created on the first getInstance call and reused after that. Gson
 * syntax errors surface as the unchecked JsonParsingException. The Retrofit converter turns those
 * errors and I/O errors into ConversionException, and it sends request bodies as UTF-8 JSON
 * through JsonTypedOutput.
 */
package com.fentazo.auctions.util;

import android.util.Log;

import com.fentazo.auctions.svc.CardUpdateRequestSerrializer;
import com.fentazo.auctions.svc.RTMessageDeserializer;
import com.fentazo.auctions.svc.node.EditCreditCardRequest;
import com.fentazo.auctions.svc.node.RTMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Date;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.MimeUtil;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public final class JsonParser {

    private final Gson mGson;
    private static JsonParser sInstance;

    public static final String TAG = JsonParser.class.getSimpleName();

    public static JsonParser getInstance(){
        if(sInstance == null){
            sInstance = new JsonParser();
        }
        return sInstance;
    }

    private JsonParser(){
        Log.i(TAG, "Initializing instance...");
        mGson = new GsonBuilder().registerTypeAdapter(Date.class, new ServerDateJsonDeserializer())
                                 .registerTypeAdapter(RTMessage.class, new RTMessageDeserializer())
                                 .registerTypeAdapter(EditCreditCardRequest.class, new CardUpdateRequestSerrializer())
                                 .create();
    }


    /**
     * The reader uses the platform default charset, and the stream is not closed here, so the
     * caller still owns it.
     */
    public <T> T fromJson(final InputStream inputSource, final Class<T> expectedType) throws JsonParsingException {

        try {
            return mGson.fromJson(new InputStreamReader(inputSource), expectedType);
        } catch (final JsonSyntaxException jsonEx) {
            throw new JsonParsingException(jsonEx);
        }
    }


    /**
     * Returns Object because the target is a generic Type; RetrofitConverter uses this overload.
     */
    public Object fromJson(final InputStreamReader inputSourceReader, final Type expectedType) throws JsonParsingException {

        try {
            return mGson.fromJson(inputSourceReader, expectedType);
        } catch (final JsonSyntaxException jsonEx) {
            throw new JsonParsingException(jsonEx);
        }
    }

    public <T> T fromJson(final String rawJson, final Class<T> expectedType) throws JsonParsingException {
        try {
            return mGson.fromJson(rawJson, expectedType);
        } catch (final JsonSyntaxException jsonEx) {
            throw new JsonParsingException(jsonEx);
        }
    }

    public String toJson(final Object object) {
        return mGson.toJson(object);
    }

    public static class RetrofitConverter implements Converter {

        private JsonParser mJsonParser;

        public RetrofitConverter(final JsonParser jsonParser) {
            this.mJsonParser  = jsonParser;
        }

        @Override
        public Object fromBody(final TypedInput typedInput, final Type type) throws ConversionException {

            // UTF-8 is used when the response has no MIME type; otherwise the charset is parsed
            // from the MIME type string.
            String charset = "UTF-8";
            if (typedInput.mimeType() != null) {
                charset = MimeUtil.parseCharset(typedInput.mimeType());
            }
            InputStreamReader isr = null;
            try {
                isr = new InputStreamReader(typedInput.in(), charset);
                return mJsonParser.fromJson(isr, type);
            } catch (final IOException e) {
                throw new ConversionException(e);
            } catch (final JsonParseException e) {
                // Gson errors other than syntax errors, such as JsonIOException, arrive here
                // unwrapped.
                throw new ConversionException(e);
            } catch (final JsonParsingException e) {
                throw new ConversionException(e);
            } finally {
                // The reader wraps the response stream, so closing it also closes the body; a
                // failing close is ignored so it cannot replace the parse result or error.
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        @Override
        public TypedOutput toBody(final Object object) {
            try {

                // UTF-8 is always supported by the platform, so the AssertionError branch is not
                // expected to run.
                return new JsonTypedOutput(mJsonParser.toJson(object).getBytes("UTF-8"), "UTF-8");
            } catch (final UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Request body that holds the already-encoded JSON bytes; its MIME type carries the charset
     * they were encoded with.
     */
    private static class JsonTypedOutput implements TypedOutput {

        private final byte[] jsonBytes;
        private final String mimeType;

        JsonTypedOutput(final byte[] jsonBytes, final String encode) {
            this.jsonBytes = jsonBytes;
            this.mimeType = "application/json; charset=" + encode;
        }

        /**
         * No file name, because the body is not a multipart file part.
         */
        @Override
        public String fileName() {
            return null;
        }

        @Override
        public String mimeType() {
            return mimeType;
        }

        @Override
        public long length() {
            // Length counts encoded bytes, not characters, so it matches what writeTo sends.
            return jsonBytes.length;
        }

        @Override
        public void writeTo(final OutputStream out) throws IOException {
            out.write(jsonBytes);
        }
    } // END CLASS


    public static class JsonParsingException extends RuntimeException {

        private static final long serialVersionUID = -5856192274333468446L;

        protected JsonParsingException(final JsonSyntaxException cause) {
            super(cause);
        }

        /**
         * The only constructor takes a JsonSyntaxException, so this cast always holds.
         */
        @Override
        public JsonSyntaxException getCause() {
            return (JsonSyntaxException)super.getCause();
        }
    }

}
