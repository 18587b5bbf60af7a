package com.fentazo.auctions.svc.node;

/**
 * Response of POST /{version}/me/devices/
 */
public class GcmDeviceRegistrationResponse extends GenericServerResponse {

}
