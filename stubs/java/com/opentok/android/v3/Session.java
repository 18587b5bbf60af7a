/*
 * Stand-in for OpenTok's native video core (com.opentok.android.v3, opentok-android-sdk-v3, which no registry serves
 * here). The real OpenTok wrapper (com.opentok.android.Session, from opentok-android-sdk 2.15.3) builds its session
 * with these members. The video service and the native media engine can't run here: connect() starts nothing, so the
 * app's video pane waits for a stream that never comes.
 */
package com.opentok.android.v3;

import android.content.Context;

import java.net.URL;
import java.util.List;

/**
 * Each Builder setter drops its argument and build() returns a bare Session, so no listener is
 * ever called and pause, resume and disconnect do nothing, while the real core reports events to
 * its listeners.
 */
public class Session {

    public void connect(String token) throws SessionException {
    }

    public void disconnect() throws SessionException {
    }

    public void pause() throws Publisher.PublisherException, Subscriber.SubscriberException {
    }

    public void resume() throws Publisher.PublisherException, Subscriber.SubscriberException {
    }

    public interface SessionListener {
    }

    public interface ReconnectionListener {
    }

    public interface SignalListener {
    }

    public interface ConnectionListener {
    }

    public interface StreamPropertiesListener {
    }

    public interface ArchiveListener {
    }

    public static class SessionException extends Exception {
        /**
         * Always 0 here, unlike the real exception's error code.
         */
        public int getErrorCode() {
            return 0;
        }
    }

    public static class Builder {

        public Builder(Context context, String apiKey, String sessionId) {
        }

        public Builder setSessionListener(SessionListener listener) {
            return this;
        }

        public Builder setReconnectionListener(ReconnectionListener listener) {
            return this;
        }

        public Builder setConnectionListener(ConnectionListener listener) {
            return this;
        }

        public Builder setSignalListener(SignalListener listener) {
            return this;
        }

        public Builder setStreamListener(StreamPropertiesListener listener) {
            return this;
        }

        public Builder setArchiveListener(ArchiveListener listener) {
            return this;
        }

        public Builder connectionEventsSuppressed(Boolean suppressed) {
            return this;
        }

        public Builder setApiUrl(URL url) {
            return this;
        }

        public Builder setIceRouting(TransportPolicy policy) {
            return this;
        }

        public Builder setCustomIceServers(List<IceServer> servers, IncludeServers include) {
            return this;
        }

        public Builder setIpWhitelist(boolean whitelist) {
            return this;
        }

        public Session build() {
            return new Session();
        }

        public enum TransportPolicy { All, Relay }

        public enum IncludeServers { All, Custom }

        public static class IceServer {
            public IceServer(String url, String user, String credential) {
            }
        }
    }
}
