/*
 * Holds one address on top of the ItemEntry fields and moves it between Android components as a
 * Parcelable. The parcel constructor must read fields in the exact order writeToParcel writes
 * them, after the superclass part, so any added field needs a matching line in both places. equals
 * and hashCode use the same nine address fields and leave out active and the timestamps, so two
 * entries that differ only in those count as equal.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressEntry extends ItemEntry implements Parcelable {
    /**
     * Known values for type; setType accepts any string.
     */
    public static final String TYPE_HOME = "home";
    public static final String TYPE_SHIPPING = "shipping";
    public static final Creator<AddressEntry> CREATOR = new Creator<AddressEntry>() {
        @Override
        public AddressEntry createFromParcel(Parcel in) {
            return new AddressEntry(in);
        }

        @Override
        public AddressEntry[] newArray(int size) {
            return new AddressEntry[size];
        }
    };
    private String address_name;
    private String street_address;
    private String address_line2;
    private String locality;
    private String region;
    private String postal_code;
    private String country_code;
    private String country;
    private String type;
    private String created;
    private String last_updated;
    private String created_at;
    private String updated_at;
    private boolean active;

    public AddressEntry() {
        super();
    }

    /**
     * created_at and updated_at are neither written nor read, so they come back null after a
     * parcel round trip. type is read after last_updated because that is where writeToParcel puts
     * it.
     */
    public AddressEntry(Parcel in) {
        super(in);
        address_name = in.readString();
        street_address = in.readString();
        address_line2 = in.readString();
        locality = in.readString();
        region = in.readString();
        postal_code = in.readString();
        country_code = in.readString();
        country = in.readString();
        created = in.readString();
        last_updated = in.readString();
        type = in.readString();
        // A nonzero byte means active; writeToParcel writes 1 or 0.
        active = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(address_name);
        parcel.writeString(street_address);
        parcel.writeString(address_line2);
        parcel.writeString(locality);
        parcel.writeString(region);
        parcel.writeString(postal_code);
        parcel.writeString(country_code);
        parcel.writeString(country);
        parcel.writeString(created);
        parcel.writeString(last_updated);
        parcel.writeString(type);
        parcel.writeByte((byte) (active ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public String getAddressName() {
        return address_name;
    }

    public void setAddressName(String addressName) {
        this.address_name = addressName;
    }

    public String getAddressLine1() {
        return street_address;
    }

    public void setAddressLine1(String addressLine1) {
        this.street_address = addressLine1;
    }

    public String getAddressLine2() {
        return address_line2;
    }

    public void setAddressLine2(String addressLine2) {
        this.address_line2 = addressLine2;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String city) {
        this.locality = city;
    }

    /**
     * State maps onto the region field.
     */
    public String getState() {
        return region;
    }

    public void setState(String state) {
        this.region = state;
    }

    public String getPostalCode() {
        return postal_code;
    }

    public void setPostalCode(String postalCode) {
        this.postal_code = postalCode;
    }

    public String getCountryCode() {
        return country_code;
    }

    public void setCountryCode(String countryCode) {
        this.country_code = countryCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type_) {
        this.type = type_;
    }

    public boolean isActive() {
        return active;
    }

    public String getCountry() {
        // A null country is returned as an empty string, unlike the other getters.
        return country == null ? "" : country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, a subclass instance never equals an AddressEntry.
        if (o == null || getClass() != o.getClass()) return false;

        AddressEntry that = (AddressEntry) o;

        // street_address, locality, country_code, postal_code, region and type are compared with
        // equals directly, so they must be non-null on this object. address_name, address_line2
        // and country may be null and then match only another null.
        return street_address.equals(that.street_address) && !(address_line2 != null ? !address_line2.equals(that.address_line2) : that.address_line2 != null) && !(address_name != null ? !address_name.equals(that.address_name) : that.address_name != null) && locality.equals(that.locality) && country_code.equals(that.country_code) && !(country != null ? !country.equals(that.country) : that.country != null) && postal_code.equals(that.postal_code) && region.equals(that.region) && type.equals(that.type);
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals, multiplying by 31 at each step and using 0 for a
        // null optional field. For example, if address_name is null and street_address hashes to
        // 5, result is 31 * 0 + 5 = 5 after the second step.
        int result = address_name != null ? address_name.hashCode() : 0;
        result = 31 * result + street_address.hashCode();
        result = 31 * result + (address_line2 != null ? address_line2.hashCode() : 0);
        result = 31 * result + locality.hashCode();
        result = 31 * result + region.hashCode();
        result = 31 * result + postal_code.hashCode();
        result = 31 * result + country_code.hashCode();
        result = 31 * result + (country != null ? country.hashCode() : 0);
        result = 31 * result + type.hashCode();
        return result;
    }
}
