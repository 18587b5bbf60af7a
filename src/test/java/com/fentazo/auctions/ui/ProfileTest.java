package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.StubServerTest;
import com.fentazo.auctions.UserProfileFragment;
import com.fentazo.auctions.UserStateFragment;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.util.AuthController;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Job 16: a signed-in user opens the profile from the drawer's Login (which shows the user's name) and signs out.
 */
public class ProfileTest extends StubServerTest {

    private static String drawerLogin(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.lblLogin).findViewById(R.id.lblMenuItem)).getText().toString();
    }

    private static String text(AuthActivity auth, int id) {
        return ((TextView) auth.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileShowsTheSignedInUserWhoSignsOutBackToHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AuthActivity signIn = SignInTest.signIn(SignInTest.tapDrawerItem(home, R.id.lblLogin), "jane@example.com", "secret123");
        await(LoginSuccessEvent.class);
        idle();
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(signIn).getNextStartedActivity()).setup().get();
        assertEquals("Jane Doe", drawerLogin(home));

        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, SignInTest.tapDrawerItem(home, R.id.lblLogin)).setup().get();
        assertTrue(auth.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof UserProfileFragment);
        assertEquals("Jane Doe", text(auth, R.id.lblName));
        assertEquals("jane@example.com", text(auth, R.id.lblEmail));
        assertEquals("207-555-0100", text(auth, R.id.lblPhone));
        UserStateFragment userState = (UserStateFragment) auth.getSupportFragmentManager().findFragmentByTag(UserStateFragment.TAG);
        FacebookSignInTest.until(() -> userState.getRecord() != null); // GET /v1/me with the user's token
        assertEquals("jane@example.com", userState.getRecord().getEmail());

        assertTrue(shadowOf(auth).clickMenuItem(R.id.menu_logout));
        Intent next = shadowOf(auth).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(AuthController.getInstance().isRegistered());
        assertNull(auth.getUserController().getUserProfile());
        home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals(home.getString(R.string.menudrawer_login), drawerLogin(home));
    }
}
