/*
 * A Parcelable bid group of a registration. The server gives its name, quantity and lot_count. The
 * transient lots and confirmed flag are worked out on the client. updateLots picks the
 * registration's bids whose group id equals the name; checkAndSetIfConfirmed and getTotalPrice
 * then derive their values from that list, so updateLots must run first. The parcel form carries
 * the client fields too, so a group passed between screens keeps its bids. GroupEntryComparator
 * orders groups by name, putting unnamed ones first.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An either-or bid group of a registration: of its lots, at most "quantity" are won.
 */
public class GroupEntry implements Group, Parcelable {
    /**
     * Rebuilds through the Parcel constructor, which must read fields in the same order
     * writeToParcel writes them.
     */
    public static final Creator<GroupEntry> CREATOR = new Creator<GroupEntry>() {
        @Override
        public GroupEntry createFromParcel(Parcel in) {
            return new GroupEntry(in);
        }

        @Override
        public GroupEntry[] newArray(int size) {
            return new GroupEntry[size];
        }
    };

    private String name;
    private String quantity;
    /**
     * The server's lot count, which updateLots does not recompute, so it can differ from
     * getLots().size().
     */
    private int lot_count;
    // client side: the registration's bids of this group
    private transient List<BidEntry> lots;
    /**
     * Only set by checkAndSetIfConfirmed or read back from a Parcel; it is false until then.
     */
    private transient boolean confirmed;

    /**
     * Group Name Comparator
     *
     */
    public static class GroupEntryComparator implements Comparator<GroupEntry> {
        @Override
        public int compare(GroupEntry lhs, GroupEntry rhs) {
            // Null and empty names compare equal and sort before any named group; named ones
            // compare case-insensitively, so "", "b", "A" sorts to "", "A", "b".
            if (TextUtils.isEmpty(lhs.getName()) && TextUtils.isEmpty(rhs.getName())) {
                return 0;
            }
            else if (TextUtils.isEmpty(lhs.getName()) && !TextUtils.isEmpty(rhs.getName())) {
                return -1;
            }
            else if (!TextUtils.isEmpty(lhs.getName()) && TextUtils.isEmpty(rhs.getName())) {
                return 1;
            }
            else {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        }
    }

    public GroupEntry(String name, String quantity, int lotCount) {
        this.name = name;
        this.quantity = quantity;
        this.lot_count = lotCount;
    }

    public GroupEntry(Parcel in) {
        name = in.readString();
        quantity = in.readString();
        lot_count = in.readInt();
        // A null list written by writeTypedList comes back as null, and getLots then replaces it
        // with an empty list.
        lots = in.createTypedArrayList(BidEntry.CREATOR);
        confirmed = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(quantity);
        parcel.writeInt(lot_count);
        // Writes the field itself, which may be null if getLots was never called.
        parcel.writeTypedList(lots);
        parcel.writeByte((byte) (confirmed ? 1 : 0));
    }

    public String getName() {
        return name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public int getLotCount() {
        return lot_count;
    }

    public void setLotCount(int lotCount) {
        this.lot_count = lotCount;
    }

    /**
     * Created lazily so callers never get null. The live internal list is returned, so changes to
     * it change this group.
     */
    public List<BidEntry> getLots() {
        if (lots == null) {
            lots = new ArrayList<BidEntry>();
        }
        return lots;
    }

    /**
     * Keeps the bids of the registration that belong to this group.
     */
    public void updateLots(BidEntry[] registrationBids) {
        // Going through getLots guarantees the field is non-null before the loop adds to it
        // directly.
        getLots().clear();
        if (registrationBids != null) {
            for (BidEntry bid : registrationBids) {
                // A bid is kept when its group id equals this group's name; a null name keeps
                // none. With name "G1" and bids in G1, G2, G1, two are kept.
                if (name != null && name.equals(bid.getGroupId())) {
                    lots.add(bid);
                }
            }
        }
    }

    /**
     * The group is confirmed when all its bids are.
     */
    public void checkAndSetIfConfirmed() {
        // An empty group counts as confirmed, because the loop never finds an unconfirmed bid.
        boolean allConfirmed = true;
        for (BidEntry bid : getLots()) {
            if (!bid.isConfirmed()) {
                allConfirmed = false;
                break;
            }
        }
        confirmed = allConfirmed;
    }

    /**
     * Sum of the group's bids.
     */
    public CurrencyValue getTotalPrice() {
        // BigDecimal keeps the sum of the decimal strings exact.
        BigDecimal bidsSum = BigDecimal.ZERO;
        String currency = null;
        for (BidEntry bid : getLots()) {
            if (bid.getAbsenteeBid() != null) {
                // Bids without an absentee amount are skipped; a non-numeric amount throws
                // NumberFormatException. Adding "100" and " 50.5" gives "150.5".
                bidsSum = bidsSum.add(new BigDecimal(bid.getAbsenteeBid().trim()));
            }
            // The currency is taken from the last bid in the list. An empty group gives "0" with a
            // null currency.
            currency = bid.getCurrencyCode();
        }
        return new CurrencyValue(bidsSum.toPlainString(), currency);
    }
}
