package com.fentazo.auctions.event;

public class LoginSuccessEvent {
    /**
     * A bare signal; the user profile is not carried here.
     */
    public LoginSuccessEvent() {
        // no attributes needed for this event
    }
}
