/*
 * A lot in an auction listing that can be written to and rebuilt from an Android Parcel, carrying
 * its auction, prices, artists, bid state and documents. The Parcel constructor and writeToParcel
 * handle the ItemEntry part first, then the same fields in the same order, with a missing quantity
 * encoded as -1. The status checks isWon, isLost and isSold combine the raw status string with the
 * signed-in user's profile and auction registration, fetched from the UserController on
 * BaseApplication, and they call one another. The time helpers pick the lot's extended end time
 * over the auction's end time and measure it against the current clock.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.ServerDateFormat;

import java.util.ArrayList;
import java.util.Date;

public class AuctionLotSummaryEntry extends ItemEntry implements Parcelable {
    protected AuctionSummaryEntry auction;
    protected String title;
    protected String when_produced;
    protected String lot_number;
    protected String lot_number_extension;
    protected String truncated_description;
    protected String description;
    protected ArrayList<ArtistSummaryEntry> artist_records;
    protected String estimate_low;
    protected String estimate_high;
    protected String starting_price;
    protected String currency_code;
    protected String cover_thumbnail;
    protected String status;
    protected String sold_price;
    protected String color;
    protected String package_type;
    /**
     * Kept as an Integer so "no quantity" stays null; getQuantity then reports 1 and writeToParcel
     * writes -1.
     */
    protected Integer quantity;
    protected String dimensions;
    /**
     * Every constructor sets this to true, and it is not written to the Parcel, so a rebuilt entry
     * always comes back expanded.
     */
    protected boolean mIsExpanded = true;
    protected boolean is_watched;
    protected String condition;
    protected String rating;
    protected String designation;
    protected boolean is_mixed_lot;
    protected String watch_url;
    /**
     * getBidEntry writes this lot's currency code onto this object before returning it, and
     * setBidValue changes its max bid.
     */
    protected BidEntry _bidEntry;
    protected String winning_bid_id;
    protected TimedAuctionBidEntry timed_auction_bid;
    protected String extended_end_time;
    protected boolean isOutbid;
    protected boolean isWinning;
    protected ArrayList<DocumentEntry> document_repository;
    protected String appellation;

    /**
     * Neither selection nor the fake marker below is written to the Parcel, so both read false
     * after a Parcel round trip.
     */
    protected boolean isSelected;
    protected transient boolean mIsFake;

    /**
     * Reads must match writeToParcel one for one; adding, removing or reordering a field on only
     * one side shifts every later value.
     */
    public AuctionLotSummaryEntry(Parcel in) {
        super(in);
        mIsExpanded = true;
        auction = in.readParcelable(AuctionSummaryEntry.class.getClassLoader());
        title = in.readString();
        when_produced = in.readString();
        lot_number = in.readString();
        lot_number_extension = in.readString();
        truncated_description = in.readString();
        description = in.readString();
        // readTypedList fills a list that already exists, so the list is created first; an empty
        // written list gives an empty, non-null list.
        artist_records = new ArrayList<ArtistSummaryEntry>();
        in.readTypedList(artist_records, ArtistSummaryEntry.CREATOR);
        estimate_low = in.readString();
        estimate_high = in.readString();
        starting_price = in.readString();
        currency_code = in.readString();
        cover_thumbnail = in.readString();
        status = in.readString();
        sold_price = in.readString();
        color = in.readString();
        package_type = in.readString();
        quantity = in.readInt();
        // -1 is what writeToParcel writes for a null quantity, so any negative value read here
        // becomes null again.
        if (quantity < 0) {
            quantity = null;
        }
        dimensions = in.readString();

        _bidEntry = in.readParcelable(BidEntry.class.getClassLoader());

        winning_bid_id = in.readString();
        // Booleans travel as bytes, 1 for true and 0 for false; any other byte reads as false.
        is_mixed_lot = in.readByte() == 1;
        watch_url = in.readString();

        timed_auction_bid = in.readParcelable(TimedAuctionBidEntry.class.getClassLoader());
        extended_end_time = in.readString();
        isOutbid = in.readByte() == 1;
        isWinning = in.readByte() == 1;
        is_watched = in.readByte() == 1;
        document_repository = new ArrayList<DocumentEntry>();
        in.readTypedList(document_repository, DocumentEntry.CREATOR);
        condition = in.readString();
        appellation = in.readString();
        rating = in.readString();
        designation = in.readString();
    }

    /**
     * Android uses this static creator to rebuild entries, for example when another class reads
     * them with readParcelable or readTypedList.
     */
    public static final Parcelable.Creator<AuctionLotSummaryEntry> CREATOR = new Parcelable.Creator<AuctionLotSummaryEntry>() {
        public AuctionLotSummaryEntry createFromParcel(Parcel in) {
            return new AuctionLotSummaryEntry(in);
        }

        public AuctionLotSummaryEntry[] newArray(int size) {
            return new AuctionLotSummaryEntry[size];
        }
    };

    public AuctionLotSummaryEntry() {
        mIsExpanded = true;
    }

    /**
     * The fake flag is transient and not parcelled, so only an instance built here can report
     * isFake true.
     */
    public AuctionLotSummaryEntry(boolean isFake) {
        mIsExpanded = true;
        mIsFake = isFake;
    }

    /**
     * row_id is the inherited identifier that the bid lookups below compare against.
     */
    public AuctionLotSummaryEntry(String row_id, String title, AuctionSummaryEntry auction) {
        mIsExpanded = true;
        this.row_id = row_id;
        this.title = title;
        this.auction = auction;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeParcelable(auction, flags);
        parcel.writeString(title);
        parcel.writeString(when_produced);
        parcel.writeString(lot_number);
        parcel.writeString(lot_number_extension);
        parcel.writeString(truncated_description);
        parcel.writeString(description);
        parcel.writeTypedList(artist_records);
        parcel.writeString(estimate_low);
        parcel.writeString(estimate_high);
        parcel.writeString(starting_price);
        parcel.writeString(currency_code);
        parcel.writeString(cover_thumbnail);
        parcel.writeString(status);
        parcel.writeString(sold_price);
        parcel.writeString(color);
        parcel.writeString(package_type);
        // A real negative quantity would also come back as null, because the reader treats every
        // negative value as missing.
        parcel.writeInt(quantity != null ? quantity.intValue() : -1);
        parcel.writeString(dimensions);

        parcel.writeParcelable(_bidEntry, flags);

        parcel.writeString(winning_bid_id);
        parcel.writeByte((byte) (is_mixed_lot ? 1 : 0));
        parcel.writeString(watch_url);
        parcel.writeParcelable(timed_auction_bid, flags);
        parcel.writeString(extended_end_time);
        parcel.writeByte((byte) (isOutbid ? 1 : 0));
        parcel.writeByte((byte) (isWinning ? 1 : 0));
        parcel.writeByte((byte) (is_watched ? 1 : 0));
        parcel.writeTypedList(document_repository);
        parcel.writeString(condition);
        parcel.writeString(appellation);
        parcel.writeString(rating);
        parcel.writeString(designation);
    }

    public AuctionSummaryEntry getAuction() {
        return auction;
    }

    /**
     * Unlike most of the methods below, this one checks for a missing auction and returns false
     * instead of failing.
     */
    public boolean isTimedAuction() {
        if (getAuction() != null && getAuction().isTimedAuction()) {
            return true;
        } else {
            return false;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getProductionDateString() {
        return when_produced;
    }

    public String getLotNumber() {
        return lot_number;
    }

    /**
     * The extension is appended with no separator, e.g. lot "12" with extension "A" gives "12A";
     * without an extension a null lot number becomes the text "null".
     */
    public String getLotIdentity() {
        if (lot_number_extension != null && lot_number_extension.length() > 0) {
            return String.format("%1$s%2$s", lot_number, lot_number_extension);
        } else {
            return String.valueOf(lot_number);
        }
    }

    public String getTruncatedDescription() {
        return truncated_description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The first artist record counts as the primary artist; a null or empty list gives null.
     */
    public ArtistSummaryEntry getPrimaryArtist() {
        if (artist_records != null && artist_records.size() > 0) {
            return artist_records.get(0);
        } else {
            return null;
        }
    }

    public String getArtistName() {
        ArtistSummaryEntry artist = getPrimaryArtist();
        if (artist != null) {
            return artist.getName();
        } else {
            return null;
        }
    }

    public ArrayList<ArtistSummaryEntry> getArtistRecords() {
        return artist_records;
    }

    /**
     * A CurrencyValue is built only when both the amount and the lot's currency code are present;
     * otherwise null. The high estimate, starting price and sold price follow the same rule.
     */
    public CurrencyValue getEstimateLow() {
        if (estimate_low != null && currency_code != null) {
            return new CurrencyValue(estimate_low, currency_code);
        }
        return null;
    }

    public CurrencyValue getEstimateHigh() {
        if (estimate_high != null && currency_code != null) {
            return new CurrencyValue(estimate_high, currency_code);
        }
        return null;
    }

    public CurrencyValue getStartingPrice() {
        if (starting_price != null && currency_code != null) {
            return new CurrencyValue(starting_price, currency_code);
        }
        return null;
    }

    public String getThumbnailUrl() {
        return cover_thumbnail;
    }

    public String getStatus() {
        return status;
    }

    public boolean isActive() {
        return "active".equals(status);
    }

    /**
     * isWon, isSold and isLost can only be true for status "sold", and isPassed only for "expired"
     * or "reserve-not-met".
     */
    public boolean isBiddingAvailable() {
        return isActive() && !(isWon() || isSold() || isPassed() || isLost());
    }

    public CurrencyValue getSoldPrice() {
        if (sold_price != null && currency_code != null) {
            return new CurrencyValue(sold_price, currency_code);
        }
        return null;
    }

    public String getSoldPriceValue() {
        return sold_price;
    }

    public String getColor() {
        return color;
    }

    public String getPackageType() {
        return package_type;
    }

    /**
     * A lot with no quantity counts as one item.
     */
    public int getQuantity() {
        return quantity != null ? quantity.intValue() : 1;
    }

    public String getDimensions() {
        return dimensions;
    }

    public void setItemIsWatched(boolean state) {
        is_watched = state;
    }

    public boolean isWatched() {
        return is_watched;
    }

    public void setBidEntry(BidEntry bidEntry) {
        _bidEntry = bidEntry;
    }

    public void setTimedAuctionBid(TimedAuctionBidEntry timedAuctionBidEntry) {
        timed_auction_bid = timedAuctionBidEntry;
    }

    public boolean hasBid() {
        return _bidEntry != null;
    }

    public String getCondition() {
        return condition;
    }

    public String getWinningBidId() {
        return winning_bid_id;
    }

    public String getRating() {
        return rating;
    }

    public String getDesignation() {
        return designation;
    }

    public String getAppellation() {
        return appellation;
    }

    /**
     * Joins the two with ", " only when both are present: "A" and "B" gives "A, B", only
     * designation "B" gives "B", and neither gives an empty string.
     */
    public String getAppellationDesignation() {
        StringBuilder stringBuilder = new StringBuilder();
        if (appellation != null) {
            stringBuilder.append(appellation);
        }
        if (designation != null) {
            if(stringBuilder.length() > 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append(designation);
        }
        return stringBuilder.toString();
    }

    public boolean isMixedLot() {
        return is_mixed_lot;
    }

    public String getWatchUrl() {
        return watch_url;
    }

    public TimedAuctionBidEntry getTimedAuctionBid() {
        return timed_auction_bid;
    }

    /**
     * Needs status "sold" and a signed-in profile. It is true if the user holds the timed-auction
     * bid, or if one of the user's live bids for this auction has the id in winning_bid_id.
     * getAuction() must be non-null once those checks pass.
     */
    public boolean isWon() {
        if ("sold".equals(status)) {
            BaseApplication app = BaseApplication.getAppInstance();
            UserController userController = app.getUserController();
            CustomerDetailRecord customer = userController.getUserProfile();
            if (customer == null) {
                return false;
            }

            if (isUserWinning()) {
                return true;
            }

            RegistrationEntry registration = userController.getAuctionRegistration(getAuction().getId());
            if (registration != null) {
                BidEntry[] bids = registration.getLiveBids();
                for (BidEntry bid : bids) {
                    // When winning_bid_id is null, equals is false for every bid, so this loop
                    // never matches.
                    if (bid.getId().equals(winning_bid_id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True for a sold lot that the signed-in user bid on but did not win: any live bid whose
     * auction lot id matches row_id, or any bid whose lot id matches, counts.
     */
    public boolean isLost() {
        if ("sold".equals(status)) {
            BaseApplication app = BaseApplication.getAppInstance();
            UserController userController = app.getUserController();
            CustomerDetailRecord customer = userController.getUserProfile();
            if (customer == null) {
                return false;
            }

            // isWon repeats the profile and registration lookups, so a lot that has been won never
            // counts as lost.
            if (isWon()) {
                return false;
            }

            RegistrationEntry registration = userController.getAuctionRegistration(getAuction().getId());
            if (registration != null) {
                BidEntry[] liveBids = registration.getLiveBids();
                for (BidEntry bid : liveBids) {
                    if (bid.getAuctionLotId() != null && bid.getAuctionLotId().equals(row_id)) {
                        return true;
                    }
                }

                BidEntry[] bids = registration.getBids();
                for (BidEntry bid : bids) {
                    if (bid.getLotId() != null && bid.getLotId().equals(row_id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Both "expired" and "reserve-not-met" count as passed.
     */
    public boolean isPassed() {
        return "expired".equals(status) || "reserve-not-met".equals(status);
    }

    /**
     * Each call overwrites the bid entry's currency code with this lot's, which may be null, so
     * callers always see the lot's currency.
     */
    public BidEntry getBidEntry() {
        if( _bidEntry != null ){        	
        	_bidEntry.setCurrencyCode(getCurrencyCode());
        }
        
        return _bidEntry;

    }

    public boolean isBiddingOpen() {
        return "bidding_open".equals(status);
    }

    /**
     * Sold without the user winning or losing it, which also covers signed-out users, because
     * isWon and isLost return false without a profile.
     */
    public boolean isSold() {
        return !isWon() && !isLost() && "sold".equals(status);
    }

    /**
     * True only when the user is signed in, the auction is timed, and the customer on the timed
     * bid's registration has the same id as the user. Because the checks short-circuit,
     * getAuction() is only called when a profile exists.
     */
    public boolean isUserWinning() {
        BaseApplication app = BaseApplication.getAppInstance();
        UserController userController = app.getUserController();
        CustomerDetailRecord customer = userController.getUserProfile();
        RegistrationEntry registration = timed_auction_bid != null ? timed_auction_bid.getRegistration() : null;
        CustomerDetailRecord customerFromRegistration = registration != null ? registration.getCustomer() : null;

        return customer != null && getAuction().isTimedAuction() && customerFromRegistration != null && customer.getId().equals(customerFromRegistration.getId());
    }

    /**
     * Same lookup as isUserWinning, but the timed bid's customer must differ from the user and
     * this lot must hold a bid entry.
     */
    public boolean isUserOutbid() {
        BaseApplication app = BaseApplication.getAppInstance();
        UserController userController = app.getUserController();
        CustomerDetailRecord customer = userController.getUserProfile();
        RegistrationEntry registration = timed_auction_bid != null ? timed_auction_bid.getRegistration() : null;
        CustomerDetailRecord customerFromRegistration = registration != null ? registration.getCustomer() : null;

        return customer != null && getAuction().isTimedAuction() && customerFromRegistration != null && !customer.getId().equals(customerFromRegistration.getId()) && _bidEntry != null;
    }

    public String getExtendedEndTimeString() {
        return extended_end_time;
    }

    /**
     * Parses the raw server string with ServerDateFormat; call it only when hasExtendedTime is
     * true.
     */
    public Date getExtendedEndTime() {
        ServerDateFormat sdf = new ServerDateFormat();
        return sdf.parse(extended_end_time);
    }

    public boolean hasExtendedTime() {
        return extended_end_time != null;
    }

    /**
     * An extended end time, when present, replaces the auction's end time for this lot.
     */
    public Date getEndTime() {
        return !hasExtendedTime() ? getAuction().getEndTime() : getExtendedEndTime();
    }

    public boolean isAuctionClosed(){
        Date now = new Date();
        return getAuction().isAuctionClosed();
    }

    public boolean isAuctionLotInProgress(){
        Date now = new Date();
        boolean isEndTimeAfterNow = getEndTime().after(now);

        boolean isTimedOrTimedThenLive = false;
        // Timed-then-live auctions are treated the same as purely timed ones here.
        if (getAuction().isTimedAuction() || getAuction().isTimedThenLiveAuction()) {
            isTimedOrTimedThenLive = true;
        }

        // Timed lots also need a started auction; other lots only need a future end time
        return (isTimedOrTimedThenLive && isEndTimeAfterNow && getAuction().isStarted())
                || (!isTimedOrTimedThenLive && getEndTime().after(now));
    }

    /**
     * Becomes negative once the end has passed, e.g. an end at 10:00:05 checked at 10:00:00 gives
     * 5000.
     */
    public long getTimeLeftInMillis() {
        return getEndTime().getTime() - new Date().getTime();
    }

    /**
     * Uses only the extension, so it needs extended_end_time to be set; getTimeLeftInMillis falls
     * back to the auction end instead.
     */
    public long getExtendedTimeLeftInMillis() {
        return getExtendedEndTime().getTime() - new Date().getTime();
    }

    /**
     * Measures to the auction's own end and ignores any extension on this lot.
     */
    public long getAuctionTimeLeftInMillis() {
        return getAuction().getEndTime().getTime() - new Date().getTime();
    }

    public boolean isFake() {
        return mIsFake;
    }

    public boolean isExpanded() {
        return mIsExpanded;
    }

    public void setExpanded(boolean expanded) {
        mIsExpanded = expanded;
    }

    public void setLotNumber(String lotNumber) {
    	lot_number = lotNumber;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public String getCurrencyCode() {
        return this.currency_code;
    }

    public void setIsOutbid(boolean outbid) {
        this.isOutbid = outbid;
    }

    public void setIsWinning(boolean winning) {
        this.isWinning = winning;
    }

    public ArrayList<DocumentEntry> getDocumentRepository() {
        return document_repository;
    }

    /**
     * Sets the max bid on the current bid entry, if there is one.
     * @param maxBid
     */
    public void setBidValue(String maxBid) {
        if(_bidEntry != null) {
            _bidEntry.setMaxBid(maxBid);
        }
    }

    /**
     * Returns the first live bid, then the first other bid, whose lot id matches row_id. It
     * returns null when nobody is signed in, no registration exists for this auction, or nothing
     * matches.
     */
    public BidEntry getBidEntryFromAuctionRegistration() {
        BaseApplication app = BaseApplication.getAppInstance();
        UserController userController = app.getUserController();
        CustomerDetailRecord customer = userController.getUserProfile();
        if (customer == null) {
            return null;
        }

        RegistrationEntry registration = userController.getAuctionRegistration(getAuction().getId());
        if (registration != null) {
            BidEntry[] liveBids = registration.getLiveBids();
            for (BidEntry bid : liveBids) {
                // Live bids are matched on getLotId here, while isLost matches live bids on
                // getAuctionLotId.
                if (bid.getLotId() != null && bid.getLotId().equals(row_id)) {
                    return bid;
                }
            }

            BidEntry[] bids = registration.getBids();
            for (BidEntry bid : bids) {
                if (bid.getLotId() != null && bid.getLotId().equals(row_id)) {
                    return bid;
                }
            }
        }
        return null;
    }
}
