/*
 * Detail view of an auction lot that adds images, categories and text fields such as medium,
 * provenance and tasting notes to the lot summary it extends. It also exposes several inherited
 * fields through getters. getDetails builds a text block from the inherited description, and
 * getTruncatedDescription always returns null for a detail record.
 */
package com.fentazo.auctions.svc.node;

import android.text.TextUtils;

import java.util.ArrayList;

public class AuctionLotDetailEntry extends AuctionLotSummaryEntry {
    protected LotImageRecord[] images;
    protected String               printer;
    protected String               medium;
    protected String               signature;
    protected String               provenance;
    protected String               exhibited;
    protected String               literature;
    protected ArrayList<CategorySummaryEntry> categories;
    protected String               lot_location;
    protected String               tasting_notes;
    protected String               changelog;

    @Override
    public String getTruncatedDescription() {
        return null; // a detail record doesn't hold the truncated description (list rows leave it blank)
    }

    public String getDetails() {
        StringBuilder sb = new StringBuilder();
        // TextUtils.isEmpty is true for null or an empty string, so both cases give an empty
        // result rather than null.
        if (!TextUtils.isEmpty(this.description)) {
            sb.append(this.description);
        }

        return sb.toString();
    }

    public LotImageRecord[] getImages() {
        return images;
    }

    public String getPrinter() {
        return printer;
    }

    public String getCondition() {
        // condition, watch_url and designation are inherited fields; this class only adds getters
        // for them.
        return condition;
    }

    public String getMedium() {
        return medium;
    }

    public String getSignature() {
        return signature;
    }

    public String getProvenance() {
        return provenance;
    }

    public String getExhibited() {
        return exhibited;
    }

    public String getLiterature() {
        return literature;
    }

    public ArrayList<CategorySummaryEntry> getCategories() {
        return categories;
    }

    public String getWatchUrl() {
        return watch_url;
    }

    public String getDesignation() {
        return designation;
    }

    public String getLotLocation() {
        return lot_location;
    }

    public String getTastingNotes() {
        return tasting_notes;
    }

    public String getChangelog() {
        return changelog;
    }
}
