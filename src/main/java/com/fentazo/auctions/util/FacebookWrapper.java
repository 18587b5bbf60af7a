/*
 * Wraps the Facebook SDK's static active Session: it starts read and publish logins, checks
 * whether a session is open, asks for more permissions, logs out and shows feed dialogs. Every
 * method reads or replaces the one session held by Session.getActiveSession, so these calls and
 * SDK calls elsewhere share that state. Login steps are asynchronous: they return at once, report
 * progress to the supplied Session.StatusCallback, and are skipped while the session is in OPENING
 * state. Read logins ask for the read permission list and publish logins for the write list.
 */
package com.fentazo.auctions.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * This is a wrapper for Facebook Utilities.
 *
 */
public class FacebookWrapper {

    public static final String TAG = "FacebookWrapper";

    private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * FACEBOOK PERMISSIONS LIST
     */
    private static final String FACEBOOK_READ_PERMISSIONS[] = new String[]{
        "email",
    };

    /**
     * Publishing asks for every entry here, and authorizeForPublishing checks the session's
     * granted permissions against the whole list.
     */
    private static final String FACEBOOK_WRITE_PERMISSIONS[] = new String[]{
        "publish_stream",
        "publish_actions"
    };

    /**
     * Initialize the Facebook framework
     * @param activity Parent activity
     * @param statusCallback Handler of the call
     * @return facebook UiLifecycleHelper object
     */
    public static UiLifecycleHelper init(final Activity activity, final Session.StatusCallback statusCallback) {

        // Settings.setShouldAutoPublishInstall(true) is gone from the Facebook SDK 3.x in use (no install auto-publish)

        UiLifecycleHelper lifecycleHelper = new UiLifecycleHelper(activity, statusCallback);

        return lifecycleHelper;
    }

    /**
     * Same check as isSessionValid, but as an instance method: true only when an active session
     * exists and is opened.
     */
    public boolean isFacebookTokenValid() {

        Session session = getActiveSession();
        if (session != null && session.isOpened()) {
            return true;
        }

        return false;
    }

    /**
     * Returns a read-only view, so adding to or removing from it throws
     * UnsupportedOperationException.
     */
    public static List<String> getReadPermissionsList () {
        return Collections.unmodifiableList(Arrays.asList(FACEBOOK_READ_PERMISSIONS));
    }

    public static List<String> getWritePermissionsList () {
        return Collections.unmodifiableList(Arrays.asList(FACEBOOK_WRITE_PERMISSIONS));
    }

    /**
     * True when every element of subset is in superset, so an empty subset gives true; order and
     * duplicates do not matter.
     */
    private static boolean isSubsetOf(List<String> subset, List<String> superset) {
        for (String current : subset) {
            if (!superset.contains(current)) {
                return false;
            }
        }
        return true;
    }

    public static void authorize(final Activity activity, final Session.StatusCallback statusCallback) {
        Session session = getActiveSession();
        if (session != null && SessionState.OPENING.equals(session.getState())) {
            Log.i(TAG, "ignoring authorize request... one is already in progress.");
        } else {
            // A missing, opened or closed session is closed if present and replaced by a new
            // session built with the login app id, which becomes the active session before the
            // read request is sent.
            if (session == null || session.isOpened() || session.isClosed()) {

                Log.i(TAG, "Closing existing invalid session");
                if (session != null) {
                    session.close();
                }

                Log.i(TAG, "Creating an opening a new session");
                session = new Session.Builder(activity).setApplicationId("YOUR_FACEBOOK_LOGIN_APP_ID").build();
                Session.setActiveSession(session);

                Session.OpenRequest openRequest = new Session.OpenRequest(activity);

                openRequest.setCallback(statusCallback);
                openRequest.setPermissions(getReadPermissionsList());
                session.openForRead(openRequest);
            } else {
                // The remaining case is a session that exists but was never opened, so it is
                // opened for read as it is.
                Log.i(TAG, "Making a new Facebook Login Request...");

                Session.OpenRequest openRequest = new Session.OpenRequest(activity);

                openRequest.setCallback(statusCallback);
                openRequest.setPermissions(getReadPermissionsList());
                session.openForRead(openRequest);
            }
        }
    }

    /**
     * Returns true only when the active session is already opened and holds all write permissions.
     * Otherwise it may start an open or a new-permissions request and returns false, and the
     * outcome arrives later at statusCallback. With no active session, one is built without an
     * explicit app id and made active first.
     */
    public static boolean authorizeForPublishing(final Activity activity, final Session.StatusCallback statusCallback) {

        boolean haveSufficientPermissions = false;

        Session session = getActiveSession();
        if (session == null) {
            session = new Session.Builder(activity).build();
            Session.setActiveSession(session);
        }
        if (SessionState.OPENING.equals(session.getState())) {
            Log.i(TAG, "ignoring authorize request... one is already in progress.");
        } else {
            // A session not yet opened is opened directly for publishing with the write list.
            if (!session.isOpened()) {
                Log.i(TAG, "creating new facebook session open request");
                Session.OpenRequest openRequest = new Session.OpenRequest(activity);

                openRequest.setCallback(statusCallback);
                openRequest.setPermissions(getWritePermissionsList());
                session.openForPublish(openRequest);
            } else if (!isSubsetOf(getWritePermissionsList(), session.getPermissions())) {
                Log.i(TAG, "issuing re-auth request for publish permissions...");

                // An opened session that lacks any write permission asks for the whole write list
                // again through a new-permissions request.
                Session.NewPermissionsRequest reAuthRequest = new Session.NewPermissionsRequest(activity, getWritePermissionsList());
                reAuthRequest.setCallback(statusCallback);
                session.requestNewPublishPermissions(reAuthRequest);
            } else {
                Log.i(TAG, "sufficient permissions already available!");

                haveSufficientPermissions = true;
            }
        }

        return haveSufficientPermissions;
    }

    /**
     * Get the facebook active session
     * @return a facebook Session object
     */
    public static Session getActiveSession() {
        return Session.getActiveSession();
    }

    /**
     * Check the facebook session
     * @return true if the session is open and connected
     */
    public static boolean isSessionValid() {
        final Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            return true;
        }
        return false;
    }

    /**
     * Request the read permissions again for the given facebook session
     * @param activity the parent activity
     */
    public static void reAuthLoginRequest(final Activity activity, final Session facebookSession) {

        // facebookSession must not be null, because getState is called on it first.
        if (SessionState.OPENING.equals(facebookSession.getState())) {
            Log.i(TAG, "reAuth request already in progress.");
            return;
        }


        Session.NewPermissionsRequest reAuthRequest = new Session.NewPermissionsRequest(activity, getReadPermissionsList());
        facebookSession.requestNewReadPermissions(reAuthRequest);
    }

    /**
     * Closes the active session and clears its cached token, so the next login starts over; does
     * nothing when there is no active session.
     */
    public static void logout() {

        Session activeSession = getActiveSession();

        if (activeSession != null) {
            activeSession.closeAndClearTokenInformation();
        }
    }

    public static WebDialog postToWall(final Context context, final Session facebookSession, final String toUserId, final String name, final String caption, final String description, final String linkToSong) {

        // Builds a feed dialog addressed to toUserId and shows it at once, returning it so the
        // caller can keep or dismiss it; unlike postToMyFeed, no completion listener is set.
        final WebDialog wall = new WebDialog.FeedDialogBuilder(context, facebookSession).setTo(toUserId)
                                                                                        .setName(name)
                                                                                        .setCaption(caption)
                                                                                        .setDescription(description)
                                                                                        .setLink(linkToSong)
                                                                                        .build();
        wall.show();

        return wall;
    }

    /**
     * Shows a feed dialog with only the share link and no recipient set, and reports completion to
     * listener.
     */
    public static WebDialog postToMyFeed(final Context context, final Session facebookSession, final WebDialog.OnCompleteListener listener, final String shareUrl) {

        final WebDialog wall = new WebDialog.FeedDialogBuilder(context, facebookSession).setOnCompleteListener(listener)
                                                                                        .setLink(shareUrl)
                                                                                        .build();
        wall.show();

        return wall;
    }

}
