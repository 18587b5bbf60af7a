package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ErrorMessage;

/**
 * Subclass of ProcotolException, so handlers catching that type also receive session errors.
 */
public class SessionException extends ProcotolException {

    private static final long serialVersionUID = -5206873268314679738L;

    /**
	 * Constructs a new item_server session exception
	 * 
	 * @param errorMessage
	 */
	public SessionException(ErrorMessage errorMessage) {
		super(errorMessage);
	}

	/**
	 * Constructs a new item_server session exception
	 * 
	 * @param errorMessage
	 */
	public SessionException(String errorMessage) {
		super(errorMessage);
	}
}
