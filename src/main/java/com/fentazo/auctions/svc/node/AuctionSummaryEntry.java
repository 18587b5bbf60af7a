package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.fentazo.auctions.util.DurationUtils;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.ServerDateFormat;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * This is an extension of ItemEntry class implements Parcelable and
 * fields of auction related info and getter/setter method to produce an object
 * of records of an auction
 * 
 * 
 */
public class AuctionSummaryEntry extends ItemEntry implements Parcelable {

	/**
	 * the tag name of the class
	 */
	private static final String TAG = AuctionSummaryEntry.class.getSimpleName();

	/**
	 * String representation of the Auction start date
	 */
	protected String time_start;

	/**
	 * String representation of the Auction duration
	 */
	protected String duration;

	/**
	 * Auction Code (Visible to the user)
	 */
	protected String auction_code;

	/**
	 * Auction Type
	 */
	protected String auction_type;

	/**
	 * Auction Title
	 */
	protected String title;

	/**
	 * Cover Thumbnail
	 */
	protected String cover_thumbnail;

	/**
	 * Location Name
	 */
	protected String location_name;

	/**
	 * Location Description
	 */
	protected String location_description;

	/**
	 * total no of Lots
	 */
	protected int lot_count;

	/**
	 * total no of Sold Lots
	 */
	protected int sold_lot_count;

	/**
	 * total sold Value
	 */
	protected String total_sold_value;

	/**
	 * Truncated Description
	 */
	protected String truncated_description;

	/**
	 * View Information
	 */
	protected String viewing_information;

	/**
	 * Lot URL for the auction
	 */
	protected String lot_url;

	/**
	 * Publication Status
	 */
	protected String publication_status;

	/**
	 * Realtime Server URL
	 */
	protected String realtime_server_url;

	/**
	 * Current Bid Table
	 */
	protected JsonElement bid_table;

	/**
	 * Currency Code
	 */
	protected String currency_code;

        /**
	 * Auction's Payment and Shipping Details
	 */
	protected RegistrationEntry _registrationEntry;

	/**
	 * Full published auction
	 */
	protected static final String PUB_STATUS_FULL = "full";

	/**
	 * Auction published with calendar info only
	 */
	protected static final String PUB_STATUS_CALENDAR_ONLY = "calendar_only";

	/**
	 * Auction published with header info only
	 */
	protected static final String PUB_STATUS_HEADER_ONLY = "header_only";

	/**
	 * Auction without any published info
	 */
	protected static final String PUB_STATUS_NONE = "none";

    /**
     * Parcelable creator.
     */
	public static final Creator<AuctionSummaryEntry> CREATOR = new Creator<AuctionSummaryEntry>()
	{
		public AuctionSummaryEntry createFromParcel(Parcel in)
		{
			return new AuctionSummaryEntry(in);
		}

		public AuctionSummaryEntry[] newArray(int size)
		{
			return new AuctionSummaryEntry[size];
		}
	};

    public AuctionSummaryEntry() {
    }

    /**
	 * Constructor would accept android Parcel object as an argument and
	 * initialize the fields with data in Parcel class object.
	 * 
	 * @param in
	 */
    public AuctionSummaryEntry(Parcel in){
    	// Fields must be read in exactly the order writeToParcel writes them, starting with the
    	// ItemEntry part. Any reorder on one side shifts every later value.
    	super(in);
    	time_start = in.readString();
    	duration = in.readString();
    	auction_code = in.readString();
    	auction_type = in.readString();
    	 title = in.readString();
    	 cover_thumbnail = in.readString();
    	 location_name = in.readString();
    	 location_description = in.readString();
    	 lot_count = in.readInt();
    	 sold_lot_count = in.readInt();
    	 total_sold_value = in.readString();
    	 truncated_description = in.readString();
    	 viewing_information = in.readString();
    	 lot_url = in.readString();
    	 publication_status = in.readString();
    	 realtime_server_url = in.readString();
         currency_code = in.readString();

        // The bid table travels as a nullable String written with writeValue. Only a parsed JSON
        // object is kept; any other JSON shape leaves bid_table null.
        Object bidTableObject = in.readValue(AuctionSummaryEntry.class.getClassLoader());
        if(bidTableObject != null){
            String str = (String) bidTableObject;
            JsonParser parser = new JsonParser();
            JsonElement json = parser.parse(str);
            if(json != null && json instanceof JsonObject) {
                bid_table = json;
            }
        }
    }

    /* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
    @Override
    public int describeContents(){
    	return 0;
    }

    /* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
    @Override
    public void writeToParcel(Parcel parcel, int flags){
    	// The write order must mirror the Parcel constructor field for field.
    	super.writeToParcel(parcel, flags);
    	parcel.writeString(time_start);
    	parcel.writeString(duration);
    	parcel.writeString(auction_code);
    	parcel.writeString(auction_type);
    	parcel.writeString(title);
    	parcel.writeString(cover_thumbnail);
    	parcel.writeString(location_name);
    	parcel.writeString(location_description);
    	parcel.writeInt(lot_count);
    	parcel.writeInt(sold_lot_count);
    	parcel.writeString(total_sold_value);
    	parcel.writeString(truncated_description);
    	parcel.writeString(viewing_information);
    	parcel.writeString(lot_url);
    	parcel.writeString(publication_status);
    	parcel.writeString(realtime_server_url);
        parcel.writeString(currency_code);
        // A table that is not a JSON object is written as null, so the reader gets null either
        // way. writeValue(null) still fills the slot that readValue expects.
        if(bid_table != null && bid_table instanceof JsonObject){
            parcel.writeValue(bid_table.toString());
        } else{
            parcel.writeValue(null);
        }
    }

    /**
     * Returns the start time of the object in a Date format
     * @return Date: the start time
     */
    public Date getStartTime(){
    	ServerDateFormat sdf = new ServerDateFormat();
    	return sdf.parse(time_start);
    }

    /**
     * Returns the start time of the object in a String format
     *
     * @return String: the start time
     */
    public String getStartTimeString(){
    	return time_start;
    }

    /**
     * Returns the end time of the object in a Date format
     * @return Date: the end time
     */
    public Date getEndTime(){
        // End time is start plus duration. For example, a start of 10:00 with a two-hour duration
        // gives 12:00. An unparseable duration counts as 0, so the end equals the start.
        return new Date(getStartTime().getTime() + getDurationInMillis());
    }

    /**
     * Returns the duration of the object in millis
     * @return long: the duration time
     */
    public long getDurationInMillis(){
    	// Any parse failure falls back to 0 and logs a warning, so callers never see the
    	// exception.
    	long duration = 0;
    	try{
    		duration = DurationUtils.getDurationInMillis(this.duration);
    	}catch(Exception e){
    		LogUtil.LOGW(TAG, "Failed to parse duration field");
    	}
    	return duration;
    }

    public String getDuration(){
    	return this.duration;
    }

    /**
     * Returns the time left until the auction ends
     *
     * @return long: the time left in millis
     */
    public long getTimeLeftInMillis() {
    	// A negative result means the end has passed. For example, an end of 12:00 checked at
    	// 12:30 gives -1,800,000.
    	Date endTime = getStartTime();
        Long diff = null;
        long end = endTime.getTime()
        		+ getDurationInMillis();
        long now = (new Date()).getTime();
        diff = Long.valueOf(end - now);

        return diff;
    }

    /**
     * Returns a boolean if the lot is an upcoming event
     *
     * @return boolean: the indication to if the lot is upcoming or not
     */
    public boolean isUpcoming(){
    	Date startdate = getStartTime();
    	Date enddate = new Date(getStartTime().getTime() + getDurationInMillis());
    	Date now = new Date();

    	// True before the start or while running. Because after and before are strict, it is false
    	// at the exact start instant and at the exact end instant.
    	return  (startdate.after(now) || (now.after(startdate) && now.before(enddate)));
    }

    /**
     * Getter for the auction_code field
     *
     * @return String the auction_code field
     */
	public String getAuctionCode() {
		return auction_code;
	}

        /**
     * Getter for the title field
     *
     * @return String the title field
     */
	public String getTitle() {
		return title;
	}

    /**
     * Getter for the cover_thumbnail field
     *
     * @return String the cover_thumbnail filed
     */
	public String getCoverThumbnailUrl() {
		return cover_thumbnail;
	}

    /**
     * Getter for the location_name field
     *
     * @return String the location_name field
     */
	public String getLocationName() {
		return location_name;
	}

    /**
     * Getter for the location_description field
     *
     * @return String the location_description field
     */
	public String getLocationDescription() {
		return location_description;
	}

    /**
     * Getter for the lot_count field
     *
     * @return int the lot_count field
     */
	public int getLotCount() {
		return lot_count;
	}

    /**
     * Getter for the sold_lot_count field
     *
     * @return int the sold_lot_count field
     */
	public int getSoldLotCount() {
		return sold_lot_count;
	}

	/**
	 * Returns total sold value currency value from block
	 *
	 * @return CurrencyValue
	 */
	public CurrencyValue getTotalSoldValue() {
		// A new CurrencyValue is built on each call, using the raw total_sold_value string, which
		// may be null.
		return new CurrencyValue(total_sold_value,currency_code);
	}

    /**
     * Getter for the truncated_description field
     *
     * @return String the truncated_description field
     */
	public String getTruncatedDescription() {
		return truncated_description;
	}

    /**
     * Getter for the viewing_information field
     *
     * @return String the viewing_information field
     */
	public String getViewingInformation() {
		return viewing_information;
	}

    /**
     * Getter for the lotUrl field
     *
     * @return String the lotUrl field
     */
	public String getLotUrl() {
		return lot_url;
	}

    /**
     * Getter for the publication_status field
     *
     * @return String the publication_status field
     */
	public String getPublicationStatus() {
		return this.publication_status;
	}

    /**
     * Checks if the item is for calendar only
     *
     * @return Boolean the calendar_only field
     */
	public boolean isCalendarOnly() {
		// The constant goes first, so a null publication_status returns false.
		return (PUB_STATUS_CALENDAR_ONLY.equals(publication_status));
	}

    /**
     * Getter for the realtime_server_url field
     *
     * @return String the realtime_server_url field
     */
	public String getRealtimeServerUrl() {
		return realtime_server_url;
	}

    /**
     * @return the _registrationEntry
     */
    public RegistrationEntry get_registrationEntry() {
        return _registrationEntry;
    }

    /**
     * @param _registrationEntry the _registrationEntry to set
     */
    public void setRegistrationEntry(RegistrationEntry _registrationEntry) {
        this._registrationEntry = _registrationEntry;
    }

    /**
     * Returns Currency Code
     *
     * @return Currency Code
     */
    public String getCurrencyCode(){
        return currency_code;
    }

    /**
     * Returns if this auction is timed
     *
     * @return true if this auction is timed
     */
    public boolean isTimedAuction() {
        // The match is exact and case-sensitive, and a null auction_type returns false. The same
        // applies to the other auction type checks.
        return ("timed".equals(auction_type));
    }

    /**
     * Get if this is a timed-then-live auction
     *
     * @return true if this is a timed-then-live auction
     */
    public boolean isTimedThenLiveAuction() {
        return ("timed-then-live".equals(auction_type));
    }

    /**
     * Get if this is a live auction
     *
     * @return true if this is a live auction
     */
    public boolean isLiveAuction() {
        return ("live".equals(auction_type));
    }

    /**
     * Gets if the auction is started
     *
     * @return true if the auction is started
     */
    public boolean isStarted(){
        Date now = new Date();

        // The comparison is strict, so at the exact start instant the auction is not yet started.
        return getStartTime().before(now);

    }

    /**
     * Returns null rather than an empty array when there is no bid table. Entry order follows the
     * map Gson builds.
     */
    public BidTableEntry[] getBidTable() {
        Map<String, List<String>> bidTableMap = getBidTableAsMap();
        BidTableEntry[] bidTableEntries = null;
        if (bidTableMap != null) {
            bidTableEntries = new BidTableEntry[bidTableMap.size()];

            int counter = 0;
            for (Map.Entry<String, List<String>> e : bidTableMap.entrySet()) {
                bidTableEntries[counter] = new BidTableEntry(e.getKey(), e.getValue());
                counter++;
            }
        }

        return bidTableEntries;
    }

    /**
     * Get if this auction is closed
     *
     * @return true if this is a auction is closed
     */
    public boolean isAuctionClosed() {
        Date today = new Date();
        // The comparison is strict, so the auction is closed only after the end instant.
        return getEndTime().before(today);
    }

    public boolean isTheSameDay(){
        // Uses the default time zone and compares only DAY_OF_YEAR, so the years of start and end
        // are not compared.
        Calendar start = Calendar.getInstance();
        start.setTime(this.getStartTime());

        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(this.getStartTime().getTime() + getDurationInMillis());

        return (start.get(Calendar.DAY_OF_YEAR) == end.get(Calendar.DAY_OF_YEAR));

    }

    private Map<String, List<String>> getBidTableAsMap() {
        Map<String, List<String>> bidTableMap = null;
        // A JsonNull table counts as absent. Otherwise the JSON is re-serialized and read as a map
        // from key to list of strings.
        if(bid_table != null && !(bid_table instanceof JsonNull)) {
            Gson gSon = new Gson();
            Type type = new TypeToken<Map<String, List<String>>>(){}.getType();
            bidTableMap = gSon.fromJson(bid_table.toString(), type);
        }

        return bidTableMap;
    }
}
