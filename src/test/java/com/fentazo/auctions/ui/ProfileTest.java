/*
 * Drives a sign-in from the home screen's drawer, then opens the drawer's Login entry again, which
 * for a signed-in user shows the profile, and finally signs out. The test checks the drawer label,
 * the profile's fields and the user record loaded in the background. It then checks that sign-out
 * clears the auth state and the stored profile and returns to a home screen cleared back to the
 * top.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fentazo.auctions.R;
import com.fentazo.auctions.StubServerTest;
import com.fentazo.auctions.UserProfileFragment;
import com.fentazo.auctions.UserStateFragment;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.util.AuthController;

import org.junit.Test;

/**
 * A signed-in user opens the profile from the drawer's Login (which shows the user's name) and signs out.
 */
public class ProfileTest extends StubServerTest {

    private static String drawerLogin(HomeActivity home) {
        // The Login drawer item is a row view whose label is its child lblMenuItem; it shows the
        // user's name when signed in and the login string otherwise.
        return text(home.findViewById(R.id.lblLogin), R.id.lblMenuItem);
    }

    @Test
    public void theProfileShowsTheSignedInUserWhoSignsOutBackToHome() throws Exception {
        AuthActivity signIn = signIn(follow(drawer(startHome(), R.id.lblLogin)), "jane@example.com", "secret123");
        await(LoginSuccessEvent.class);
        // Running pending main-looper work after the success event lets the start of the home
        // screen be recorded before getNextStartedActivity reads it.
        idle();
        HomeActivity home = follow(shadowOf(signIn).getNextStartedActivity());
        assertEquals("Jane Doe", drawerLogin(home));

        AuthActivity auth = follow(drawer(home, R.id.lblLogin));
        assertTrue(auth.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof UserProfileFragment);
        assertEquals("Jane Doe", text(auth, R.id.lblName));
        assertEquals("jane@example.com", text(auth, R.id.lblEmail));
        assertEquals("207-555-0100", text(auth, R.id.lblPhone));
        // The fragment is found by its tag, and its record arrives asynchronously, so getRecord is
        // read only after the wait below.
        UserStateFragment userState = (UserStateFragment) auth.getSupportFragmentManager().findFragmentByTag(UserStateFragment.TAG);
        waitFor(() -> userState.getRecord() != null); // GET /v1/me with the user's token
        assertEquals("jane@example.com", userState.getRecord().getEmail());

        assertTrue(shadowOf(auth).clickMenuItem(R.id.menu_logout));
        Intent next = shadowOf(auth).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The bitwise test checks FLAG_ACTIVITY_CLEAR_TOP among any other flags, so home replaces
        // the activities above it instead of stacking a new copy.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(AuthController.getInstance().isRegistered());
        assertNull(auth.getUserController().getUserProfile());
        home = follow(next);
        // Signed out, the drawer label falls back to the localized login string instead of a name.
        assertEquals(home.getString(R.string.menudrawer_login), drawerLogin(home));
    }
}
