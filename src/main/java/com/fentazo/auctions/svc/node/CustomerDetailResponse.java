package com.fentazo.auctions.svc.node;

/**
 * Response of GET /{version}/me
 */
public class CustomerDetailResponse extends GenericServerResponse {

    public CustomerDetailRecord response;

}
