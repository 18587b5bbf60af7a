/*
 * Pairs a service name with a token id, parcelled as two strings in a fixed order.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class TokenizedCreditCard implements Parcelable
{
	private String service;
	private String token_id;
	
    public TokenizedCreditCard(String service, String token_id) 
    {
		this.service = service;
		this.token_id = token_id;
	}

	/**
	 * Reads service before token_id to mirror writeToParcel; swapping either side would exchange
	 * the two values.
	 */
	public TokenizedCreditCard(Parcel in) 
	{
		service = in.readString();
		token_id = in.readString();
	}

	@Override
    public void writeToParcel(Parcel parcel, int flags) 
	{
		parcel.writeString(service);
		parcel.writeString(token_id);
    }

   @Override
    public int describeContents() 
    {
        return 0;
    }

    /**
     * Lets Android rebuild cards, and arrays of them, from a Parcel through the Parcel
     * constructor.
     */
    public static final Creator<TokenizedCreditCard> CREATOR = new Creator<TokenizedCreditCard>()
    {
        @Override
        public TokenizedCreditCard createFromParcel(Parcel parcel)
        {
            return new TokenizedCreditCard(parcel);
        }

        @Override
        public TokenizedCreditCard[] newArray(int i)
        {
            return new TokenizedCreditCard[i];
        }
    };
}
