/*
 * Holds the inputs for an auction registration: customer update, shipping and billing addresses,
 * card id, auction id and spending limit. It travels between components as an Android Parcel. The
 * Parcel constructor reads fields in the same order writeToParcel writes them, and nested
 * parcelables are rebuilt with their own class loaders.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class AuctionRegistrationRequest implements Parcelable {
    public UpdateCustomerRequest updateCustomerRequest;
    public AddressEntry shippingAddress;
    public AddressEntry billingAddress;
    public String creditCardId;
    public String auctionId;
    public String spendingLimit;

    public AuctionRegistrationRequest() {};

    /**
     * Must mirror writeToParcel field by field; reordering either side misreads every later value.
     */
    public AuctionRegistrationRequest(Parcel in) {
        updateCustomerRequest = in.readParcelable(UpdateCustomerRequest.class.getClassLoader());
        shippingAddress = in.readParcelable(AddressEntry.class.getClassLoader());
        billingAddress = in.readParcelable(AddressEntry.class.getClassLoader());
        creditCardId = in.readString();
        auctionId = in.readString();
        spendingLimit = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(updateCustomerRequest, flags);
        dest.writeParcelable(shippingAddress, flags);
        dest.writeParcelable(billingAddress, flags);
        dest.writeString(creditCardId);
        dest.writeString(auctionId);
        dest.writeString(spendingLimit);
    }

    /**
     * Android looks up this static creator to rebuild instances from a Parcel and to allocate
     * typed arrays.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AuctionRegistrationRequest> CREATOR = new Parcelable.Creator<AuctionRegistrationRequest>() {
        @Override
        public AuctionRegistrationRequest createFromParcel(Parcel in) {
            return new AuctionRegistrationRequest(in);
        }

        @Override
        public AuctionRegistrationRequest[] newArray(int size) {
            return new AuctionRegistrationRequest[size];
        }
    };
}
