// Plain stand-in for the AMap map SDK (not rebuilt): draws nothing; keeps the markers and the
// camera move it is given.
package com.amap.api.maps;

import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera;

    AMap() {
    }

    public void clear() {
        markers.clear();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }
}
