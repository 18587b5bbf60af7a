package com.fentazo.auctions.svc.node;

/**
 * Carries only the inherited id and has no payload of its own.
 */
public class RTHeartbeat extends RTMessage {
	//
	// Heartbeat message; adds nothing to the base RTMessage type
	//
}
