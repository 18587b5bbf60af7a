/*
 * Holds a registration's either-or groups and is both Parcelable and a request body. The groups
 * array is parcelled as a typed array, and getGroup finds a group by its name.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The either_or node of a registration, also the body of POST .../bids/either-or
 */
public class EitherOrEntry implements EitherOr, Parcelable {
    public static final Creator<EitherOrEntry> CREATOR = new Creator<EitherOrEntry>() {
        @Override
        public EitherOrEntry createFromParcel(Parcel in) {
            return new EitherOrEntry(in);
        }

        @Override
        public EitherOrEntry[] newArray(int size) {
            return new EitherOrEntry[size];
        }
    };

    private GroupEntry[] groups;

    public EitherOrEntry(GroupEntry[] groups) {
        this.groups = groups;
    }

    /**
     * Reads with createTypedArray, which matches writeTypedArray below. A null array written there
     * comes back as null.
     */
    public EitherOrEntry(Parcel in) {
        groups = in.createTypedArray(GroupEntry.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedArray(groups, i);
    }

    public GroupEntry[] getGroups() {
        return groups;
    }

    /**
     * @return the group with this name, or null
     */
    public GroupEntry getGroup(String groupId) {
        // The groupId parameter is compared with each group's getName(). A null id, a null array
        // or no match all give null, and the first match wins.
        if (groups != null && groupId != null) {
            for (GroupEntry group : groups) {
                if (groupId.equals(group.getName())) {
                    return group;
                }
            }
        }
        return null;
    }
}
