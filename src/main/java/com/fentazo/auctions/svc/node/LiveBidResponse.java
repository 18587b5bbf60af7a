/*
 * Server reply whose payload is a single LiveBidEntry, held in a settable field.
 */
package com.fentazo.auctions.svc.node;

public class LiveBidResponse extends GenericServerResponse {

	private LiveBidEntry response;

	public LiveBidEntry getResponse() {
		return response;
	}

	public void setResponse(LiveBidEntry response) {
		this.response = response;
	}

}
