package com.fentazo.auctions.svc.node;

/**
 * Body of POST /{version}/me/devices/: the GCM registration id of this installation.
 */
public class DeviceEntry {

    private String registration_id;
    private String device_id;

    public DeviceEntry(String registrationId, String deviceId) {
        this.registration_id = registrationId;
        this.device_id = deviceId;
    }

}
