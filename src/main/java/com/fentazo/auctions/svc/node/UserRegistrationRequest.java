/*
 * Holds a user's registration details: login, contact details, shipping and billing addresses, a
 * Stripe Card and a tokenized card. Fields are public and set directly. The object crosses Android
 * component boundaries as a Parcel, writing the nested addresses and tokenized card before the
 * strings, in the order the Parcel constructor reads them.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import com.stripe.android.model.Card;

public class UserRegistrationRequest implements Parcelable
{
	public UserRegistrationRequest() {
		
	}

    /**
     * Nested Parcelables; a null address is written as null and read back as null.
     */
    public AddressEntry shipping_address;
    public AddressEntry billing_address;
    public Card card;
    public TokenizedCreditCard credit_card;
	public String password;
	public String email_address;
	public String username_alias;
	public String preferred_payment_method;

    public String phone_number;
    public String company_name;
    public String given_name;
    public String family_name;

    /**
     * Both addresses use AddressEntry's loader and are told apart only by position, shipping first
     * and billing second.
     */
    public UserRegistrationRequest(Parcel in)
    {
        shipping_address = in.readParcelable(AddressEntry.class.getClassLoader());
        billing_address = in.readParcelable(AddressEntry.class.getClassLoader());
        credit_card = in.readParcelable(TokenizedCreditCard.class.getClassLoader());
        password = in.readString();
        email_address = in.readString();
        username_alias = in.readString();
        preferred_payment_method = in.readString();
        phone_number = in.readString();
        company_name = in.readString();
        given_name = in.readString();
        family_name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(shipping_address, i);
        parcel.writeParcelable(billing_address, i);
        parcel.writeParcelable(credit_card, i);
        // After the three nested objects come eight strings, password first and family_name last,
        // and the constructor reads them in the same sequence.
        parcel.writeString(password);
        parcel.writeString(email_address);
        parcel.writeString(username_alias);
        parcel.writeString(preferred_payment_method);
        parcel.writeString(phone_number);
        parcel.writeString(company_name);
        parcel.writeString(given_name);
        parcel.writeString(family_name);
    }

    public static final Creator<UserRegistrationRequest> CREATOR =
            new Creator<UserRegistrationRequest>() {
                @Override
                public UserRegistrationRequest createFromParcel(Parcel in)
                {
                    return new UserRegistrationRequest(in);
                }

                @Override
                public UserRegistrationRequest[] newArray(int size) {
                    return new UserRegistrationRequest[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }
}
