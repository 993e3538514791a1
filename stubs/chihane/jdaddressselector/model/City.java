// Working replacement for the address selector library (not served), written from the app's
// AddressProvider implementations: one city as Gson reads it from common/area_mobile.
package chihane.jdaddressselector.model;

public class City {
    public int id;
    public String name;
}
