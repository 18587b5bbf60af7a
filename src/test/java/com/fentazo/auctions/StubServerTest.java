package com.fentazo.auctions;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.fentazo.auctions.stubserver.AuctionServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs the app under Robolectric against the auction house stand-in, started on this machine and set as the
 * app's REST server before the app starts. Records what the app posts on its EventBus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubServerTest {

    protected static AuctionServer server;

    protected final List<Object> events = new ArrayList<Object>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = AuctionServer.start();
        System.setProperty("fentazo.server.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void recordEvents() throws Exception {
        unsubscribeScreensLeftStarted();
        Crouton.cancelAllCroutons(); // its queue outlives the activities of the tests before
        EventBus.getDefault().register(this);
    }

    /**
     * The tests leave their screens started, and those stay subscribed to the app's EventBus, which outlives a test:
     * a new test starts without them, as the app never has two screens of different runs.
     */
    @SuppressWarnings("unchecked")
    private static void unsubscribeScreensLeftStarted() throws Exception {
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<Object>(((Map<Object, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            if (subscriber instanceof Activity || subscriber instanceof Fragment) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
    }

    @After
    public void stopRecording() {
        EventBus.getDefault().unregister(this);
    }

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
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            synchronized (events) {
                int seen = 0;
                for (Object e : events) {
                    if (type.isInstance(e) && seen++ == skip) {
                        return type.cast(e);
                    }
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("no " + type.getSimpleName() + " in " + events);
        return null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
