package com.fentazo.auctions.svc.node;

/**
 * a RegisterCardResponse contains a sole credit card object
 * 
 */
public class RegisterCardResponse extends GenericServerResponse {

	/**
	 * The single card object of the reply, or null if absent.
	 */
	public CreditCardEntry response;

}
