// Working replacement for the address selector library (not served), written from the app's
// implementations (ProductDetailActivity, ProductDetailActivity2, EditRefundReplaceActivity):
// AddressSelector asks it for each level's places, and it answers through the AddressReceiver.
package chihane.jdaddressselector;

import java.util.List;

import chihane.jdaddressselector.model.Area;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

public interface AddressProvider {

    void provideProvinces(AddressReceiver<Province> addressReceiver);

    void provideCitiesWith(int provinceId, AddressReceiver<City> addressReceiver);

    void provideCountiesWith(int cityId, AddressReceiver<County> addressReceiver);

    void provideStreetsWith(int countyId, AddressReceiver<Street> addressReceiver);

    void provideAreasWith(int streetId, AddressReceiver<Area> addressReceiver);

    interface AddressReceiver<T> {

        void send(List<T> data);
    }
}
