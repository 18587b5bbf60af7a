/*
 * A realtime user record that extends ItemEntry with a customer id, a role and auction
 * registrations, held both as an array and as a single entry. It travels through Parcels with the
 * parent's fields first and its own fields after them.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class RTUser extends ItemEntry implements Parcelable {
	
	// Parcelable Fields
	private String customer_id;
	private String role;
	private RegistrationEntry[] auction_registrations;
	private RegistrationEntry auction_registration;

	public String getCustomer_id() {
		return this.customer_id;
	}

	public String getRole() {
		return this.role;
	}

	public RegistrationEntry[] getAuctionRegistrations() {
		return this.auction_registrations;
	}

	public RegistrationEntry getAuctionRegistration() {
		return this.auction_registration;
	}

	/**
	 * Reads in exactly the order writeToParcel writes. createTypedArray pairs with
	 * writeTypedArray, so a null array comes back as null.
	 */
	protected RTUser(Parcel in) {
		super(in);
		this.customer_id = in.readString();
		this.role = in.readString();
		this.auction_registrations = in.createTypedArray(RegistrationEntry.CREATOR);
		this.auction_registration = in.readParcelable(RegistrationEntry.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.customer_id);
		dest.writeString(this.role);
		dest.writeTypedArray(this.auction_registrations, flags);
		dest.writeParcelable(this.auction_registration, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<RTUser> CREATOR = new Creator<RTUser>() {
		@Override
		public RTUser createFromParcel(Parcel in) {
			return new RTUser(in);
		}

		@Override
		public RTUser[] newArray(int size) {
			return new RTUser[size];
		}
	};
	
}
