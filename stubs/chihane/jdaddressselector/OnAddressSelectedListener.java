// Working replacement for the address selector library (not served), written from its callers:
// hears the chosen places, from the province down; the levels below the last one chosen are null.
package chihane.jdaddressselector;

import chihane.jdaddressselector.model.Area;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

public interface OnAddressSelectedListener {

    void onAddressSelected(Province province, City city, County county, Street street, Area area);
}
