/*
 * Models one bidder's registration for an auction: paddle, review timestamps, absentee limits,
 * placed and live bids, grouped bids, customer details and shipping method. It travels between
 * Android components as a Parcel, with the constructor reading fields in exactly the order
 * writeToParcel writes them. It goes to the server as JSON built by Gson from the fields, with
 * shipping_method added when the build enables shipping options. Registration status comes from
 * the approval and review timestamps, not from the approved flag.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.TypedJsonString;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import retrofit.mime.TypedInput;

public class RegistrationEntry extends ItemEntry implements Parcelable
{
	private String account_uuid; 
	private String auction_id; 
	private String customer_id; 
	private String paddle; 
	private boolean approved; 
	private String reviewed_at; 
	private String approved_at;
	private int absentee_max_price;
	private int absentee_max_count;
	private BidEntry[] bids; 
	private BidEntry[] live_bids;
	private EitherOrEntry either_or;
	private String max_spendable;
	private CustomerDetailRecord customer;
    private String shipping_method = null;

    /**
     * Read order must mirror writeToParcel field for field, because moving one line shifts every
     * later field; self_url is inherited from ItemEntry.
     */
    public RegistrationEntry(Parcel in) 
	{
		self_url = in.readString();
		customer_id = in.readString();
		auction_id = in.readString();
		paddle = in.readString();
		// The boolean travels as a single byte, 1 for true and 0 for false.
		approved = in.readByte() != 0;
		reviewed_at = in.readString();
		approved_at = in.readString();
		absentee_max_price = in.readInt();
		absentee_max_count = in.readInt();
		bids = in.createTypedArray(BidEntry.CREATOR);
		live_bids = in.createTypedArray(BidEntry.CREATOR);
		account_uuid = in.readString();
		either_or = in.readParcelable(EitherOr.class.getClassLoader());
		max_spendable = in.readString();
		customer = in.readParcelable(CustomerDetailRecord.class.getClassLoader());
        shipping_method = in.readString();
	}
	
	public RegistrationEntry()
	{
	}
	
	public static final Parcelable.Creator<RegistrationEntry> CREATOR = new Parcelable.Creator<RegistrationEntry> ()
	{
		@Override
		public RegistrationEntry createFromParcel(Parcel in) 
		{
			return new RegistrationEntry(in);
		}
	
		@Override
		public RegistrationEntry[] newArray(int size) 
		{
			return new RegistrationEntry[size];
		}
	};

	@Override
	public int describeContents() 
	{
		return 0;
	}

	public int getLiveBidsCount() {
		
		return live_bids.length;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int i) 
	{
		parcel.writeString(self_url);
		parcel.writeString(customer_id);
		parcel.writeString(auction_id);
		parcel.writeString(paddle);
		parcel.writeByte((byte) (approved ? 1 : 0));
		parcel.writeString(reviewed_at);
		parcel.writeString(approved_at);
		parcel.writeInt(absentee_max_price);
		parcel.writeInt(absentee_max_count);
		parcel.writeTypedArray(bids, i);
		parcel.writeTypedArray(live_bids, i);
		parcel.writeString(account_uuid);
		parcel.writeParcelable(either_or, i);
		parcel.writeString(max_spendable);
		parcel.writeParcelable(customer, i);
        parcel.writeString(shipping_method);
	}

	public String getAuctionId() {
		return auction_id;
	}

	public void setAuctionId(String auction_id) {
		this.auction_id = auction_id;
	}

	public BidEntry[] getBids() {
		return bids;
	}

	/**
	 * Adds placed and live bids and treats a null array as zero, so 3 bids with null live_bids
	 * gives 3.
	 */
	public int getAllBidsCount() 
	{
		int count = bids == null ? 0 : bids.length;
		count += live_bids == null ? 0 : live_bids.length;	
		return count;
	}
	
	public BidEntry[] getLiveBids() {
		return live_bids;
	}

	public EitherOrEntry getEitherOr() {
		return either_or;
	}
	
	public int getGroupsCount()
	{
		return either_or.getGroups().length;
	}

	/**
	 * Counts bids whose group id is null or empty, meaning bids not assigned to any group.
	 */
	public int getSingleBidsCount() 
	{
		int count = 0;
		for (BidEntry bid : bids) {

			if (TextUtils.isEmpty(bid.getGroupId())) 
			{
				count++;
			}
		}
		return count;
	}

	public String getPaddle() 
	{
		return paddle;
	}
	
	public enum PendingRegistrationState
	{
		APPROVED,
		PENDING,
		DECLINED,
		NONE
	
	}
	
	/**
	 * Decided by the two timestamps only: approved_at set gives APPROVED, both null gives PENDING,
	 * and reviewed_at set with approved_at null gives DECLINED.
	 */
	public PendingRegistrationState getPendingRegistrationState()
	{
		return isApproved()	
				? PendingRegistrationState.APPROVED 
				: isPending()
					? PendingRegistrationState.PENDING 
					: isDeclined()
						? PendingRegistrationState.DECLINED 
						: PendingRegistrationState.NONE;
	}
	
	private boolean isApproved()
	{
		return approved_at == null ? false : true;
	}
	
	private boolean isPending()
	{
		return approved_at == null && reviewed_at == null ? true : false;
	}
	
	private boolean isDeclined()
	{
		return approved_at == null && reviewed_at != null ? true : false;
	}

	public String getMaxSpendable() {
		return max_spendable;
	}

	public CustomerDetailRecord getCustomer() {
		return customer;
	}

	public String getApprovedAt() {
		return approved_at;
	}

    public String getShippingMethod()
    {
        return shipping_method;
    }

    public void setShippingMethod(String method)
    {
        shipping_method = method;
    }

    /**
     * Wraps the JSON text from getAsJsonObject so it can be passed where Retrofit expects a
     * TypedInput.
     */
    public TypedInput getAsTypedInput()
    {
        return new TypedJsonString( getAsJsonObject().toString() );
    }

    /**
     * Gson writes every non-transient field, inherited ones included, under its field name, and by
     * default it drops fields that are null.
     */
    public JsonObject getAsJsonObject()
    {
        String str = new Gson().toJson(this);
        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(str).getAsJsonObject();

        // Setting the key explicitly makes shipping_method present whenever shipping options are
        // on, even if null; when they are off, the key appears only if Gson wrote a non-null
        // value.
        if (DefaultBuildRules.getInstance().isShippingOptionsEnabled()) {
            object.addProperty("shipping_method", getShippingMethod());
        }

        return object;
    }
}
