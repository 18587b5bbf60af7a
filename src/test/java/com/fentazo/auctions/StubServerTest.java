package com.fentazo.auctions;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.LoginActivity;
import com.fentazo.auctions.event.LoginSuccessEvent;
import com.fentazo.auctions.stubserver.AuctionServer;
import com.fentazo.auctions.ui.AuthActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Runs the app under Robolectric against the auction house stand-in, started on this machine and set as the
 * app's REST server before the app starts. Records what the app posts on its EventBus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {

    protected static AuctionServer server;

    protected final List<Object> events = new ArrayList<Object>();

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

    /** The screen started last. */
    protected ActivityController<? extends Activity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AuctionServer.start();
        System.setProperty("fentazo.server.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // The server field is static. A test that stops it calls startServer again, which starts a
        // new one and resets the property.
        server.stop();
    }

    @Before
    public void recordEvents() throws Exception {
        Crouton.cancelAllCroutons(); // its queue outlives the activities of the tests before
        // an event the main looper held when a test before ended went with that looper, and the bus's main-thread
        // poster would wait for it and hold back every event after: a message of its own sets it going again
        Field mainThreadPoster = EventBus.class.getDeclaredField("mainThreadPoster");
        // Reads a private field of the bus by name; a bus without that field fails here with
        // NoSuchFieldException.
        mainThreadPoster.setAccessible(true);
        Handler poster = (Handler) mainThreadPoster.get(EventBus.getDefault());
        poster.sendMessage(poster.obtainMessage());
        // The looper runs before registering, so events that message sets going are not recorded
        // for this test.
        idle();
        EventBus.getDefault().register(this);
    }

    @After
    public void stopRecording() {
        // Every screen started through follow, not just the last.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop(); // they leave the event bus
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Takes every event type posted on the default bus. The list is synchronized because events
     * may arrive on background threads.
     */
    public void onEvent(Object event) {
        synchronized (events) {
            events.add(event);
        }
    }

    /** Runs the main looper until an event of this type has been posted. */
    protected <T> T await(Class<T> type) {
        return await(type, 0);
    }

    /** Waits for the (skip + 1)-th event of this type. */
    protected <T> T await(Class<T> type, int skip) {
        T event = waitFor(() -> {
            synchronized (events) {
                int seen = 0;
                for (Object e : events) {
                    // Only events of the type are counted: skip 0 returns the first, skip 3 the
                    // fourth.
                    if (type.isInstance(e) && seen++ == skip) {
                        return type.cast(e);
                    }
                }
            }
            return null;
        });
        synchronized (events) { // the message lists them while jobs may still post
            assertNotNull("no " + type.getSimpleName() + " in " + events, event);
        }
        return event;
    }

    /** Runs the main looper until the value is there (neither null nor false), ten seconds at most; the last value. */
    protected static <T> T waitFor(Supplier<T> value) {
        // The deadline is ten seconds. The 20 ms sleep between rounds lets background threads get
        // on.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            T last = value.get();
            // && binds tighter than ||: it returns on a value that is neither null nor false, or
            // on timeout. On timeout the last value is returned, so callers must assert on it.
            if (last != null && !Boolean.FALSE.equals(last) || System.currentTimeMillis() > end) {
                return last;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's start: the screen the launcher starts. */
    protected <T extends Activity> T startHome() {
        Application app = RuntimeEnvironment.getApplication();
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the screen of a started intent as Android would; it stops at the end of the test. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Intent intent) {
        try {
            // The intent must name its component. setup() takes the activity through create, start
            // and resume.
            controller = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        // Kept so stopRecording pauses and stops it.
        screens.add(controller);
        return (T) controller.get();
    }

    /** Taps a drawer item (the item takes the tap itself, MenuItemView) and returns the intent it started. */
    protected static Intent drawer(Activity screen, int itemId) {
        screen.findViewById(itemId).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Advances the main looper clock 500 ms so work the tap posted with a delay runs before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Null when the tap started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Signs in on the sign-in screen with this email and password. */
    protected static <T extends Activity> T signIn(T auth, String email, String password) {
        type(auth, R.id.txtEmail, email);
        type(auth, R.id.txtPassword, password);
        tap(auth, R.id.btnLogin);
        return auth;
    }

    /** Signs in through the drawer's Login on a new Home screen, once it has succeeded; that Home screen. */
    protected <T extends Activity> T signInFromHome(String email, String password) {
        T home = startHome();
        signIn(follow(drawer(home, R.id.lblLogin)), email, password);
        // The Home screen is returned only after LoginSuccessEvent is posted.
        await(LoginSuccessEvent.class);
        idle();
        return home;
    }

    /**
     * Signs in with Facebook (the Facebook SDK 3.23.1) on the sign-in screen. Facebook's sign-in service can't be
     * reached here: the SDK's own LoginActivity runs, and its web dialog gets the redirect Facebook's page would send,
     * with an access token the stand-in server knows (seed.json, facebook_users).
     */
    protected AuthActivity signInWithFacebook(String facebookToken) {
        AuthActivity auth = follow(drawer(startHome(), R.id.lblLogin));
        // The sign-in screen's own controller, kept before anything else can change
        // this.controller.
        ActivityController<? extends Activity> controller = this.controller;
        auth.findViewById(R.id.btnFacebookLogin).performClick();
        Intent facebookLogin = shadowOf(auth).getNextStartedActivity();
        // Paused and stopped as Android would while LoginActivity covers it.
        controller.pause().stop();
        shadowOf(auth.getApplication()).grantPermissions(Manifest.permission.INTERNET); // granted on install, as the manifest asks
        ActivityController<LoginActivity> loginController = Robolectric.buildActivity(LoginActivity.class, facebookLogin);
        shadowOf(loginController.get()).setCallingPackage(auth.getPackageName()); // it was started for a result
        LoginActivity login = loginController.setup().get();

        idle();
        // Facebook's sign-in page can't be reached: its web dialog gets the redirect that carries the access token
        WebView page = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "fbconnect://success#access_token=" + facebookToken + "&expires_in=5183999");
        idle();
        // LoginActivity finishes itself once it has accepted the token.
        assertTrue(login.isFinishing());
        // Restart, then the result, then resume: the result reaches the sign-in screen before it
        // resumes, as on a device.
        controller.restart();
        shadowOf(auth).receiveResult(facebookLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        controller.resume();
        return auth;
    }

    protected static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // Depth-first in child order; the first WebView wins, and null means none was found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String latestAlert() {
        // String.valueOf turns the message into text; a missing message reads "null".
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** A request another customer's own app sends to the stand-in (JSON, or none); answers its response code. */
    protected static int sendAs(String email, String method, String path, String json) throws IOException {
        HttpURLConnection request = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        request.setRequestMethod(method);
        request.setRequestProperty("Authorization", "Bearer " + server.signIn(email));
        if (json != null) {
            // A body is sent only when json is non-null.
            request.setDoOutput(true);
            request.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = request.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Sends the request. An error status is returned as a number, not thrown.
        return request.getResponseCode();
    }

    /** Fills an address form (AddressView); the country is picked on the SelectCountryActivity it starts, which hands it back. */
    protected void fillAddress(Activity form, String line1, String city, String postalCode, String country) {
        type(form, R.id.txtAddressLine1, line1);
        type(form, R.id.txtCity, city);
        type(form, R.id.txtPostalCode, postalCode);
        tap(form, R.id.txtCountry);
        Intent selectCountry = shadowOf(form).getNextStartedActivity();
        Activity countries = follow(selectCountry);
        ListView list = (ListView) countries.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared with equals, so the country must match an item's text exactly. If
            // none matches, nothing is clicked and the assertion after the loop fails.
            if (country.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        assertTrue(countries.isFinishing());
        // The chosen country reaches the form as the result of the screen it started.
        shadowOf(form).receiveResult(selectCountry, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
    }
}
