/*
 * Shows one route's stops and its live buses on a Google map, with a banner ad added to the same
 * layout. onCreate loads the map, then showStops draws a marker for each stop, taken either from
 * the saved my-stop entry or from the route and direction held in BusTracker.saveState. showStops
 * also sets route and ta, centres the camera and posts refreshTask. refreshTask then replaces the
 * bus markers every 20 seconds through showBusOnMap, which reads vehicles for that route and ta.
 * finish and onDestroy clear the run flag and the pending callback so the refresh stops.
 */
package com.galdatra.bus.tracker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galdatra.bus.tracker.xml.Direction;
import com.galdatra.bus.tracker.xml.RouteConfigXMLHandler;
import com.galdatra.bus.tracker.xml.Stop;
import com.galdatra.bus.tracker.xml.Vehicle;
import com.galdatra.bus.tracker.xml.VehicleXMLHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BusMap extends Activity
{
    private GoogleMap googleMap;
    /**
     * route and ta are written by showStops and read by each showBusOnMap call, so they stay null
     * until showStops has run.
     */
    String route;
    String ta;
    /**
     * Created with the activity on the UI thread, so refreshTask and all its map updates run on
     * that thread.
     */
    Handler handler = new Handler();
    /**
     * refreshTask checks this before each run; finish and onDestroy set it false so a run already
     * queued does nothing and does not post again.
     */
    boolean run = true;
    /**
     * Markers from the most recent bus refresh, kept so the next refresh can remove them before
     * adding new ones.
     */
    ArrayList<Marker> busMarkers = new ArrayList<Marker>();
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_layout);        
        // Create an ad.
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Add the AdView to the view hierarchy.
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.mapLayout);
        layout.addView(adView);
        // Create an ad request that serves test ads on the emulator.
        AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
            .build();

        // Start loading the ad.
        adView.loadAd(adRequest);
        // If loading the map or the stops throws, the toast shows and no refresh is ever posted,
        // since handler.post is the last step of showStops.
        try
        {
            initilizeMap();
            showStops();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    "Please try back later. Could not get stops from the server...",
                    Toast.LENGTH_LONG).show();
        }
    }

    private void showStops()
    {
        String selectedStop = null;
        List<Stop> list = null;
        // With isMyStop set, stops come from the saved my-stop entry; otherwise from the route,
        // direction and stop picked in BusTracker.saveState. Each branch also sets route and ta
        // for the bus refresh.
        if (BusTracker.saveState.isMyStop)
        {
            List<Direction> directions = null;
            // Direction lists are cached in the shared direction map by route key, so reopening
            // the same route skips the route-config request.
            if (BusTracker.saveState.getDirectionMap().containsKey(
                    BusTracker.saveState.getSelectedMyStop().getRouteKey()))
            {
                directions = BusTracker.saveState.getDirectionMap().get(
                        BusTracker.saveState.getSelectedMyStop().getRouteKey());
            } else
            {
                RouteConfigXMLHandler routeConfigXMLHandler = new RouteConfigXMLHandler(
                        BusTracker.saveState.getSelectedMyStop()
                                .getRouteDesignator(), BusTracker.saveState
                                .getSelectedMyStop().getTa());
                directions = routeConfigXMLHandler.getDirections();
                // Only a non-empty result is cached; an empty one is requested again next time.
                if ((directions != null) && (directions.size() > 0))
                {
                    BusTracker.saveState.getDirectionMap().put(
                            BusTracker.saveState.getSelectedMyStop().getRouteKey(),
                            directions);
                }
            }

            // The saved direction index picks which direction's stop list is drawn.
            list = directions.get(BusTracker.saveState.getSelectedMyStop()
                    .getDirectionIndex()).getListStop();
            selectedStop = BusTracker.saveState.getSelectedMyStop().getStopId();
            route = BusTracker.saveState.getSelectedMyStop().getRouteDesignator();
            ta = BusTracker.saveState.getSelectedMyStop().getTa();
        } else
        {
            list = BusTracker.saveState.getSelectedDirection().getListStop();
            if (BusTracker.saveState.getSelectedStop() != null)
            {
                // Prefixing "" turns the id into a string for the comparison with stop numbers
                // below. With no selected stop it stays null, and no stop matches it.
                selectedStop = ""
                        + BusTracker.saveState.getSelectedStop().getId();
            }
            route = BusTracker.saveState.getSelectedRoute().getNumber();
            ta = BusTracker.saveState.getSelectedRoute().getTa();
        }
        Stop selectedStopItem = null;
        if (list != null)
        {
            for (Stop stop : list)
            {

                // The snippet holds the stop id, stop name and route on separate lines, joined by
                // the platform line separator.
                LatLng currentLatLng = new LatLng(stop.getLat(), stop.getLon());
                String snippet = stop.getId()
                        + System.getProperty("line.separator") + stop.getName()
                        + System.getProperty("line.separator") + "Route "
                        + route;

                // A matching stop gets a green circle and is remembered for the camera; every
                // other stop gets a red one. If several match, the last is kept.
                if (stop.getNumber().equals(selectedStop))
                {
                    selectedStopItem = stop;
                    // Add Marker to the Map
                    googleMap.addMarker(new MarkerOptions()
                            .position(currentLatLng)
                            .title("Selected Stop" + stop.getNumber())
                            .snippet(snippet)
                            .icon(BitmapDescriptorFactory.fromBitmap(createBitMap(Color.GREEN))));
                } else
                {
                    // Add Marker to the Map
                    googleMap.addMarker(new MarkerOptions()
                            .position(currentLatLng)
                            .title("Stop:" + stop.getNumber()).snippet(snippet)
                            .icon(BitmapDescriptorFactory.fromBitmap(createBitMap(Color.RED))));

                }
            }
        }

        Stop selectedZoomStop = null;
        if (selectedStopItem != null)
        {
            selectedZoomStop = selectedStopItem;
        } else
        {
            // With no matched stop the camera centres on the middle stop, for example index 4 of a
            // 9-stop list.
            selectedZoomStop = list.get(list.size() / 2);
        }
        if (selectedZoomStop != null)
        {
            // The camera jumps to zoom level 13 with moveCamera, without animation.
            LatLng latLng = new LatLng(selectedZoomStop.getLat(),
                    selectedZoomStop.getLon());

            if (latLng != null)
            {
                // Zooming to position
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,
                        13));
            }
        }

        // The first refresh is posted rather than run here, so it runs on the UI thread after
        // onCreate returns; later runs reschedule themselves.
        handler.post(refreshTask);
    }

    Runnable refreshTask = new Runnable()
    {

        @Override
        public void run()
        {
            if (run)
            {
                // The previous set of bus markers is removed and the list emptied before
                // redrawing; without this every 20 s cycle would add another set of buses.
                for (Marker busMarker : busMarkers)
                {
                    busMarker.remove();
                }
                busMarkers.clear();
                showBusOnMap();
                // Runs again every 20000 ms (20 s) until finish() or onDestroy() clears the run flag
                // or removes this callback.
                handler.postDelayed(this, 20000);
            }
        }
    };

    /**
     * Method to show live location of buses on map
     */
    private void showBusOnMap()
    {
        // A new handler is built for the current route and ta on each call, so each refresh reads
        // a fresh vehicle list.
        VehicleXMLHandler xmlHandler = new VehicleXMLHandler(route, ta);
        List<Vehicle> vehicleList = xmlHandler.getVehicles();
        Marker busMarker = null;
        for (Vehicle vehicle : vehicleList)
        {
            LatLng currentLatLng = new LatLng(vehicle.getLat(),
                    vehicle.getLon());

            // The compass point comes from getDirection, for example heading 100 gives "Heading
            // E".
            String snippet = "Heading "
                    + getDirection(vehicle.getHeading())
                    + System.getProperty("line.separator") + "Route "
                    + vehicle.getRouteName();
            // Add Marker to the Map
            busMarker = googleMap.addMarker(new MarkerOptions()
                    .position(currentLatLng)
                    .title("Bus" + vehicle.getVid()).snippet(snippet)
                    .icon(getBusIcon(vehicle.getHeading())));
            // Stored so the next refreshTask run can remove this marker.
            busMarkers.add(busMarker);
        }
    }

    /**
     * Method to return the bus icon matching the given heading
     */
    private BitmapDescriptor getBusIcon(int headding)
    {
        // headings from 45 to 315 point east, south or west
        if ((headding >= 45) && (headding <= 315))
        {
            // bus is going right (east)
            if ((headding >= 45) && (headding < 135))
            {
                // Headings below 45 or above 315, such as 20 or 330, skip the outer block and get
                // b_up; negative values do too.
                return BitmapDescriptorFactory.fromResource(R.drawable.b_right);
            }
            // bus is going down
            else if ((headding >= 135) && (headding < 225))
            {
                // For example heading 180 gives b_down, while 300 falls past 225 into the left
                // icon.
                return BitmapDescriptorFactory.fromResource(R.drawable.b_down);
            }
            // else bus is going left so return left
            else
            {
                // Covers headings from 225 up to and including 315.
                return BitmapDescriptorFactory.fromResource(R.drawable.b_left);
            }
        } else
        {
            // bus is going north so return up arrow
            return BitmapDescriptorFactory.fromResource(R.drawable.b_up);
        }
    }

    /**
     * Maps a bearing in degrees to one of eight compass points, each 45 degrees wide with bounds
     * at 22.5 plus multiples of 45; for example 200 gives S and 250 gives W.
     */
    private String getDirection(int bearing)
    {
        // Bearings under 22.5 or from 337.5 up, such as 10 or 350, match none of the ranged
        // branches and reach the final else, which returns N; values outside 0 to 359 do the same.
        if (bearing < 22.5 && bearing >= 337.5)
            return "N";
        else if (bearing < 67.5 && bearing >= 22.5)
            return "NE";
        else if (bearing < 112.5 && bearing >= 67.5)
            return "E";
        else if (bearing < 157.5 && bearing >= 112.5)
            return "SE";
        else if (bearing < 202.5 && bearing >= 157.5)
            return "S";
        else if (bearing < 247.5 && bearing >= 202.5)
            return "SW";
        else if (bearing < 292.5 && bearing >= 247.5)
            return "W";
        else if (bearing < 337.5 && bearing >= 292.5)
            return "NW";
        else
            return "N";
    }

    @Override
    public void finish()
    {
        // Removing the callback and clearing run before super.finish stops the refresh. The
        // handler is then nulled, which is why onDestroy checks it for null.
        if (handler != null)
        {
            if (refreshTask != null)
            {
                handler.removeCallbacks(refreshTask);
            }
        }
        run = false;
        if (handler != null)
        {
            handler = null;
        }
        super.finish();
    }

    /**
     * function to load map from the map fragment if it is not loaded yet
     */
    private void initilizeMap()
    {
        // The map is looked up only once; later calls keep the existing instance.
        if (googleMap == null)
        {
            // googleMap stays null if the fragment has no map yet. The toast then tells so, and
            // later addMarker calls fail inside onCreate's try.
            googleMap = ((MapFragment) getFragmentManager().findFragmentById(
                    R.id.map)).getMap();

            // check if map is created successfully or not
            if (googleMap == null)
            {
                Toast.makeText(getApplicationContext(),
                        "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (adView != null)
        {
            // Passes the activity's resume on to the ad view.
            adView.resume();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Also reached without finish(), e.g. on rotation: stops the bus refresh and releases the ad.
        run = false;
        if (handler != null)
        {
            // Skipped once finish has nulled the handler, because finish already removed the
            // callback.
            handler.removeCallbacks(refreshTask);
        }
        adView.destroy();
        super.onDestroy();
    }

    /**
     * Method to create a circle bitmap in the given color
     * @return bitmap icon
     */
    private Bitmap createBitMap(int color)
    {
        // Draws a filled anti-aliased circle of radius 7 at the centre (15, 15) of a 30 by 30 ARGB
        // bitmap. The rest stays transparent, so the marker shows as a small dot.
        int height = 30;
        int width = 30;

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // copy with true as the last argument yields a mutable bitmap for the Canvas to draw on.
        bitmap = bitmap.copy(bitmap.getConfig(), true);
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(color);
        p.setStyle(Paint.Style.FILL);
        canvas.drawCircle(width / 2, height / 2, 7, p);
        return bitmap;
    }
}
