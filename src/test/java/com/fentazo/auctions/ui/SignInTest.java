/*
 * Signs in with email and password three ways. From the drawer, the flow ends on the home screen.
 * From the prompt shown when a signed-in-only drawer entry is tapped, the sign-in screen returns
 * RESULT_OK so the asking screen goes on to its target. With a wrong password or an empty field,
 * the screen stays open and signed out behind the same error alert.
 */
package com.fentazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.fentazo.auctions.R;
import com.fentazo.auctions.StubServerTest;
import com.fentazo.auctions.event.LoginErrorEvent;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.util.AuthController;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Sign in with email and password, from the drawer's Login or from a sign-in-required prompt.
 */
public class SignInTest extends StubServerTest {

    @Test
    public void signingInFromTheDrawerOpensHomeSignedIn() {
        AuthActivity auth = signIn(follow(drawer(startHome(), R.id.lblLogin)), "jane@example.com", "secret123");

        await(LoginSuccessEvent.class);
        idle();
        assertTrue(auth.isFinishing());
        // A drawer sign-in finishes the sign-in screen and starts home, rather than returning a
        // result.
        assertEquals(HomeActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AuthController.getInstance().isRegularUser());
        assertEquals("jane@example.com", auth.getUserProfile().getEmail());
    }

    @Test
    public void signingInFromAPromptReturnsToTheScreenThatAsked() {
        HomeActivity home = startHome();
        // Signed out, the Watched lots entry starts nothing and shows a sign-in prompt instead;
        // its positive button starts the sign-in screen.
        assertEquals(null, drawer(home, R.id.lblWatchedLots));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent authIntent = shadowOf(home).getNextStartedActivity();

        AuthActivity auth = signIn(follow(authIntent), "jane@example.com", "secret123");
        await(LoginSuccessEvent.class);
        idle();
        assertTrue(auth.isFinishing());
        // Because it was started for a result, the sign-in screen sets RESULT_OK before finishing
        // instead of opening home.
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());

        // The result is delivered to home with the same request intent, so home's result handling
        // runs as it would after sign-in.
        shadowOf(home).receiveResult(authIntent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        // Advancing the main looper clock by 500 ms runs tasks posted with a delay up to then,
        // before the next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(WatchedLotsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldShowsTheSignInError() {
        // One intent is followed on each pass, giving a fresh sign-in screen per attempt.
        Intent authIntent = drawer(startHome(), R.id.lblLogin);
        // The attempts are a wrong password, an empty password and an empty email.
        String[][] attempts = {{"jane@example.com", "wrong"}, {"jane@example.com", ""}, {"", "secret123"}};
        for (int i = 0; i < attempts.length; i++) {
            AuthActivity auth = signIn(follow(authIntent), attempts[i][0], attempts[i][1]);
            // i equals the number of LoginErrorEvents raised by earlier passes, so each pass waits
            // for its own error.
            await(LoginErrorEvent.class, i);
            idle();
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // A server refusal and an empty field show the same message.
            assertEquals(auth.getString(R.string.error_exception_userauth), shadowOf(dialog).getMessage().toString());
            assertFalse(auth.isFinishing());
            assertFalse(AuthController.getInstance().isRegistered());
        }
    }
}
