/*
 * Request holding a card id and spending limit for bid registration, parcelled as two strings that
 * the Parcel constructor reads back in write order.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisterToBidRequest implements Parcelable
{
	public RegisterToBidRequest()
	{
		
	}

	public RegisterToBidRequest(Parcel in)
	{
		card_id = in.readString();
		max_spendable = in.readString();
	}
	public String card_id;
	/**
	 * Default used when no limit is set; the Parcel constructor overwrites it with whatever string
	 * was written.
	 */
	public String max_spendable = "10000000";

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		parcel.writeString(card_id);
		parcel.writeString(max_spendable);
	}

	public static final Creator<RegisterToBidRequest> CREATOR = new Creator<RegisterToBidRequest>()
	{
		@Override
		public RegisterToBidRequest createFromParcel(Parcel in)
		{
			return new RegisterToBidRequest(in);
		}

		@Override
		public RegisterToBidRequest[] newArray(int size)
		{
			return new RegisterToBidRequest[size];
		}
	};
}
