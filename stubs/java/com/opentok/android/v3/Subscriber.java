/* Stand-in for OpenTok's native video core (see Session): the subscriber's exception its wrapper catches. */
package com.opentok.android.v3;

public class Subscriber {

    public static class SubscriberException extends Exception {
    }
}
