/*
 * Drives BusMap under Robolectric from a BusTracker set up by the shared helpers. open follows the
 * tracker's map button to the intent it started, and describe flattens the map's markers into
 * strings that can be compared. Each test then checks the markers and the camera, some after the
 * feed clock NOW has been pushed on. Stop markers come first in marker order and buses after them,
 * which is why tests compare the first six entries with COPLEY_STOPS.
 */
package com.galdatra.bus.tracker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Native graphics, so that the stop markers' circles are drawn. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusMapTest extends FeedTestBase {
    static BusMap open(BusTracker tracker) {
        tracker.mapView.performClick();
        // BusMap is built from exactly the intent the click started; idle then runs the work that
        // setup queued on the main looper, including the first feed loads.
        BusMap busMap = Robolectric.buildActivity(BusMap.class, shadowOf(tracker).getNextStartedActivity()).setup().get();
        idle();
        return busMap;
    }

    static GoogleMap map(BusMap busMap) {
        return ((MapFragment) busMap.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** Stop markers as "title green|red", bus markers as "title snippet icon". */
    static List<String> describe(BusMap busMap) {
        List<String> markers = new ArrayList<String>();
        for (Marker marker : map(busMap).markers) {
            MarkerOptions o = marker.options;
            // A drawn bitmap marks a stop marker, and the pixel at 15,15 tells green from red; any
            // other colour adds nothing to the title. Bus markers have only a resource icon,
            // written as its entry name, for example b_up.
            markers.add(o.icon.bitmap != null
                    ? o.title + (o.icon.bitmap.getPixel(15, 15) == Color.GREEN ? " green" : o.icon.bitmap.getPixel(15, 15) == Color.RED ? " red" : "")
                    : o.title + " " + o.snippet.replace(System.getProperty("line.separator"), " ") + " "
                            + busMap.getResources().getResourceEntryName(o.icon.resourceId));
        }
        return markers;
    }

    /**
     * Route 39 Outbound's six stops in marker order. Copley is the fifth, at marker index 4, even
     * though trackerAtCopley picks stop spinner position 5; the selected stop alone gets its own
     * title and green.
     */
    static final List<String> COPLEY_STOPS = Arrays.asList("Stop:1101 red", "Stop:1102 red", "Stop:1103 red",
            "Stop:1104 red", "Selected Stop1105 green", "Stop:1106 red");

    @Test
    public void mapShowsStopsAndRenewsBuses() {
        BusMap busMap = open(BusTrackerTest.trackerAtCopley());
        List<String> markers = new ArrayList<String>(COPLEY_STOPS);
        // These are the same vehicles, in the same order, that XmlHandlerTest expects from
        // VehicleXMLHandler. The buses the feed reports as waiting and not predictable are
        // therefore not drawn.
        markers.addAll(Arrays.asList("Bus1002 Heading NE Route 39 b_right", "Bus1000 Heading N Route 39 b_up",
                "Bus1102 Heading S Route 39 b_down", "Bus1100 Heading NW Route 39 b_up"));
        assertEquals(markers, describe(busMap));
        // With a stop selected the camera is expected at 42.3497, -71.0776; the tolerance only
        // absorbs floating-point error.
        assertEquals(42.3497, map(busMap).camera.target.latitude, 1e-9);
        assertEquals(-71.0776, map(busMap).camera.target.longitude, 1e-9);

        // Three minutes on the feed clock move buses 1002 and 1100 onto later stretches, which
        // turns NE into SE and NW into SW. Advancing NOW alone changes nothing on screen, so the
        // looper is idled 20 seconds of fake time to let BusMap's timed renewal ask the feed
        // again.
        NOW.addAndGet(180_000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        markers = new ArrayList<String>(COPLEY_STOPS);
        markers.addAll(Arrays.asList("Bus1002 Heading SE Route 39 b_down", "Bus1000 Heading N Route 39 b_up",
                "Bus1102 Heading S Route 39 b_down", "Bus1100 Heading SW Route 39 b_left"));
        assertEquals(markers, describe(busMap));
    }

    @Test
    public void mapDestroyedWithoutFinishStopsRenewingBuses() {
        BusTracker tracker = BusTrackerTest.trackerAtCopley();
        tracker.mapView.performClick();
        ActivityController<BusMap> controller = Robolectric.buildActivity(BusMap.class, shadowOf(tracker).getNextStartedActivity()).setup();
        idle();
        GoogleMap googleMap = map(controller.get());
        // The list is copied before destroy, so the later check compares against the markers as
        // they stood and not against a live list.
        List<Marker> markers = new ArrayList<Marker>(googleMap.markers);
        // The activity is paused, stopped and destroyed without finish(). Any renewal still
        // scheduled would change googleMap.markers during the idle that follows.
        controller.pause().stop().destroy();
        NOW.addAndGet(180_000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(markers, googleMap.markers);
    }

    @Test
    public void mapWithoutStopCentresOnMiddleStop() {
        // No stop is selected, so BusMap picks the centre itself: of six stop markers, the one at
        // index 3 (Stop:1104), with camera latitude 42.3380.
        BusMap busMap = open(startTracker().get());
        assertEquals("Stop:1104 red", describe(busMap).get(3));
        assertEquals(42.3380, map(busMap).camera.target.latitude, 1e-9);
    }

    @Test
    public void mapOfSavedStopShowsItGreen() {
        BusTracker tracker = BusTrackerTest.trackerAtCopley();
        BusTrackerTest.saveCopley(tracker);
        // Position 1 is the first saved stop; position 0 holds the My Stops entry, as
        // BusTrackerTest's items check shows.
        select(tracker.myStop, 1);
        BusMap busMap = open(tracker);
        assertEquals(COPLEY_STOPS, describe(busMap).subList(0, 6));
        assertEquals(42.3497, map(busMap).camera.target.latitude, 1e-9);
    }
}
