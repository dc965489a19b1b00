/*
 * Tests the feed handlers directly, with no activity. Each constructor fetches and parses at once,
 * so the result getters are read straight afterwards. The feed is still reached through
 * FeedTestBase's proxy settings, with its clock at START.
 */
package com.galdatra.bus.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galdatra.bus.tracker.xml.Direction;
import com.galdatra.bus.tracker.xml.Prediction;
import com.galdatra.bus.tracker.xml.PredictionXMLHandler;
import com.galdatra.bus.tracker.xml.RouteConfigXMLHandler;
import com.galdatra.bus.tracker.xml.Stop;
import com.galdatra.bus.tracker.xml.Vehicle;
import com.galdatra.bus.tracker.xml.VehicleXMLHandler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The handlers' own rules, against the feed stand-in. */
public class XmlHandlerTest extends FeedTestBase {
    @Test
    public void routeConfigJoinsStopReferencesToTitledStops() {
        List<Direction> directions = new RouteConfigXMLHandler("39", "mbta").getDirections();
        assertEquals(2, directions.size());
        // getName is the feed direction's name and getLongName its title.
        assertEquals("Inbound", directions.get(1).getName());
        assertEquals("Forest Hills Station via Huntington", directions.get(1).getLongName());
        // In the feed a direction's stops carry only a tag; name, id and position come from the
        // route's stop list, matched by that tag.
        Stop stop = directions.get(1).getListStop().get(1);
        assertEquals("1202", stop.getNumber());
        assertEquals("Copley Square Opposite", stop.getName());
        assertEquals(1202, stop.getId());
        assertEquals(42.35, stop.getLat(), 1e-9);
        assertEquals(-71.078, stop.getLon(), 1e-9);
    }

    @Test
    public void predictionsComeSoonestFirst() {
        // Dudley Square: route 1 in both directions, outbound listed first; route 441 runs no bus.
        List<Integer> minutes = new ArrayList<Integer>();
        List<String> routes = new ArrayList<String>();
        for (Prediction prediction : new PredictionXMLHandler("1304", null, "mbta").getPrediction()) {
            minutes.add(prediction.getMinutes());
            routes.add(prediction.getRouteNO() + " " + prediction.getRouteDir());
        }
        // Each direction's arrivals are 12 minutes apart, outbound 3, 15, 27 and inbound 11, 23,
        // 35, merged in time order. The first two entries therefore come from different
        // directions.
        assertEquals(Arrays.asList(3, 11, 15, 23, 27, 35), minutes);
        assertEquals("1 Dudley Square via Mass Ave", routes.get(0));
        assertEquals("1 Harvard Square via Mass Ave", routes.get(1));
    }

    @Test
    public void onlyPredictableVehiclesAreKept() {
        // Each direction of route 39 has a bus waiting at its first stop, reported not predictable.
        List<String> vehicles = new ArrayList<String>();
        for (Vehicle vehicle : new VehicleXMLHandler("39", "mbta").getVehicles()) {
            // Every vehicle kept is predictable, and the feed's waiting buses are missing from the
            // four ids.
            assertTrue(vehicle.isPredictable());
            vehicles.add(vehicle.getVid());
        }
        assertEquals(Arrays.asList("1002", "1000", "1102", "1100"), vehicles);
    }
}
