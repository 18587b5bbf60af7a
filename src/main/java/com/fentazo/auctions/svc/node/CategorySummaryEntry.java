/*
 * Category record that can be passed between Android components as a Parcel, layered on the fields
 * ItemEntry writes. equals and hashCode use created, last_updated, active and name but leave out
 * isChecked, so toggling selection does not change how two entries compare or hash.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

public class CategorySummaryEntry extends ItemEntry implements Parcelable {

    public static final Creator<CategorySummaryEntry> CREATOR = new Creator<CategorySummaryEntry>() {
        public CategorySummaryEntry createFromParcel(Parcel in) {
            return new CategorySummaryEntry(in);
        }

        public CategorySummaryEntry[] newArray(int size) {
            return new CategorySummaryEntry[size];
        }
    };

    private String created;

    private String last_updated;

    private boolean active;

    private String name;

    /**
     * UI selection state; it is parcelled, but it is outside equals and hashCode.
     */
    private boolean isChecked;

    /**
     * Constructor would accept android Parcel object as an argument and
     * initialize the fields with data in Parcel class object.
     *
     * @param in : parcel object
     */
    public CategorySummaryEntry(Parcel in){
        // super must read first because writeToParcel writes ItemEntry's fields first; every read
        // below must keep the write order exactly, or fields shift into the wrong slots.
        super(in);
        created = in.readString();
        last_updated = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false; any non-zero byte reads back as
        // true.
        active = (in.readByte() != 0);
        name = in.readString();
        isChecked = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Delegates to ItemEntry so both classes report the same content flags.
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(created);
        dest.writeString(last_updated);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeString(name);
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CategorySummaryEntry that = (CategorySummaryEntry) o;

        if (active != that.active) return false;
        if (created != null ? !created.equals(that.created) : that.created != null) return false;
        if (last_updated != null ? !last_updated.equals(that.last_updated) : that.last_updated != null)
            return false;
        // name is compared without a null check, so equals and hashCode both need a non-null name.
        if (!name.equals(that.name)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = created != null ? created.hashCode() : 0;
        result = 31 * result + (last_updated != null ? last_updated.hashCode() : 0);
        result = 31 * result + (active ? 1 : 0);
        // Uses the same fields as equals, so entries that are equal always hash alike.
        result = 31 * result + name.hashCode();
        return result;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
