// Plain stand-in for the AMap search service (not rebuilt): one geocoded place.
package com.amap.api.services.geocoder;

public class GeocodeAddress {
    private String adcode;

    GeocodeAddress(String adcode) {
        this.adcode = adcode;
    }

    public String getAdcode() {
        return adcode;
    }
}
