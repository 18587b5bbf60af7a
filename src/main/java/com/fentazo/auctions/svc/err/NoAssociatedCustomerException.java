/*
 * Protocol error that also carries the contact details sent in its ErrorMessage, copied into
 * fields and read back through getters.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

public class NoAssociatedCustomerException extends ProcotolException {
    
    private String phone_number, email_address, family_name, given_name, facebook_uid;

    public NoAssociatedCustomerException(ErrorMessage e) {
        super(e);
        phone_number = e.phone_number;
        email_address = e.email_address;
        family_name = e.family_name;
        given_name = e.given_name;
        facebook_uid = e.facebook_uid;
    }
    
    /**
     * Leaves every contact field null, so hasAllInformationReady returns false for errors built
     * this way.
     */
    public NoAssociatedCustomerException(String e) {
        super(e);
    }
    
    public String getPhoneNumber() {
        return phone_number;
    }
    
    public String getEmailAddress() {
        return email_address;
    }
    
    /**
     * Maps given_name to first name, and getLastName below maps family_name to last name.
     */
    public String getFirstName() {
        return given_name;
    }
    
    public String getLastName() {
        return family_name;
    }
    
    public String getFacebookUID() {
        return facebook_uid;
    }

    /**
     * True only when the exception came from the ErrorMessage constructor and none of the five
     * copied values was null.
     */
    public boolean hasAllInformationReady() {
        return phone_number != null
                && email_address != null
                && given_name != null
                && family_name != null
                && facebook_uid != null;
    }
}
