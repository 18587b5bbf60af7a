package com.fentazo.auctions.svc.node;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class PushNotification implements Parcelable {
	public static String ARG_NOTIFICATION = "extra_notification";

	//string identifying the type of notification
	protected String event_type;
	//row id of the affected resource
	protected String affected_row_id;

	protected String title; //brief title for the notification
	protected String message; //full message of the notification

	//String constants for each notification type the service can receive
	public static String MSG_NEW_UPCOMING_EVENT = "new_upcoming_event";
	//a bookmarked auction item is about to begin
	public static String MSG_WATCHED_ITEM_UPCOMING = "watched_item_upcoming";
	//Your auction is about to begin
	public static String MSG_AUCTION_BEGINS = "auction_begins";
	//Approved for auction
	public static String MSG_AUCTION_REG_APPROVED = "auction_reg_approved";
	//You own a lot
	public static String MSG_AUCTION_LOT_WON = "auction_lot_won";
	//You lost a lot
	public static String MSG_AUCTION_LOT_LOST = "auction_lot_lost";
	//Absentee bid entry or increment
	public static String MSG_AUCTION_LOT_ABSENTEE_BID = "auction_lot_absentee_bid";
	//Watched lot starting soon
	public static String MSG_WATCHED_LOT_ON_SALE_SOON = "watched_lot_on_sale_soon";
	//Outbid notification for timed auctions
	public static String MSG_OUTBID_NOTIFICATION = "timed_auction_outbid";

	// BEGIN: Parcelable Interface

	public PushNotification(Bundle args) {
		// A key missing from the Bundle leaves the matching field null.
		this.event_type = args.getString("event_type");
		this.affected_row_id = args.getString("affected_row_id");
		this.title = args.getString("title");
		this.message = args.getString("message");
	}

	public PushNotification(Parcel in) {
		// The read order matches writeToParcel: event type, row id, title, then message.
		this.event_type = in.readString();
		this.affected_row_id = in.readString();
		this.title = in.readString();
		this.message = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.event_type);
		parcel.writeString(this.affected_row_id);
		parcel.writeString(this.title);
		parcel.writeString(this.message);
	}

	public static final Parcelable.Creator<PushNotification> CREATOR = new Creator<PushNotification>() {
		public PushNotification createFromParcel(Parcel in) {
			return new PushNotification(in);
		}

		public PushNotification[] newArray(int size) {
			return new PushNotification[size];
		}
	};

	// END: Parcelable Interface	

	public String getEventType() {
		return event_type;
	}

	public String getAffectedRowId() {
		return affected_row_id;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public boolean isBroadcastMessage() {
		// True for any non-blank event type such as "auction_begins". Null, "" and "  " give
		// false.
		return (event_type != null) && !event_type.trim().isEmpty();
	}
}
