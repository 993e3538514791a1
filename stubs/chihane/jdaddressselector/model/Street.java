// Working replacement for the address selector library (not served), written from the app's
// AddressProvider implementations: one street as Gson reads it from common/area_mobile.
package chihane.jdaddressselector.model;

public class Street {
    public int id;
    public String name;
}
