// Plain stand-in for the AMap location service (not rebuilt): the one location this host
// reports, read from the system property "amap.location" as
// "lat,lon,province,city,district,adcode,cityCode[,poiName]", else DEFAULT.
// Location, geocoding and POI search all answer from it.
package com.amap.api.location;

public class ConfiguredLocation {
    public static final String DEFAULT = "39.915,116.404,北京市,北京市,东城区,110101,010,天安门";

    public final double latitude;
    public final double longitude;
    public final String province;
    public final String city;
    public final String district;
    public final String adCode;
    public final String cityCode;
    public final String poiName;

    private ConfiguredLocation(String value) {
        String[] parts = value.split(",");
        latitude = Double.parseDouble(parts[0].trim());
        longitude = Double.parseDouble(parts[1].trim());
        province = parts[2].trim();
        city = parts[3].trim();
        district = parts[4].trim();
        adCode = parts[5].trim();
        cityCode = parts[6].trim();
        poiName = parts.length > 7 ? parts[7].trim() : "";
    }

    public static ConfiguredLocation get() {
        return new ConfiguredLocation(System.getProperty("amap.location", DEFAULT));
    }

    /**
     * The adcode of a place named like this location's district, city or province (a city's
     * adcode ends in 00, a province's in 0000), or null for any other name.
     */
    public String adCodeOf(String name) {
        if (district.equals(name)) {
            return adCode;
        } else if (city.equals(name)) {
            return adCode.substring(0, 4) + "00";
        } else if (province.equals(name)) {
            return adCode.substring(0, 2) + "0000";
        }
        return null;
    }
}
