/*
 * Server response whose response field holds one address entry.
 */
package com.fentazo.auctions.svc.node;

public class AddressResponseWrapper extends GenericServerResponse {
    AddressEntry response;
}
