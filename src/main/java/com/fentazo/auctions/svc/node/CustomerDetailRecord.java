/*
 * The user profile, used as a Parcelable that extends ItemEntry. It picks addresses, registrations
 * and a default card out of the server's arrays. Parcel writing and reading start with the
 * ItemEntry fields, then the profile fields in a matching order. The credit-card list can be
 * edited in place through updateCreditCard and removeCreditCard, which match cards by
 * CreditCardEntry's id-based equals.
 */
package com.fentazo.auctions.svc.node;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The user profile, as returned by GET /{version}/me
 */
public class CustomerDetailRecord extends ItemEntry implements Parcelable {
    /**
     * Cache key for this record.
     */
    public static final String CACHE_TAG = "customer_detail_record";

    public static final Creator<CustomerDetailRecord> CREATOR = new Creator<CustomerDetailRecord>() {
        @Override
        public CustomerDetailRecord createFromParcel(Parcel in) {
            return new CustomerDetailRecord(in);
        }

        @Override
        public CustomerDetailRecord[] newArray(int size) {
            return new CustomerDetailRecord[size];
        }
    };

    private String given_name;
    private String family_name;
    private String email_address;
    private String phone_number;
    private String company_name;
    private AddressEntry[] addresses;
    private TenantEntry tenant;
    private RegistrationEntry[] auction_registrations;
    private RegistrationEntry auction_registration;
    private List<CreditCardEntry> credit_cards;

    public CustomerDetailRecord(Parcel in) {
        // The superclass reads row_id and the URLs first, mirroring super.writeToParcel at the
        // start of writeToParcel.
        super(in);
        given_name = in.readString();
        family_name = in.readString();
        email_address = in.readString();
        phone_number = in.readString();
        company_name = in.readString();
        addresses = in.createTypedArray(AddressEntry.CREATOR);
        tenant = in.readParcelable(TenantEntry.class.getClassLoader());
        auction_registrations = in.createTypedArray(RegistrationEntry.CREATOR);
        auction_registration = in.readParcelable(RegistrationEntry.class.getClassLoader());
        // The card list uses the typed ArrayList form, matching writeTypedList below. The arrays
        // use createTypedArray, matching writeTypedArray.
        credit_cards = in.createTypedArrayList(CreditCardEntry.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(given_name);
        parcel.writeString(family_name);
        parcel.writeString(email_address);
        parcel.writeString(phone_number);
        parcel.writeString(company_name);
        parcel.writeTypedArray(addresses, i);
        parcel.writeParcelable(tenant, i);
        parcel.writeTypedArray(auction_registrations, i);
        parcel.writeParcelable(auction_registration, i);
        // Order must match the Parcel constructor field for field.
        parcel.writeTypedList(credit_cards);
    }

    @Override
    public int describeContents() {
        // Delegates to ItemEntry, which returns 0.
        return super.describeContents();
    }

    public String getName() {
        return given_name + " " + family_name;
    }

    public String getGivenName() {
        return given_name;
    }

    public String getFamilyName() {
        return family_name;
    }

    public String getEmail() {
        return email_address;
    }

    public String getPhoneNumber() {
        return phone_number;
    }

    public String getCompanyName() {
        return company_name;
    }

    public AddressEntry getHomeAddress() {
        return getAddress(AddressEntry.TYPE_HOME);
    }

    public AddressEntry getShippingAddress() {
        return getAddress(AddressEntry.TYPE_SHIPPING);
    }

    /**
     * The active address of the given type, else the last one of that type, else null.
     */
    private AddressEntry getAddress(String type) {
        // Each match of the type replaces result until an active one stops the loop. For example,
        // home addresses [A inactive, B active, C inactive] give B, and [A inactive, C inactive]
        // give C.
        AddressEntry result = null;
        if (addresses != null) {
            for (AddressEntry address : addresses) {
                if (type.equals(address.getType())) {
                    result = address;
                    if (address.isActive()) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    public TenantEntry getTenant() {
        return tenant;
    }

    public RegistrationEntry[] getRegistrations() {
        return auction_registrations;
    }

    /**
     * The user's registrations for one auction.
     */
    public RegistrationEntry[] getRegistrations(String auctionId) {
        // A null auctionId, or no registrations, gives an empty array, never null.
        List<RegistrationEntry> result = new ArrayList<RegistrationEntry>();
        if (auction_registrations != null) {
            for (RegistrationEntry registration : auction_registrations) {
                if (auctionId != null && auctionId.equals(registration.getAuctionId())) {
                    result.add(registration);
                }
            }
        }
        return result.toArray(new RegistrationEntry[result.size()]);
    }

    /**
     * The registration to the auction of the live room this user joined.
     */
    public RegistrationEntry getAuctionRegistration() {
        return auction_registration;
    }

    public List<CreditCardEntry> getCreditCards() {
        return credit_cards;
    }

    /**
     * The preferred credit card, else the first one, else null.
     */
    public CreditCardEntry getCreditCard() {
        if (credit_cards == null || credit_cards.isEmpty()) {
            return null;
        }
        // The first preferred card in list order wins. With none preferred, the first card is
        // used.
        for (CreditCardEntry card : credit_cards) {
            if (card.isPreferred()) {
                return card;
            }
        }
        return credit_cards.get(0);
    }

    /**
     * Replaces the card with the same id, or adds it.
     */
    public void updateCreditCard(CreditCardEntry creditCard) {
        if (creditCard == null) {
            return;
        }
        if (credit_cards == null) {
            credit_cards = new ArrayList<CreditCardEntry>();
        }
        // indexOf uses CreditCardEntry.equals, so a card with the same id is replaced in its slot.
        // A card with a null id is never found and is always added.
        int index = credit_cards.indexOf(creditCard);
        if (index >= 0) {
            credit_cards.set(index, creditCard);
        } else {
            credit_cards.add(creditCard);
        }
    }

    public void removeCreditCard(String cardId) {
        if (credit_cards == null || cardId == null) {
            return;
        }
        // Walking backwards keeps the indexes still to visit valid after a removal. Every card
        // with this id is removed, not only the first.
        for (int i = credit_cards.size() - 1; i >= 0; i--) {
            if (cardId.equals(credit_cards.get(i).getCreditCardId())) {
                credit_cards.remove(i);
            }
        }
    }
}
