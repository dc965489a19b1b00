/*
 * Sets up what every Robolectric test class here shares: one feed server per class on a free
 * loopback port, a clock reset to START before each test, and a cleared DBHelper static. The
 * helpers idle the main looper after each action, so a test reads the screen only once the queued
 * work has run. Subclasses advance NOW and then idle for a span of fake time to trigger timed
 * refreshes.
 */
package com.galdatra.bus.tracker;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;

import com.galdatra.bus.tracker.db.DBHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import transitfeed.TransitFeedServer;

/**
 * Runs the app under Robolectric against the transit feed stand-in, reached as the app reaches the
 * real feed: through the JVM's HTTP proxy settings. The feed's clock is NOW, fixed per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FeedTestBase {
    /** A moment of bus 39's timetable: on a 10-minute boundary plus one minute. */
    static final long START = 1_800_000_060_000L;
    /**
     * The test thread sets NOW and the feed's server thread reads it through NOW::get, so an
     * AtomicLong keeps the value visible on both threads.
     */
    static final AtomicLong NOW = new AtomicLong();
    static TransitFeedServer feed;
    static int feedPort;

    @BeforeClass
    public static void startFeed() throws Exception {
        feed = new TransitFeedServer(new File("stubs/transit-data.xml"), NOW::get);
        // The proxy host is set before any request is made; the port can only be set once the
        // server has picked one.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // feedPort is kept so that a test which changes http.proxyPort can put it back.
        feedPort = feed.start();
        System.setProperty("http.proxyPort", String.valueOf(feedPort));
    }

    @AfterClass
    public static void stopFeed() {
        feed.stop();
    }

    @Before
    public void freshState() throws Exception {
        // Each test starts at START, whatever earlier tests advanced the clock to, so arrival
        // times repeat from test to test.
        NOW.set(START);
        // DBHelper keeps its first context in a static; each test has a new application.
        Field db = DBHelper.class.getDeclaredField("DB");
        db.setAccessible(true);
        // Writing null to the static field, on no instance, drops the helper the previous test
        // left behind.
        db.set(null, null);
    }

    static void idle() {
        // Runs every task queued on the main looper now, without advancing fake time; timed tasks
        // need idleFor.
        shadowOf(getMainLooper()).idle();
    }

    static ActivityController<BusTracker> startTracker() {
        // setup takes the activity through to resumed and visible, and idle then lets its first
        // feed loads finish.
        ActivityController<BusTracker> controller = Robolectric.buildActivity(BusTracker.class).setup();
        idle();
        return controller;
    }

    static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        idle();
    }

    static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<String>();
        // The adapter is checked on every pass, so a spinner without one gives an empty list
        // instead of an exception.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            items.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return items;
    }

    /** The prediction rows as "bus | route | direction | arrival", blank rows left out. */
    static List<String> rows(BusTracker t) {
        TextView[][] cells = {{t.busET1, t.routeET1, t.destinationET1, t.estimatedArrivalET1},
                {t.busET2, t.routeET2, t.destinationET2, t.estimatedArrivalET2},
                {t.busET3, t.routeET3, t.destinationET3, t.estimatedArrivalET3},
                {t.busET4, t.routeET4, t.destinationET4, t.estimatedArrivalET4},
                {t.busET5, t.routeET5, t.destinationET5, t.estimatedArrivalET5}};
        List<String> rows = new ArrayList<String>();
        for (TextView[] row : cells) {
            String text = row[0].getText() + " | " + row[1].getText() + " | " + row[2].getText() + " | " + row[3].getText();
            // A row whose four cells are all empty joins to exactly this text.
            if (!text.equals(" |  |  | ")) {
                rows.add(text);
            }
        }
        return rows;
    }
}
