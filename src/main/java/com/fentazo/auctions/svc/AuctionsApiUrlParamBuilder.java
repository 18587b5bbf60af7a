/*
 * Builds a query URL for the auction API from a base address in two layers. Plain parameters go
 * through an Android Uri.Builder, which encodes and appends them at once. Categories, bottle size,
 * fieldset, ordering and status are held in fields and spliced on as raw text only when build
 * runs. Callers chain the setters, each of which returns this, and call build last. build appends,
 * in this order, the Uri query, the encoded parts, the order_by/order pair and the status list,
 * choosing "?" or "&" before each by checking whether the string built so far already holds a "?".
 */
package com.fentazo.auctions.svc;

import android.net.Uri;

import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.svc.node.Fieldset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class AuctionsApiUrlParamBuilder {
    public enum AbsenteeBidRequestType {
        SUBMITTED, PENDING, ALL;
        /**
         * Gives the server's string for the has_absentee_bid parameter; ALL matches no case in the
         * switch, so it keeps the initial "always".
         */
        @Override public String toString() {
            String returnType = "always";
            switch (this) {
                case SUBMITTED:
                    returnType = "confirmed_only";
                    break;
                case PENDING:
                    returnType = "draft_only";
                    break;
                default:
                    break;
            }
            return returnType;
        }
    }

    /**
     * Holds every plain parameter. appendQueryParameter adds a new pair on each call, so calling
     * two bid_status setters leaves both pairs in the URL rather than replacing the first.
     */
    private Uri.Builder mUriBuilder;

    /**
     * Raw "key=value" strings that build appends verbatim. They bypass Uri.Builder so their "+"
     * separators are not percent-encoded again. The list stays null until the first part is added,
     * which build takes to mean there are none.
     */
    private List<String> mEncodedParts;
    /**
     * Maps each order field to its direction, and insertion order decides each field's position in
     * order_by and order. Re-adding a field changes its direction but keeps its first position,
     * since LinkedHashMap.put on an existing key does not reorder.
     */
    private LinkedHashMap<String, String> mOrderParams;
    /**
     * Status strings in the order they were first added, without duplicates, because
     * addStatusParameter checks contains before adding.
     */
    private List<String> mStatusParts;

    public AuctionsApiUrlParamBuilder(String urlPrefix) {
        this(Uri.parse(urlPrefix));
    }

    public AuctionsApiUrlParamBuilder(Uri uri) {
        mUriBuilder = uri.buildUpon();
    }

    public AuctionsApiUrlParamBuilder addParameter(String param, String value) {
        mUriBuilder.appendQueryParameter(param, value);
        return this;
    }

    private AuctionsApiUrlParamBuilder addEncodedPart(String str) {
        if (mEncodedParts == null) {
            mEncodedParts = new ArrayList<String>();
        }
        mEncodedParts.add(str);
        return this;
    }

    private AuctionsApiUrlParamBuilder addOrderParameter(OrderByField orderBy, OrderValue orderVal) {
        // Orderby and Order must be sequential in the final string, use linked map and format later
        if (mOrderParams == null) {
            mOrderParams = new LinkedHashMap<String, String>();
        }
        mOrderParams.put(orderBy.toString(), orderVal.toString());
        return this;
    }

    private AuctionsApiUrlParamBuilder addStatusParameter(StatusField status) {
        if (mStatusParts == null) {
            mStatusParts = new ArrayList<String>();
        }
        if (!mStatusParts.contains(status.toString()))
            mStatusParts.add(status.toString());
        return this;
    }

    public AuctionsApiUrlParamBuilder setOffset(int offset) {
        return addParameter("o", String.valueOf(offset));
    }

    public AuctionsApiUrlParamBuilder setPageSize(int pageSize) {
        return addParameter("n", String.valueOf(pageSize));
    }

    public AuctionsApiUrlParamBuilder setWatched(BooleanQueryValue boolVal) {
        return addParameter("is_watched_lot", boolVal.toString());
    }

    public AuctionsApiUrlParamBuilder setWatchedArtist(BooleanQueryValue boolVal) {
        return addParameter("is_watched_artist", boolVal.toString());
    }

    public AuctionsApiUrlParamBuilder setAbsenteeBidLots(AbsenteeBidRequestType requestType) {
        return addParameter("has_absentee_bid", requestType.toString());
    }

    public AuctionsApiUrlParamBuilder setBidGroup(String bidGroup) {
        return addParameter("bid_groups", bidGroup);
    }

    public AuctionsApiUrlParamBuilder setArtist(String artistId) {
        return addParameter("artist_id", artistId);
    }

    public AuctionsApiUrlParamBuilder setSearchQuery(String searchString) {
        return addParameter("q", searchString);
    }

    public AuctionsApiUrlParamBuilder setCategories(Collection<CategorySummaryEntry> categories) {
        AuctionsApiUrlParamBuilder builder = this;
        if (categories != null && categories.size() != 0) {
            StringBuilder buffer = new StringBuilder();
            // Each id is encoded on its own and joined with "+", and the loop leaves one trailing
            // "+" that is removed below. For ids "12" and "40" the part is "categories=12+40". A
            // null or empty collection adds nothing.
            final String COMMA = "+";
            for (CategorySummaryEntry catEntry : categories) {
                buffer.append(encode(catEntry.getId()));
                buffer.append(COMMA);
            }
            buffer.deleteCharAt(buffer.length() - 1);
            String catsKey = encode("categories");
            String catsVal = buffer.toString();
            String catsStr = catsKey + "=" + catsVal;
            builder = addEncodedPart(catsStr);
        }
        return builder;
    }

    public AuctionsApiUrlParamBuilder setAllLots() {
        return addParameter("bid_status", "all");
    }

    public AuctionsApiUrlParamBuilder setWonOnly() {
        return addParameter("bid_status", "won_only");
    }

    public AuctionsApiUrlParamBuilder setLostOnly() {
        return addParameter("bid_status", "not_won");
    }

    public AuctionsApiUrlParamBuilder goToLot(String lotNumber) {
        return addParameter("go_to_lot_number", lotNumber);
    }

    public AuctionsApiUrlParamBuilder orderBy(OrderByField orderBy, OrderValue orderVal) {
        return addOrderParameter(orderBy, orderVal);
    }

    public AuctionsApiUrlParamBuilder setVintageRangeLow(String lowBound) {
        return addParameter("vintage_range_low", lowBound);
    }

    public AuctionsApiUrlParamBuilder setVintageRangeHigh(String highBound) {
        return addParameter("vintage_range_high", highBound);
    }

    public AuctionsApiUrlParamBuilder setBottleSize(String bottleTypes) {
        // Only the key is encoded; bottleTypes goes into the URL exactly as passed, so the caller
        // supplies any encoding and separators.
        String res = encode("bottle_size") + "=" + bottleTypes;
        return addEncodedPart(res);
    }

    public AuctionsApiUrlParamBuilder setPackageType() {
        return addParameter("package_type", "OWC");
    }

    public AuctionsApiUrlParamBuilder setMixedLots() {
        return addParameter("is_mixed_lots", "sometimes");
    }

    public AuctionsApiUrlParamBuilder setSingleBottleLots() {
        return addParameter("is_mixed_lots", "never").addParameter("quantity","1");
    }

    public AuctionsApiUrlParamBuilder setStatus(StatusField status) {
        return addStatusParameter(status);
    }

    public AuctionsApiUrlParamBuilder setFieldset(List<Fieldset> slugs) {
        AuctionsApiUrlParamBuilder builder = this;
        if (slugs != null && slugs.size() != 0) {
            StringBuilder buffer = new StringBuilder();
            final String COMMA = "+";
            for (Fieldset s : slugs) {
                // Each slug is lower-cased and its underscores turned into hyphens before
                // encoding, so a value whose toString is AB_CD is sent as ab-cd. Values are joined
                // with "+" as in setCategories.
                buffer.append(encode(s.toString().toLowerCase().replace("_","-")));
                buffer.append(COMMA);
            }
            buffer.deleteCharAt(buffer.length() - 1);
            String fieldKey = encode("fieldset");
            String fieldVal = buffer.toString();
            String fieldString = fieldKey + "=" + fieldVal;
            builder = addEncodedPart(fieldString);
        }
        return builder;
    }

    private String encode(String s) {
        return Uri.encode(s);
    }

    /**
     * For example, setOffset(0), then orderBy on fields whose strings are a and b with directions
     * asc and desc, then setStatus with one status s, gives
     * "<prefix>?o=0&order_by=a+b&order=asc+desc&status=s".
     */
    public String build() {
        Uri omURI = mUriBuilder.build();
        String urlString = omURI.toString();

        if (mEncodedParts != null) {
            StringBuilder buffer = new StringBuilder(urlString);

            // The prefix or the plain parameters may already have opened the query string; if not,
            // the encoded parts open it.
            if (urlString.contains("?")) {
                buffer.append("&");
            } else {
                buffer.append("?");
            }

            for (String part : mEncodedParts) {
                buffer.append(part);
                buffer.append("&");
            }
            // Removes the "&" left after the last part. mEncodedParts is never empty here, because
            // it is only created inside addEncodedPart, which adds to it at once.
            buffer.deleteCharAt(buffer.length() - 1);
            urlString = buffer.toString();
        }

        if (mOrderParams != null) {
            final String OrderBy = "order_by";
            final String Order = "order";

            // Order by and order must be sequential in URI
            Set<String> keys = mOrderParams.keySet();
            StringBuilder orderByParams = new StringBuilder();
            StringBuilder orderParams = new StringBuilder();
            final String COMMA = "+";
            // Both strings come from one pass over the same LinkedHashMap, so the nth field in
            // order_by always lines up with the nth direction in order.
            for (String key : keys) {
                orderByParams.append(key);
                orderByParams.append(COMMA);
                final String value = mOrderParams.get(key);
                orderParams.append(value);
                orderParams.append(COMMA);
            }

            // Get rid of dangling +
            orderByParams.deleteCharAt(orderByParams.length() - 1);
            orderParams.deleteCharAt(orderParams.length() - 1);

            if (urlString.contains("?")) {
                urlString += "&";
            } else {
                urlString += "?";
            }

            urlString += OrderBy + "=" + orderByParams.toString();
            urlString += "&" + Order + "=" + orderParams.toString();
        }

        // All statuses are joined with "+" into a single status parameter, which is placed last in
        // the URL.
        if (mStatusParts != null) {
            StringBuilder allStatuses = new StringBuilder();
            final String COMMA = "+";
            for (String str : mStatusParts) {
                allStatuses.append(str);
                allStatuses.append(COMMA);
            }
            // Get rid of dangling +
            allStatuses.deleteCharAt(allStatuses.length() - 1);

            if (urlString.contains("?")) {
                urlString += "&";
            } else {
                urlString += "?";
            }
            urlString = urlString + "status=" + allStatuses.toString();
        }

        return urlString;
    }
}
