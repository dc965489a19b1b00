/*
 * Stand-in for the Google Maps map, a renderer that is not served here. It draws nothing: it keeps
 * its markers and its last camera move in plain fields.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public final List<Marker> markers = new ArrayList<Marker>();
    public CameraUpdate camera;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    /**
     * Only stores the update; the real map moves its visible camera.
     */
    public void moveCamera(CameraUpdate update) {
        camera = update;
    }
}
