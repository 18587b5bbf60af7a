/*
 * Wraps one GcmDeviceRegistrationResponse that the constructor sets and the setter can replace.
 * There are no checks, so a null response is stored and returned as given.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.GcmDeviceRegistrationResponse;

public class GcmDeviceRegistrationSuccessEvent {

    private GcmDeviceRegistrationResponse mGcmPostRegistrationIdResponse;

    public GcmDeviceRegistrationSuccessEvent(GcmDeviceRegistrationResponse gcmPostRegistrationIdResponse) {
        mGcmPostRegistrationIdResponse = gcmPostRegistrationIdResponse;
    }

    public GcmDeviceRegistrationResponse getGcmPostRegistrationIdResponse() {
        return mGcmPostRegistrationIdResponse;
    }

    /**
     * Overwrites the stored response, so any handler that reads it later sees the new value.
     */
    public void setGcmPostRegistrationIdResponse(GcmDeviceRegistrationResponse gcmPostRegistrationIdResponse) {
        this.mGcmPostRegistrationIdResponse = gcmPostRegistrationIdResponse;
    }
}
