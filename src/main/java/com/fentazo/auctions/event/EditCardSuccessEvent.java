/*
 * Carries one CreditCardEntry in a public final field that the constructor sets.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.CreditCardEntry;

public class EditCardSuccessEvent {

    public final CreditCardEntry entry;

    public EditCardSuccessEvent(CreditCardEntry entry) {
        this.entry = entry;
    }
}
