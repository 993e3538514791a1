// Plain stand-in for the AMap map SDK (not rebuilt): a marker icon, kept as its resource id.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    private int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
