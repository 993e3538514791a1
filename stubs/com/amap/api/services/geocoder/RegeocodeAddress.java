// Plain stand-in for the AMap search service (not rebuilt): the address of a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private String neighborhood;
    private String adCode;
    private String city;
    private String cityCode;

    RegeocodeAddress(String neighborhood, String adCode, String city, String cityCode) {
        this.neighborhood = neighborhood;
        this.adCode = adCode;
        this.city = city;
        this.cityCode = cityCode;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
