/*
 * Lets the user pick a place from a keyword search of points of interest and returns it to the
 * caller. On opening, it gets one location fix, reverse-geocodes it, and runs a first search with
 * the place name. After that, each non-empty edit of the search box starts a new search. Results
 * fill poiItems, which backs the list, and the first result is marked and centred on the map.
 * Tapping a result geocodes its city to get a district code, then returns a LocalArea with
 * RESULT_OK. If locating fails, a dialog appears whose confirm button closes the screen.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.SearchPositionAdapter;
import com.welteria.healthLife.model.LocalArea;
import com.welteria.healthLife.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchPositionActivity extends Activity{
    private ImageView iv_back,iv_no_area;
    private EditText et_search;
    private MapView mapView;
    private AMap aMap;
    private ListView listView;
    private LocalArea localArea;
    private AMapLocationClient locationClient;
    /**
     * Shared with the adapter as the same instance. initData clears it and the search callback
     * refills it, so a clicked list position indexes straight into it.
     */
    private List<PoiItem> poiItems = new ArrayList<>();
    /**
     * Holds the query most recently started by initData. A callback from an older query compares
     * unequal and is dropped, so a slow earlier response cannot append stale results.
     */
    private PoiSearch.Query currentQuery;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_position);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        et_search = (EditText)findViewById(R.id.et_search);
        mapView = (MapView)findViewById(R.id.map);
        listView = (ListView)findViewById(R.id.listView);
        iv_no_area = (ImageView)findViewById(R.id.iv_no_area);
        // The MapView needs its own onCreate with the saved state before getMap is used. The later
        // lifecycle methods also forward to it.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // The adapter holds poiItems itself, so any change to the list followed by
        // notifyDataSetChanged redraws it.
        adapter = new SearchPositionAdapter(this,poiItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                final PoiItem poiItem = poiItems.get(i);
                final LocalArea localArea = new LocalArea();
                localArea.setName(poiItem.getTitle());
                localArea.setAreaId(poiItem.getAdCode());
                localArea.setCityName(poiItem.getCityName());
                // Only the POI's city name and city code are geocoded, not its address. The result
                // is returned only once this asynchronous call yields at least one address, so a
                // null or empty geocode leaves the screen open with nothing returned.
                GeocodeSearch geocoderSearch = new GeocodeSearch(SearchPositionActivity.this);
                geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                        Log.i("info",regeocodeResult.toString());
                    }
                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                        if (geocodeResult == null || geocodeResult.getGeocodeAddressList() == null
                                || geocodeResult.getGeocodeAddressList().isEmpty()) {
                            return;
                        }
                        Log.i("info",geocodeResult.toString());
                        // City and use area ids both take the first geocode match's adcode, while
                        // setAreaId above holds the POI's own adcode.
                        localArea.setCityAreaId(geocodeResult.getGeocodeAddressList().get(0).getAdcode());
                        localArea.setUseAreaId(geocodeResult.getGeocodeAddressList().get(0).getAdcode());
                        Intent intent = new Intent();
                        intent.putExtra("localArea",localArea);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                });
                GeocodeQuery query = new GeocodeQuery(poiItem.getCityName(), poiItem.getCityCode());
                geocoderSearch.getFromLocationNameAsyn(query);
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke that leaves text starts a search, and currentQuery keeps only the
                // last one's results. Clearing the box starts nothing, so earlier results stay on
                // screen.
                String area = charSequence.toString();
                if(!TextUtils.isEmpty(area)){
                    initData(area);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the search action hides the keyboard. Returning false leaves the event
                // unconsumed so the default handling still runs.
                if(i == EditorInfo.IME_ACTION_SEARCH){
                    CommonUtils.closeKeybord(et_search,SearchPositionActivity.this);
                }
                return false;
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initLocation();
    }
    /**
     * The first call creates, configures and starts the client. Later calls only restart the
     * existing client. The listener stops the client at its first callback, so although the
     * options ask for repeated fixes every 2000 ms, one fix is handled per start.
     */
    private void initLocation(){
        if(locationClient == null){
            locationClient = new AMapLocationClient(this);
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    locationClient.stopLocation();
                    if (aMapLocation != null) {
                        if (aMapLocation.getErrorCode() == 0) {
                            // 定位成功回调信息，设置相关消息
                            String name = "";
                            // The label prefers the POI name, falls back to the AOI name, and
                            // stays empty if both are empty.
                            if(!TextUtils.isEmpty(aMapLocation.getPoiName())){
                                name = aMapLocation.getPoiName();
                            }else {
                                if(!TextUtils.isEmpty(aMapLocation.getAoiName())){
                                    name = aMapLocation.getAoiName();
                                }
                            }
                            final String finalName = name;
                            // Reverse-geocodes the fix within radius 100 in AMap coordinates. If
                            // the address lookup fails, it searches by the label only when the
                            // label exists. If it succeeds, it searches by the label or, when the
                            // label is empty, by the neighbourhood.
                            GeocodeSearch geocoderSearch = new GeocodeSearch(SearchPositionActivity.this);
                            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                                @Override
                                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                                    if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
                                        if (!TextUtils.isEmpty(finalName)) {
                                            initData(finalName);
                                        }
                                        return;
                                    }
                                    Log.i("info",regeocodeResult.toString());
                                    if(TextUtils.isEmpty(finalName)){
                                        initData(regeocodeResult.getRegeocodeAddress().getNeighborhood());
                                    }else {
                                        initData(finalName);
                                    }
                                }

                                @Override
                                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                                    Log.i("info",geocodeResult.toString());
                                }
                            });
                            LatLonPoint latLonPoint = new LatLonPoint(aMapLocation.getLatitude(),aMapLocation.getLongitude());
                            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 100, GeocodeSearch.AMAP);
                            geocoderSearch.getFromLocationAsyn(query);
                        } else {
                            // A nonzero error code and a null location both end in the same
                            // dialog.
                            showOpenLocal();
                        }
                    } else {
                        showOpenLocal();
                    }
                }
            });
            AMapLocationClientOption option = new AMapLocationClientOption();
            // GPS first, a 15000 ms HTTP timeout, a 2000 ms interval in continuous mode, and
            // sensor use are enabled.
            option.setGpsFirst(true);
            option.setHttpTimeOut(15000);
            option.setInterval(2000);
            option.setNeedAddress(true);
            option.setOnceLocation(false);
            option.setSensorEnable(true);
            locationClient.setLocationOption(option);
            locationClient.startLocation();
        }else {
            locationClient.startLocation();
        }
    }
    /**
     * Shows a centred dialog 265 dp wide, converted to pixels. Cancel only dismisses it and leaves
     * the screen open with no location-based results. Confirm closes the activity.
     */
    private void showOpenLocal(){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_open_local,null);
        TextView tv_cancle = (TextView)view.findViewById(R.id.tv_cancle);
        TextView tv_confirm = (TextView)view.findViewById(R.id.tv_confirm);
        final Dialog dialog = new Dialog(this,R.style.NoFrameNoDim_Dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = CommonUtils.dip2px(this,265);
        window.setAttributes(params);
        dialog.show();
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                dialog.dismiss();
            }
        });
    }
    /**
     * Clears the map's markers and the result list before the request, so the old marker and rows
     * vanish at once. It then asks for page 1 with at most 20 results.
     */
    private void initData(String keyword){
        aMap.clear();
        poiItems.clear();
        final PoiSearch.Query query = new PoiSearch.Query(keyword, "");
        // This must be set before searchPOIAsyn runs, so this query's own callback passes the
        // staleness check below.
        currentQuery = query;
        query.setPageSize(20);
        query.setPageNum(1);
        PoiSearch poiSearch = new PoiSearch(this,query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int i) {
                // Compares by reference: a newer call to initData has already replaced
                // currentQuery, so this older response is ignored.
                if (query != currentQuery) {
                    return;
                }
                if (poiResult != null && poiResult.getPois() != null && i == AMapException.CODE_AMAP_SUCCESS) {
                    poiItems.addAll(poiResult.getPois());
                }
                // The list refreshes even when the search failed or returned nothing, so the
                // cleared list shows as empty and the no-result image appears.
                adapter.notifyDataSetChanged();
                if(poiItems.size()>0){
                    iv_no_area.setVisibility(View.GONE);
                }else {
                    iv_no_area.setVisibility(View.VISIBLE);
                }
                // Only the first result gets a marker. The camera animates to it at zoom level 15.
                if(poiItems.size()>0){
                    LatLonPoint latLonPoint = poiItems.get(0).getLatLonPoint();
                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.ic_map_flag);
                    MarkerOptions options = new MarkerOptions()
                            .position(new LatLng(latLonPoint.getLatitude(),latLonPoint.getLongitude()))
                            .icon(bitmapDescriptor)
                            .draggable(false);
                    aMap.addMarker(options);
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latLonPoint.getLatitude(),latLonPoint.getLongitude()),15);
                    aMap.animateCamera(cameraUpdate);
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });
        poiSearch.searchPOIAsyn();
    }
    /**
     * Assigned in onCreate before any listener that uses it can fire.
     */
    private SearchPositionAdapter adapter;
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
    @Override
    public void onDestroy() {
        // The location client is released first, then the MapView, with super.onDestroy called
        // last.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        mapView.onDestroy();
        super.onDestroy();
    }
}
