/*
 * A stored payment card carried between Android components as a Parcelable. The constructor and
 * writeToParcel must read and write the same fields in the same order. Identity is the card id
 * alone, and CustomerDetailRecord uses that to find and replace a card in its list.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stored credit card of the user (a Stripe card: /{version}/me/payment-methods).
 */
public class CreditCardEntry implements Parcelable {
    public static final Creator<CreditCardEntry> CREATOR = new Creator<CreditCardEntry>() {
        @Override
        public CreditCardEntry createFromParcel(Parcel in) {
            return new CreditCardEntry(in);
        }

        @Override
        public CreditCardEntry[] newArray(int size) {
            return new CreditCardEntry[size];
        }
    };

    private String id;
    private String brand;
    private String last4;
    private String name;
    private int exp_month;
    private int exp_year;
    private String address_line1;
    private String address_city;
    private String address_state;
    private String address_zip;
    private String address_country;
    private boolean preferred;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding a field means adding it
     * at the same position in both methods.
     */
    public CreditCardEntry(Parcel in) {
        id = in.readString();
        brand = in.readString();
        last4 = in.readString();
        name = in.readString();
        exp_month = in.readInt();
        exp_year = in.readInt();
        address_line1 = in.readString();
        address_city = in.readString();
        address_state = in.readString();
        address_zip = in.readString();
        address_country = in.readString();
        // Parcel has no boolean write here, so preferred travels as one byte: 1 for true, 0 for
        // false.
        preferred = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(brand);
        parcel.writeString(last4);
        parcel.writeString(name);
        parcel.writeInt(exp_month);
        parcel.writeInt(exp_year);
        parcel.writeString(address_line1);
        parcel.writeString(address_city);
        parcel.writeString(address_state);
        parcel.writeString(address_zip);
        parcel.writeString(address_country);
        parcel.writeByte((byte) (preferred ? 1 : 0));
    }

    public String getCreditCardId() {
        return id;
    }

    /**
     * Display text, e.g. "Visa **** 4242"
     */
    public String getCardInfo() {
        // Only brand and last four digits are shown, for example "Visa **** 4242".
        return brand + " **** " + last4;
    }

    public String getBrand() {
        return brand;
    }

    public String getOwnerName() {
        return name;
    }

    public int getExpMonth() {
        return exp_month;
    }

    public int getExpYear() {
        return exp_year;
    }

    public String getAddress() {
        return address_line1;
    }

    public String getAddressCity() {
        return address_city;
    }

    public String getAddressState() {
        return address_state;
    }

    public String getAddressZip() {
        return address_zip;
    }

    public String getAddressCountry() {
        return address_country;
    }

    public boolean isPreferred() {
        return preferred;
    }

    /**
     * Mutable, so a caller can mark another card preferred, which getCreditCard in
     * CustomerDetailRecord then picks.
     */
    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CreditCardEntry) {
            CreditCardEntry that = (CreditCardEntry) o;
            // Cards are equal when their ids match. A card with a null id equals nothing, not even
            // itself.
            return (this.id != null && this.id.equals(that.getCreditCardId()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same id as equals, so equal cards hash alike. A null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }
}
