/*
 * Checks BusTracker's main screen end to end against the feed. Spinners are read through items and
 * prediction rows through rows, while toasts and dialogs are read through Robolectric's shadows.
 * BusMapTest and MyStopListViewTest share trackerAtCopley and saveCopley, so a change to the
 * stop's spinner position or to the save dialog flow is made here once for all of them.
 */
package com.galdatra.bus.tracker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class BusTrackerTest extends FeedTestBase {
    /**
     * This is Outbound's long title in the feed; prediction rows show it, while the direction
     * spinner lists the short name Outbound.
     */
    static final String OUTBOUND_39 = "Back Bay Station via Huntington";

    /** Route 39, direction Outbound, stop Copley Square. */
    static BusTracker trackerAtCopley() {
        BusTracker tracker = startTracker().get();
        // Spinner position 5 is Copley Square, as startFillsRoutesOfDefaultAgency asserts; select
        // idles so the stop's predictions have loaded before this returns.
        select(tracker.stop, 5);
        return tracker;
    }

    @Test
    public void startFillsRoutesOfDefaultAgency() {
        BusTracker tracker = startTracker().get();
        assertEquals(Arrays.asList("39 Forest Hills - Back Bay", "1 Harvard - Dudley", "441 Night Owl"), items(tracker.route));
        assertEquals(Arrays.asList("Outbound", "Inbound"), items(tracker.direction));
        assertEquals("Copley Square", items(tracker.stop).get(5));
    }

    @Test
    public void startWithFeedDownAsksToTryLater() {
        // Sends every request to port 1 on the proxy host, so each fetch fails and the tracker
        // falls back to the toast. The finally restores the feed's port, because feed is started
        // once per class and the other tests still need it.
        System.setProperty("http.proxyPort", "1");
        try {
            BusTracker tracker = startTracker().get();
            assertEquals("Please try back later. Could not get routes from the server...", ShadowToast.getTextOfLatestToast());
            assertTrue(items(tracker.route).isEmpty());
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(feedPort));
        }
    }

    @Test
    public void stopShowsSoonestArrivalsAndRefreshes() {
        BusTracker tracker = trackerAtCopley();
        assertEquals("Selected Stop: Copley Square", tracker.selctedStopName.getText().toString());
        // At START the next bus is one minute away and the rest follow at ten-minute steps: 1, 11,
        // 21.
        assertEquals(Arrays.asList("1002 | 39 | " + OUTBOUND_39 + " | 1 Min", "1000 | 39 | " + OUTBOUND_39 + " | 11 Min",
                "1001 | 39 | " + OUTBOUND_39 + " | 21 Min"), rows(tracker));

        // After 90 seconds the 1-minute bus has passed and drops out. The next was 660 s away and
        // is now 570 s, which the feed's whole minutes truncate to 9, and a new third bus shows at
        // 29. Idling 20 seconds of looper time lets the tracker's timed refresh run.
        NOW.addAndGet(90_000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(Arrays.asList("1000 | 39 | " + OUTBOUND_39 + " | 9 Min", "1001 | 39 | " + OUTBOUND_39 + " | 19 Min",
                "1002 | 39 | " + OUTBOUND_39 + " | 29 Min"), rows(tracker));
    }

    @Test
    public void stopWithoutBusesSaysSo() {
        BusTracker tracker = startTracker().get();
        // Route position 2 is 441 Night Owl, which runs no bus, so its stop has no arrivals.
        select(tracker.route, 2);
        select(tracker.stop, 1);
        assertEquals("No Arrival times.", tracker.destinationET1.getText().toString());
    }

    @Test
    public void allStopsShowsEveryRouteAtTheStop() {
        BusTracker tracker = trackerAtCopley();
        tracker.allStops.performClick();
        idle();
        List<String> rows = rows(tracker);
        assertEquals(5, rows.size());
        // All routes at the stop give five rows. The feed numbers vehicles from 2000 for the
        // agency's second route, route 1, hence bus 2001.
        assertEquals("2001 | 1 | Dudley Square via Mass Ave | 11 Min", rows.get(2));
    }

    /** Saves Copley Square through the save button and its dialog. */
    static void saveCopley(BusTracker tracker) {
        // The save button only opens a confirmation dialog; the stop is stored by its positive
        // button, and idle lets the saved-stop spinner reload.
        tracker.myStopSave.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void saveStoresTheStopOnce() {
        BusTracker tracker = startTracker().get();
        // With no stop selected yet, the save is refused with a toast.
        tracker.myStopSave.performClick();
        assertEquals("Please select a stop.", ShadowToast.getTextOfLatestToast());

        select(tracker.stop, 5);
        tracker.myStopSave.performClick();
        // Dialog and toast texts are compared character for character with the app's own strings.
        assertEquals("Do you want to add 39 Forest Hills - Back Bay " + OUTBOUND_39 + " Copley Square to My Stop?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("My Stops", "39 O Copley Square"), items(tracker.myStop));

        // A second save of the same stop is refused, so the list keeps a single entry.
        tracker.myStopSave.performClick();
        assertEquals("This stop is alrady in your stops list.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedStopShowsItsArrivals() {
        BusTracker tracker = trackerAtCopley();
        saveCopley(tracker);
        // Moving the stop spinner first shows that picking the saved stop, and not the earlier
        // selection, decides what is shown.
        select(tracker.stop, 1);
        select(tracker.myStop, 1);
        // Choosing a saved stop resets the stop spinner to position 0 and names the stop with its
        // route and direction suffix.
        assertEquals(0, tracker.stop.getSelectedItemPosition());
        assertEquals("Selected Stop: Copley Square 39 O", tracker.selctedStopName.getText().toString());
        assertEquals("1002 | 39 | " + OUTBOUND_39 + " | 1 Min", rows(tracker).get(0));
    }
}
