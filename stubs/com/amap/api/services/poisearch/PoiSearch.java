// Plain stand-in for the AMap search service (not rebuilt). A keyword search answers from the
// one configured location (com.amap.api.location.ConfiguredLocation), on the main thread: that
// place on the first page when the keyword and one of its names (place, district, city,
// province) contain one another, else nothing.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.ConfiguredLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
    private static final int SUCCESS = 1000;

    private Context context;
    private Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        ConfiguredLocation location = ConfiguredLocation.get();
        ArrayList<PoiItem> pois = new ArrayList<>();
        if (query.pageNum <= 1 && matches(query.keyword, location)) {
            String title = location.poiName.length() > 0 ? location.poiName : location.district;
            pois.add(new PoiItem(new LatLonPoint(location.latitude, location.longitude), title,
                    location.province + location.city + location.district, location.adCode, location.city, location.cityCode));
        }
        final PoiResult result = new PoiResult(pois);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, SUCCESS);
                }
            }
        });
    }

    private static boolean matches(String keyword, ConfiguredLocation location) {
        for (String name : new String[]{location.poiName, location.district, location.city, location.province}) {
            if (name.length() > 0 && (name.contains(keyword) || keyword.contains(name))) {
                return true;
            }
        }
        return false;
    }

    public static class Query {
        private String keyword;
        private String ctgr;
        private int pageSize = 20;
        private int pageNum = 1;

        public Query(String keyword, String ctgr) {
            this.keyword = keyword;
            this.ctgr = ctgr;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
