package com.fentazo.auctions.svc.node;

/*
 * Real Time (websocket) messages
 */
public class RTMessage {
	
	//
	// All RTMessage types are generic with (at least) String id
	//
	
	public String id;
	
	/**
	 * Every real-time message carries this id. Subclasses add their own payload.
	 */
	public String getId() {
		return this.id;
	}
	
}
