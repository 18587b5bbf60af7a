/*
 * Carries one AddressEntry in a public final field that the constructor sets once.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AddressEntry;

public class AddAddressSuccessEvent {
    public final AddressEntry addressEntry;

    public AddAddressSuccessEvent(AddressEntry addressEntry) {
        this.addressEntry = addressEntry;
    }
}
