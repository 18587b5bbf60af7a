/*
 * Consignment data (a description, image strings, width, height and depth strings, a combined
 * dimensions string and a phone number) that can be passed between Android components as a Parcel.
 * The numeric setters turn a Float into a two-decimal string, or clear the field on null, so the
 * getters return exactly the stored strings. The inches flag is transient, so Java and Gson
 * serialization skip it, yet it is still written to the Parcel.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class ConsignmentRecord implements Parcelable {

    private String description;
    private String[] images;
    private String cf_dimension_width;
    private String cf_dimension_height;
    private String cf_dimension_depth;
    private String cf_dimensions;
    private String phone_number;

    /**
     * Only records the unit; no setter converts a stored dimension when it changes.
     */
    private transient boolean isUsingInches;

    public ConsignmentRecord() {
    }

    /**
     * Reads must match writeToParcel field for field; the flag comes last as a byte where 1 means
     * true.
     */
    public ConsignmentRecord(Parcel in) {
        description = in.readString();
        // Yields null when a null array was written, so a missing image list survives the round
        // trip.
        images = in.createStringArray();
        cf_dimension_width = in.readString();
        cf_dimension_height = in.readString();
        cf_dimension_depth = in.readString();
        cf_dimensions = in.readString();
        phone_number = in.readString();
        isUsingInches = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(description);
        parcel.writeStringArray(images);
        parcel.writeString(cf_dimension_width);
        parcel.writeString(cf_dimension_height);
        parcel.writeString(cf_dimension_depth);
        parcel.writeString(cf_dimensions);
        parcel.writeString(phone_number);
        parcel.writeByte((byte) (isUsingInches ? 1 : 0));
    }

    public static final Creator<ConsignmentRecord> CREATOR = new Creator<ConsignmentRecord>() {
        public ConsignmentRecord createFromParcel(Parcel in) {
            return new ConsignmentRecord(in);
        }

        public ConsignmentRecord[] newArray(int size) {
            return new ConsignmentRecord[size];
        }
    };

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String[] getImages() {
        return images;
    }

    public void setImages(String[] imageData) {
        this.images = imageData;
    }

    public void setDimensionWidth(Float width) {
        if(width != null) {
            // String.format uses the default locale, so 12.5f becomes "12.50", or "12,50" where a
            // comma is the decimal mark.
            this.cf_dimension_width = String.format("%.2f", width);
        } else {
            // null clears any earlier width instead of keeping it.
            this.cf_dimension_width = null;
        }
    }

    public String getDimensionWidth() {
        return cf_dimension_width;
    }

    public void setDimensionHeight(Float height) {
        // Same two-decimal, locale-dependent rule as width.
        if(height != null) {
            this.cf_dimension_height = String.format("%.2f", height);
        } else {
            this.cf_dimension_height = null;
        }
    }

    public String getDimensionHeight() {
        return cf_dimension_height;
    }

    public void setDimensionDepth(Float depth) {
        // Same two-decimal, locale-dependent rule as width.
        if(depth != null) {
            this.cf_dimension_depth = String.format("%.2f", depth);
        } else {
            this.cf_dimension_depth = null;
        }
    }

    public String getDimensionDepth() {
        return cf_dimension_depth;
    }

    public void setDimensions(String dimensions) {
        // Stored as given, with no formatting, and separate from the three single dimensions.
        this.cf_dimensions = dimensions;

    }

    public String getDimensions () {
        return cf_dimensions;
    }

    public String getPhoneNumber() {
        return phone_number;
    }

    public void setPhoneNumber(String number) {
        this.phone_number = number;
    }

    /**
     * Gets the value of the isUsingInches flag
     * @return
     */
    public boolean isUsingInches() {
        return isUsingInches;
    }

    /**
     * Sets the value of the isUsingInches flag
     * @param usingInches
     */
    public void setUsingInches(boolean usingInches) {
        // Changes only the flag; the stored width, height and depth strings stay as they are.
        this.isUsingInches = usingInches;
    }


}
