/*
 * Request carrying customer profile fields as public strings that callers set directly. It is
 * parcelled as seven strings in declaration order so the Parcel constructor can read them back.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateCustomerRequest implements Parcelable
{
    public UpdateCustomerRequest()
    {

    }

    /**
     * Field order here is the contract with writeToParcel, username_alias first and title last;
     * any field left unset travels as null.
     */
    public UpdateCustomerRequest(Parcel in)
    {
        username_alias = in.readString();
        preferred_payment_method = in.readString();
        phone_number = in.readString();
        company_name = in.readString();
        given_name = in.readString();
        family_name = in.readString();
        title = in.readString();
    }

    /**
     * Unset fields stay null and are written to the parcel as null.
     */
    public String username_alias;
    public String preferred_payment_method;
    public String phone_number;
    public String company_name;
    public String given_name;
    public String family_name;
    public String title;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(username_alias);
        parcel.writeString(preferred_payment_method);
        parcel.writeString(phone_number);
        parcel.writeString(company_name);
        parcel.writeString(given_name);
        parcel.writeString(family_name);
        parcel.writeString(title);
    }

    /**
     * Creates instances from a Parcel through the Parcel constructor, and typed arrays for Parcel
     * array reads.
     */
    public static final Creator<UpdateCustomerRequest> CREATOR =
            new Creator<UpdateCustomerRequest>() {
                @Override
                public UpdateCustomerRequest createFromParcel(Parcel in) {
                    return new UpdateCustomerRequest(in);
                }

                @Override
                public UpdateCustomerRequest[] newArray(int size) {
                    return new UpdateCustomerRequest[size];
                }
            };
}
