package com.fentazo.auctions.svc.node;

/** 
 * an offer details response contains a sole offer
 *
 */
public class OfferDetailsResponse extends GenericServerResponse {

	/**
	 * The single offer of the reply, or null if absent.
	 */
	public OfferDetailsEntry response;

}
