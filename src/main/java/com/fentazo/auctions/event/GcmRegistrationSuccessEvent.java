/*
 * Holds one registration id string that the constructor sets and setRegistrationId can replace.
 * The value is stored without checks.
 */
package com.fentazo.auctions.event;

public class GcmRegistrationSuccessEvent {

    private String mRegistrationId;

    public GcmRegistrationSuccessEvent(String registrationId) {
        mRegistrationId = registrationId;
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.mRegistrationId = registrationId;
    }
}
