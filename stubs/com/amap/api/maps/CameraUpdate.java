// Plain stand-in for the AMap map SDK (not rebuilt): a camera move, kept as given.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    private LatLng target;
    private float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
