// Plain stand-in for the AMap location service (not rebuilt): hears location fixes.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
