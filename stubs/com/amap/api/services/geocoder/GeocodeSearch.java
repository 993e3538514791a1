// Plain stand-in for the AMap search service (not rebuilt). It answers from the one configured
// location (com.amap.api.location.ConfiguredLocation), on the main thread: any point turns into
// that location's address; a name geocodes to its district's, city's or province's adcode, and
// any other name finds nothing.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.ConfiguredLocation;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private static final int SUCCESS = 1000;

    private Context context;
    private OnGeocodeSearchListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        ConfiguredLocation location = ConfiguredLocation.get();
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(location.district, location.adCode, location.city, location.cityCode));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, SUCCESS);
                }
            }
        });
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        List<GeocodeAddress> list = new ArrayList<>();
        String adCode = ConfiguredLocation.get().adCodeOf(query.getLocationName());
        if (adCode != null) {
            list.add(new GeocodeAddress(adCode));
        }
        final GeocodeResult result = new GeocodeResult(list);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(result, SUCCESS);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {

        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
