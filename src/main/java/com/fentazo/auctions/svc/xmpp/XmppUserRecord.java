/*
 * Holds one auction participant's profile, filled from UserQueryIQ results, plus a running count
 * of that user's bids and the last bid amount. It implements Parcelable so records can be passed
 * between Android components. writeToParcel and the Parcel constructor must handle the same seven
 * fields in the same order.
 */
package com.fentazo.auctions.svc.xmpp;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fentazo.auctions.svc.xmpp.packet.UserQueryIQ;

public class XmppUserRecord implements Parcelable {
	
	private String mJID;
	private String mQuickUID;
	private String mName;
	private String mSelfUrl;
	private String mThumbnailUrl;
	
	/**
	 * Last amount given to addBid, null until the first bid; the bid count starts at 0.
	 */
	private String mLastBid;
	private int mNumberOfBids;
	
	public XmppUserRecord() {};
	
	/**
	 * Sets only the fields for which the query supplies non-empty values; the others stay null.
	 */
	public XmppUserRecord(UserQueryIQ userQuery) {
		updateFields(userQuery);
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
	 * other shifts every later field.
	 */
	public XmppUserRecord(Parcel in) {
		mJID = in.readString();
		mQuickUID = in.readString();
		mName = in.readString();
		mSelfUrl = in.readString();
		mThumbnailUrl = in.readString();
		
		mLastBid = in.readString();
		mNumberOfBids = in.readInt();
	}
	
	/**
	 * Merges a query result. Non-empty values replace stored ones, while null or empty values keep
	 * the old value, so repeated partial replies build up the record. For example, a later reply
	 * with only a name updates mName and keeps the stored JID. The bid fields are never touched.
	 */
	public void updateFields(UserQueryIQ userQuery) {

        if (!TextUtils.isEmpty(userQuery.getUserJID())) {
            mJID = userQuery.getUserJID();
        }

        if (!TextUtils.isEmpty(userQuery.getUserQuickId())) {
            mQuickUID = userQuery.getUserQuickId();
        }

        if (!TextUtils.isEmpty(userQuery.getName())) {
            mName = userQuery.getName();
        }

        if (!TextUtils.isEmpty(userQuery.getUserProfileUrl())) {
            mSelfUrl = userQuery.getUserProfileUrl();
        }

        if (!TextUtils.isEmpty(userQuery.getThumbnailUrl())) {
            mThumbnailUrl = userQuery.getThumbnailUrl();
        }
	}
	
	/**
	 * The amount replaces the previous last bid and the count rises by one. Amounts are not
	 * compared, so a lower bid still becomes the last bid.
	 */
	public void addBid(String amount) {
		mLastBid = amount;
		mNumberOfBids ++;
	}
		
	public String getJID() { return mJID; }
	public String getQuickID() { return mQuickUID; }
	public String getName() { return mName; }
	public String getProfileUrl() { return mSelfUrl; }
	public String getThumbnailUrl() { return mThumbnailUrl; }
	public String getLastBid() { return mLastBid; }
	public int getNumberOfBids() { return mNumberOfBids; }

	/**
	 * Zero, because the parcel holds only strings and an int and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mJID);
		dest.writeString(mQuickUID);
		dest.writeString(mName);
		dest.writeString(mSelfUrl);
		dest.writeString(mThumbnailUrl);
		
		dest.writeString(mLastBid);
		dest.writeInt(mNumberOfBids);
	}

	/**
	 * Used by the Android framework to rebuild records from a parcel through the Parcel
	 * constructor, and to allocate typed arrays of records.
	 */
	public static final Parcelable.Creator<XmppUserRecord> CREATOR = new Parcelable.Creator<XmppUserRecord>() {
		@Override
		public XmppUserRecord createFromParcel(Parcel in) {
			return new XmppUserRecord(in);
		}

		@Override
		public XmppUserRecord[] newArray(int size) {
			return new XmppUserRecord[size];
		}
	};
}
