package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

/**
 * Built for the SIMPLE-ERROR class and adds no behaviour beyond ServerException.
 */
public class SimpleException extends ServerException {
	private static final long serialVersionUID = 1210047956845152537L;

	/**
	 * Constructs a new item_server simple error
	 * 
	 * @param errorMessage
	 */
	public SimpleException(ErrorMessage errorMessage) {
		super(errorMessage);
	}
	
	/**
	 * Constructs a new item_server simple error
	 * 
	 * @param errorMessage
	 */
	public SimpleException(String errorMessage) {
		super(errorMessage);
	}
}
