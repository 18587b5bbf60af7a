/* Stand-in for OpenTok's native video core (see Session): the publisher's exception its wrapper catches. */
package com.opentok.android.v3;

public class Publisher {

    public static class PublisherException extends Exception {
    }
}
