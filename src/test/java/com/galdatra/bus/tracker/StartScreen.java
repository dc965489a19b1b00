package com.galdatra.bus.tracker;

import org.junit.Test;

/**
 * The README's start command (not part of the test run): starts BusTracker, the launcher, against
 * the transit feed stand-in on the real clock and prints what its main screen then shows.
 */
public class StartScreen extends FeedTestBase {
    @Test
    public void printMainScreen() {
        NOW.set(System.currentTimeMillis());
        BusTracker tracker = startTracker().get();
        System.out.println("Status: " + ((android.widget.TextView) tracker.findViewById(R.id.status_text)).getText());
        System.out.println("Routes: " + items(tracker.route));
        System.out.println("Directions: " + items(tracker.direction));
        System.out.println("Stops: " + items(tracker.stop));
        System.out.println("My Stops: " + items(tracker.myStop));
        System.out.println("Predictions: " + rows(tracker));
    }
}
