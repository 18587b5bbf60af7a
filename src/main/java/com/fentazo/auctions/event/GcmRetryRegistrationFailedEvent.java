package com.fentazo.auctions.event;

// no attributes needed for this event
public class GcmRetryRegistrationFailedEvent {
    /**
     * Signal only; subscribers act on the event type alone.
     */
    public GcmRetryRegistrationFailedEvent() {
    }
}
