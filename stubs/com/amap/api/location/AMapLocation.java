// Plain stand-in for the AMap location service (not rebuilt): a location fix as the app reads it.
package com.amap.api.location;

public class AMapLocation {
    private int errorCode;
    private double latitude;
    private double longitude;
    private String poiName;
    private String aoiName;

    AMapLocation(ConfiguredLocation location) {
        errorCode = 0;
        latitude = location.latitude;
        longitude = location.longitude;
        poiName = location.poiName;
        aoiName = "";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getAoiName() {
        return aoiName;
    }
}
