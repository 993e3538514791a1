/*
 * Drives a local-services screen with a banner carousel, a grid of sub-categories, six fixed tiles
 * and a list of products filtered by the user's area. The area comes from a chain that runs after
 * the location permission check: one device fix, then a reverse geocode that names the place, then
 * a forward geocode of the city whose first adcode becomes the area id. That id drives the product
 * request and a check that the city is served. Failures open dialogs that lead to
 * CheckCityAcrivity, and its result under request code 100 replaces the area and reloads the same
 * data. A background thread posts a message every three seconds to advance the carousel until
 * onDestroy raises the stop flag, and every network reply is read from a JSON envelope whose
 * "type" must be "success" and whose "t" member holds the payload.
 */
package com.welteria.healthLife.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.MyApplication;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.ProductListAdapter;
import com.welteria.healthLife.adapter.SecondCategoryAdapter;
import com.welteria.healthLife.model.Ad;
import com.welteria.healthLife.model.BaseTxt;
import com.welteria.healthLife.model.LocalArea;
import com.welteria.healthLife.model.Product;
import com.welteria.healthLife.model.ProductCategory;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.view.MyGridView;
import com.welteria.healthLife.view.MyListView;
import com.welteria.healthLife.view.MyViewPager;
import com.welteria.healthLife.view.ToastDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * State lives in fields shared by UI handlers, network and location callbacks and the timer
 * thread. localArea stays null until geocoding or a city choice fills it, and the handlers that
 * need an area id check for that null first.
 */
public class LocalServiceActivity extends Activity implements OnClickListener{

    private ImageView iv_back;
    private LinearLayout layout_position;
    private TextView tv_title;

    private MyViewPager vp_banner;
    private LinearLayout layout_banner_nav;//广告图片的小圆点
    /**
     * Ads parsed by getBanners. Carousel views carry an index into this list as their tag, so the
     * list must not be reordered after imagePlay runs.
     */
    private List<Ad> banners = new ArrayList<>();
    private List<ImageView> imageViews;//广告图片情景
    private ImageView[] points;//广告图片小圆点
    private MyBannnerAdapter bannerAdapter;
    /**
     * Next page the timer jumps to. The handler passes the value before incrementing it, and
     * onPageSelected overwrites it with the page actually shown, so after a manual swipe the
     * auto-scroll carries on from the swiped page.
     */
    private int currentPage = 0;
    /**
     * Written in onDestroy on the main thread and read in the timer thread's loop; volatile makes
     * that write visible so the loop ends.
     */
    private volatile boolean isStop = false;

    private MyGridView gv_category;//二级分类
    private MyListView listView;
    private ImageView iv_no_product;
    private SecondCategoryAdapter categoryAdapter;
    private ProductListAdapter adapter;
    private ToastDialog dialog;

    private RelativeLayout layout_more_img;
    private ImageView iv_single_img;

    //当地生活页面的产品
    private ImageView iv_local1,iv_local2,iv_local3,iv_local4,iv_local5,iv_local6;

    /**
     * Built on the main thread in a field initializer, so each timer message is handled on the
     * main thread, where the ViewPager may be touched. Each message moves the carousel to
     * currentPage and then raises it by one.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            vp_banner.setCurrentItem(currentPage++);
        }
    };

    /**
     * Backs the sub-category grid adapter; only getCategory fills it, appending filtered and
     * sorted entries.
     */
    private List<ProductCategory> categorys = new ArrayList<>();
    /**
     * Tile entries in tile order: index i belongs to iv_local(i+1), both for the image in getTxt
     * and for the tap in onClick.
     */
    private List<BaseTxt> locals = new ArrayList<>();
    /**
     * The same list object is handed to ProductListAdapter, so initData clears and refills it in
     * place instead of replacing it.
     */
    private List<Product> products = new ArrayList<>();
    /**
     * Set by the geocode chain or by CheckCityAcrivity's result. useAreaId feeds the product
     * request and the list screens opened from here, and cityAreaId feeds the served-city check.
     */
    private LocalArea localArea;
    private AMapLocationClient locationClient;
    /**
     * Used both as the parent id in getCategory and as the "name" key in getBanners.
     */
    private String categoryId = "40702";

    /**
     * Orders sub-categories by ascending getOrder(), e.g. orders 3, 1, 2 come out as 1, 2, 3.
     */
    Comparator<ProductCategory> comparator = new Comparator<ProductCategory>() {
        @Override
        public int compare(ProductCategory p1, ProductCategory p2) {
            return p1.getOrder()-p2.getOrder();
        }
    };

    /**
     * Binds views and adapters, starts the carousel timer, shows the loading dialog and fires the
     * banner, category and tile requests that need no area. It then starts location, directly
     * below API 23 or through the runtime permission check from 23 on. The loading dialog is
     * closed later by initData or on a location failure, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_service);
        dialog = new ToastDialog(this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        layout_position = (LinearLayout) findViewById(R.id.layout_position);
        tv_title = (TextView) findViewById(R.id.tv_title);
        vp_banner = (MyViewPager) findViewById(R.id.vp_banner);
        layout_banner_nav = (LinearLayout) findViewById(R.id.layout_banner_nav);

        gv_category = (MyGridView) findViewById(R.id.gv_category);
        listView = (MyListView) findViewById(R.id.listView);
        iv_no_product = (ImageView) findViewById(R.id.iv_no_product);
        layout_more_img = (RelativeLayout) findViewById(R.id.layout_more_img);
        iv_single_img = (ImageView) findViewById(R.id.iv_single_img);

        iv_local1 = (ImageView) findViewById(R.id.iv_local1);
        iv_local2 = (ImageView) findViewById(R.id.iv_local2);
        iv_local3 = (ImageView) findViewById(R.id.iv_local3);
        iv_local4 = (ImageView) findViewById(R.id.iv_local4);
        iv_local5 = (ImageView) findViewById(R.id.iv_local5);
        iv_local6 = (ImageView) findViewById(R.id.iv_local6);

        categoryAdapter = new SecondCategoryAdapter(this, categorys);
        gv_category.setAdapter(categoryAdapter);

        gv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Category taps do nothing until an area is known, since the product list screen
                // is given the area id along with the category id and name.
                if (localArea != null) {
                    ProductCategory productCategory = categorys.get(position);
                    Intent intent = new Intent(LocalServiceActivity.this,ProductListActivity.class);
                    intent.putExtra("productCategoryId",productCategory.getId());
                    intent.putExtra("title",productCategory.getName());
                    intent.putExtra("areaId", localArea.getUseAreaId());
                    startActivity(intent);
                }
            }
        });

        // The adapter gets type 0 and an empty cart-change callback, so nothing on this screen
        // reacts when a row changes the cart.
        adapter = new ProductListAdapter(this,products,0, new ProductListAdapter.CartChangeListener() {
            @Override
            public void cartChange() {

            }
        });
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header handling here, so the tapped position indexes products
                // directly.
                Product product = products.get(position);
                Intent intent = new Intent(LocalServiceActivity.this,ProductDetailActivity.class);
                intent.putExtra("productId",product.getId());
                startActivity(intent);
            }
        });

        vp_banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Recording the selected page lets the timer continue from a page the user swiped
                // to.
                currentPage = position;
                // points is null until imagePlay runs, and imagePlay only runs with two or more
                // banners.
                if (points != null) {
                    for (int i = 0; i < points.length; i++) {
                        // The pager reports very large positions, so the dot is picked by position
                        // modulo the dot count; e.g. position 7 with 3 banners lights dot 1.
                        if (position % points.length == i) {
                            points[i].setImageResource(R.drawable.banner_circle_on);
                        } else {
                            points[i].setImageResource(R.drawable.banner_circle_off);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Timer thread that posts an empty message every 3000 ms and leaves the page change to the
        // handler on the main thread. It keeps running until isStop turns true in onDestroy, and
        // an interrupt is only logged before the loop goes on.
        new Thread(){
            @Override
            public void run() {
                while (!isStop) {
                    try {
                        handler.sendEmptyMessage(0);
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

        iv_back.setOnClickListener(this);
        layout_position.setOnClickListener(this);
        iv_local1.setOnClickListener(this);
        iv_local2.setOnClickListener(this);
        iv_local3.setOnClickListener(this);
        iv_local4.setOnClickListener(this);
        iv_local5.setOnClickListener(this);
        iv_local6.setOnClickListener(this);
        // Shown before any request; it is closed when the product request returns, when location
        // reports an error, or when a button of the location-fail dialog is pressed.
        dialog.show();
        getBanners();
        getCategory(categoryId);

        // MyApplication.isHide picks which tile set the server returns; the same flag later drops
        // pulled-off products in initData.
        if (MyApplication.isHide) {
            getTxt("localService_standby");
        } else {
            getTxt("localService");
        }

        // From API 23 location permission must be granted at runtime, so showContacts checks or
        // requests it before location starts.
        if (Build.VERSION.SDK_INT >= 23) {
            showContacts();
        } else {
            //开启定位
            initLocation();
        }

    }

    /**
     * 开启定位
     */
    private void initLocation(){
        //初始化client
        if (locationClient == null) {
            // A single client is built on the first call and kept; later calls only restart it
            // with the listener and options set here.
            locationClient = new AMapLocationClient(this);
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // The first callback stops the client, so only one fix is used per start even
                    // though the options ask for continuous updates every 2 s.
                    locationClient.stopLocation();
                    if (aMapLocation != null) {
                        if (aMapLocation.getErrorCode() == 0) {
                            // A fresh LocalArea replaces any earlier one. Its name is the POI
                            // name, else the AOI name, else empty so that the reverse geocode can
                            // fill it with the neighborhood.
                            localArea = new LocalArea();
                            String name = "";
                            if (!TextUtils.isEmpty(aMapLocation.getPoiName())) {
                                name = aMapLocation.getPoiName();
                            } else {
                                if (!TextUtils.isEmpty(aMapLocation.getAoiName())) {
                                    name = aMapLocation.getAoiName();
                                }
                            }

                            localArea.setName(name);
                            // The same GeocodeSearch serves both steps: the reverse query below
                            // lands in onRegeocodeSearched, which issues the forward city query
                            // that lands in onGeocodeSearched.
                            GeocodeSearch geocodeSearch = new GeocodeSearch(LocalServiceActivity.this);
                            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                                @Override
                                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                                    // A non-success code or a missing result or address ends the
                                    // chain and offers a manual city choice instead.
                                    if (i != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
                                        showLocalFail();
                                        return;
                                    }
                                    Log.i("info",regeocodeResult.toString());
                                    //返回城市的区域名
                                    if (TextUtils.isEmpty(localArea.getName())) {
                                        // The neighborhood is used as the title only when neither
                                        // a POI nor an AOI name was found.
                                        localArea.setName(regeocodeResult.getRegeocodeAddress().getNeighborhood());
                                    }
                                    // The reverse geocode yields the adcode of the located address
                                    // as areaId; the city-level id comes from the next step.
                                    localArea.setAreaId(regeocodeResult.getRegeocodeAddress().getAdCode());
                                    localArea.setCityName(regeocodeResult.getRegeocodeAddress().getCity());
                                    // Posted with runOnUiThread so the TextView is updated on the
                                    // main thread whatever thread delivers this callback.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            tv_title.setText(localArea.getName());
                                        }
                                    });
                                    // Forward-geocodes the city name, narrowed by the city code,
                                    // to get the adcode of the city itself rather than of the
                                    // located address.
                                    GeocodeQuery query = new GeocodeQuery(regeocodeResult.getRegeocodeAddress().getCity(),regeocodeResult.getRegeocodeAddress().getCityCode());
                                    geocodeSearch.getFromLocationNameAsyn(query);

                                }

                                @Override
                                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                                    // An empty or missing address list also counts as failure,
                                    // because element 0 is read next.
                                    if (i != AMapException.CODE_AMAP_SUCCESS || geocodeResult == null || geocodeResult.getGeocodeAddressList() == null || geocodeResult.getGeocodeAddressList().isEmpty()) {
                                        showLocalFail();
                                        return;
                                    }
                                    Log.i("info",geocodeResult.toString());
                                    //返回城市的adcode
                                    localArea.setCityAreaId(geocodeResult.getGeocodeAddressList().get(0).getAdcode());
                                    // Both ids take the first city match, so products are first
                                    // loaded for the whole city.
                                    localArea.setUseAreaId(geocodeResult.getGeocodeAddressList().get(0).getAdcode());
                                    // Only here is the area complete, so the product list loads
                                    // and the served-city check runs; initData also closes the
                                    // loading dialog.
                                    initData(localArea.getUseAreaId());
                                    getArea(localArea.getCityAreaId());
                                }
                            });
                            //逆地理通过经纬度反地址
                            LatLonPoint point = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                            // Reverse geocode within a 100 m radius of the fix, using the AMap
                            // coordinate system.
                            RegeocodeQuery query = new RegeocodeQuery(point,100, GeocodeSearch.AMAP);
                            geocodeSearch.getFromLocationAsyn(query);

                        } else {
                            //手机上的定位服务是否开启
                            showOpenLocal();
                            // Location returned an error: the prompt asks about location services,
                            // and the loading dialog is closed because no product request is
                            // pending.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    } else {
                        //手机上的定位服务是否开启
                        showOpenLocal();
                        // A null location is handled the same way as an error code.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                }
            });

            // GPS is preferred, the network timeout is 15 s, the interval 2 s, address details are
            // requested, and continuous mode and sensors are on; the listener still stops after
            // the first fix.
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setGpsFirst(true);
            option.setHttpTimeOut(15000);
            option.setInterval(2000);
            option.setNeedAddress(true);
            option.setOnceLocation(false);
            option.setSensorEnable(true);
            locationClient.setLocationOption(option);
            locationClient.startLocation();
        } else {
            // The client already exists, so it is only restarted with its earlier listener and
            // options.
            locationClient.startLocation();
        }

    }

    /**
     * 版本大于等于23，先判断定位权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void showContacts() {
        // Location starts only when both coarse and fine permissions are granted. Otherwise both
        // are requested under code 100, and the answer arrives in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            //开启定位
            initLocation();
        } else {
            // Code 100 is reused later for CheckCityAcrivity, but permission answers and activity
            // results arrive in separate callbacks, so the two do not mix.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        }

    }

    /**
     * Only grantResults[0], the coarse-location answer, decides the branch. A denial or an empty
     * result, which the platform gives when the request is cancelled, leads to the manual city
     * dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //同意定位
                //开启定位
                initLocation();
            } else {
                showLocalFail();
            }
        }
    }

    /**
     * 获取本地生活固定图片信息
     */
    private void getTxt(String id) {
        // Fetches the tile definitions stored under id. Each entry gives an image file for one
        // tile plus the category id and title used when that tile is tapped.
        String path = "http://www.healthshop.example/app/read";
        RequestParams params = new RequestParams(path);
        params.addQueryStringParameter("name",id);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("info",s);
                try {
                    JSONObject result = new JSONObject(s);
                    // A reply without "type" or "t" throws JSONException, which is only logged, so
                    // the tiles keep their layout images; request errors are ignored the same way.
                    if ("success".equals(result.getString("type"))) {
                        String ads = result.getString("t");
                        Gson gson = new Gson();
                        TypeToken<List<BaseTxt>> typeToken = new TypeToken<List<BaseTxt>>() {};
                        // Entries are appended to locals, so the order of the reply fixes which
                        // tile each entry belongs to.
                        locals.addAll(gson.fromJson(ads,typeToken.getType()));
                        ImageOptions options = new ImageOptions.Builder()
                                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                                .setLoadingDrawableId(R.drawable.banner_default_img_big)
                                .setFailureDrawableId(R.drawable.banner_default_img_big)
                                .setUseMemCache(true)
                                .build();
                        // Only the first six entries get an image. With fewer than six, the
                        // remaining tiles keep their layout content and their taps are refused by
                        // the size checks in onClick.
                        for(int i = 0;i < locals.size();i++) {
                            if (i == 0) {
                                x.image().bind(iv_local1,"http://www.healthshop.example/resources/app/img/local/" + locals.get(i).getImage(),options);
                            } else if (i == 1) {
                                x.image().bind(iv_local2,"http://www.healthshop.example/resources/app/img/local/" + locals.get(i).getImage(),options);
                            } else if (i == 2) {
                                x.image().bind(iv_local3,"http://www.healthshop.example/resources/app/img/local/" + locals.get(i).getImage(),options);
                            } else if (i == 3) {
                                x.image().bind(iv_local4,"http://www.healthshop.example/resources/app/img/local/" + locals.get(i).getImage(),options);
                            } else if (i == 4) {
                                x.image().bind(iv_local5,"http://www.healthshop.example/resources/app/img/local/" + locals.get(i).getImage(),options);
                            } else if (i == 5) {
                                x.image().bind(iv_local6,"http://www.healthshop.example/resources/app/img/local/" + locals.get(i).getImage(),options);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 根据区域ID获取用户当地的产品信息
     * @param areaId
     */
    private void initData(String areaId) {
        // The list is cleared and redrawn before the request so products of the previous area do
        // not stay on screen while the new area loads.
        products.clear();
        adapter.notifyDataSetChanged();
        String path = "http://www.healthshop.example/app/product/index_page";
        RequestParams params = new RequestParams(path);
        params.addQueryStringParameter("areaId",areaId);
        // Only the first page of 20 products is requested; no later pages are fetched.
        params.addQueryStringParameter("pageNumber","1");
        params.addQueryStringParameter("pageSize","20");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("info",s);
                try {
                    JSONObject result = new JSONObject(s);
                    if ("success".equals(result.getString("type"))) {
                        String products = result.getString("t");
                        Gson gson = new Gson();
                        TypeToken<List<Product>> typeToken = new TypeToken<List<Product>>() {};
                        List<Product> products1 = gson.fromJson(products,typeToken.getType());

                        // With isHide set, products flagged appIsPullOff are dropped; e.g. 20
                        // returned with 3 flagged leaves 17 rows.
                        if (MyApplication.isHide) {
                            for(Product p :products1) {
                                if (!p.isAppIsPullOff()) {
                                    LocalServiceActivity.this.products.add(p);
                                }
                            }
                        } else {
                            LocalServiceActivity.this.products.addAll(products1);
                        }
                        adapter.notifyDataSetChanged();
                        // The empty-state image shows when nothing remains after filtering and
                        // hides once there is at least one product.
                        if (LocalServiceActivity.this.products.size() > 0) {
                            iv_no_product.setVisibility(View.GONE);
                        } else {
                            iv_no_product.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The loading dialog closes after any reply that reaches onSuccess. If its type is
                // not "success", the list stays empty and the empty-state image keeps its previous
                // visibility.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed request shows the empty-state image and also closes the loading dialog.
                iv_no_product.setVisibility(View.VISIBLE);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 获取二级产品分类
     * @param id 父分类ID
     */
    private void getCategory(String id) {
        // Fetches node id and shows its children in the grid. Results are appended, and the method
        // is only called from onCreate.
        String path = "http://www.healthshop.example/app/product_category/index";
        RequestParams params = new RequestParams(path);
        params.addQueryStringParameter("id",id);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("info",s);
                try {
                    JSONObject result = new JSONObject(s);
                    if ("success".equals(result.getString("type"))) {
                        JSONObject t = result.getJSONObject("t");
                        String children = t.getString("children");
                        Gson gson = new Gson();
                        TypeToken<List<ProductCategory>> typeToken = new TypeToken<List<ProductCategory>>() {};
                        List<ProductCategory> productCategories = gson.fromJson(children,typeToken.getType());
                        // Pulled-off children are skipped before sorting.
                        for (int i = 0;i<productCategories.size();i++) {
                            if (!productCategories.get(i).isPullOff()) {
                                categorys.add(productCategories.get(i));
                            }
                        }
                        // Sorted after filtering, so the grid lists the remaining categories by
                        // ascending order value.
                        Collections.sort(categorys,comparator);
                        categoryAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 判断所在地区是否开通本地生活
     * @param areaId
     */
    private void getArea(String areaId) {
        // Asks for the served areas matching the city id. Only an empty list matters: it opens the
        // not-served dialog, while a non-empty list or a request error does nothing.
        String path = "http://www.healthshop.example/app/product/all_native_country";
        RequestParams params = new RequestParams(path);
        params.addQueryStringParameter("areaId",areaId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("info",s);
                try {
                    JSONObject result = new JSONObject(s);
                    if ("success".equals(result.getString("type"))) {
                        String areas = result.getString("t");
                        Gson gson = new Gson();
                        TypeToken<List<LocalArea>> typeToken = new TypeToken<List<LocalArea>>() {};
                        List<LocalArea> areas1 = gson.fromJson(areas,typeToken.getType());
                        if (areas1.size() == 0) {
                            showNoLocal();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 显示未开通本地生活的提示框
     */
    private void showNoLocal() {
        // Builds a frameless dialog, centred and 231.5 dp wide, that names the city in quotes and
        // offers to choose another city.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_no_local_service,null);
        ImageView close = (ImageView) view.findViewById(R.id.iv_close);
        TextView tv_area = (TextView) view.findViewById(R.id.tv_area);
        View go_next = view.findViewById(R.id.go_next);
        // Reads localArea, which is set on every path that calls getArea before it.
        tv_area.setText("“" + localArea.getCityName() + "”");
        final Dialog noLoclDailog = new Dialog(this, R.style.NoFrameNoDim_Dialog);
        noLoclDailog.setContentView(view);
        Window dialogWindow = noLoclDailog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = CommonUtils.dip2px(this,231.5f);
        dialogWindow.setAttributes(lp);
        noLoclDailog.show();

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noLoclDailog.dismiss();
            }
        });
        // Closes this dialog and starts CheckCityAcrivity under code 100, so the chosen city comes
        // back through onActivityResult; the current localArea is passed along.
        go_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                noLoclDailog.dismiss();
                Intent intent = new Intent(LocalServiceActivity.this,CheckCityAcrivity.class);
                intent.putExtra("localArea",localArea);
                startActivityForResult(intent,100);
            }
        });

    }

    /**
     * 定位不成功，手动选择城市
     */
    private void showLocalFail() {
        // Same sizing as showNoLocal but without a city name. Both buttons also close the loading
        // dialog, which is still open when the geocode chain stops part way.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_local_fail,null);
        ImageView close = (ImageView) view.findViewById(R.id.iv_close);
        View go_next = view.findViewById(R.id.go_next);
        final Dialog noLoclDailog = new Dialog(this, R.style.NoFrameNoDim_Dialog);
        noLoclDailog.setContentView(view);
        Window dialogWindow = noLoclDailog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = CommonUtils.dip2px(this,231.5f);
        dialogWindow.setAttributes(lp);
        noLoclDailog.show();

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowing checks cover the case where the loading dialog was already closed,
                // as when showOpenLocal led here.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                noLoclDailog.dismiss();
            }
        });
        go_next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                noLoclDailog.dismiss();
                Intent intent = new Intent(LocalServiceActivity.this,CheckCityAcrivity.class);
                // localArea can still be null here, when no fix arrived, or partly filled when
                // geocoding stopped part way.
                intent.putExtra("localArea",localArea);
                startActivityForResult(intent,100);
            }
        });

    }

    /**
     * 提示用户定位服务未打开
     */
    private void showOpenLocal() {
        // Centred prompt, 265 dp wide, shown when location returned an error or nothing at all.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_open_local,null);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);

        final Dialog openLoclDailog = new Dialog(this, R.style.NoFrameNoDim_Dialog);
        openLoclDailog.setContentView(view);
        Window dialogWindow = openLoclDailog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = CommonUtils.dip2px(this,265.0f);
        dialogWindow.setAttributes(lp);
        openLoclDailog.show();

        // Cancelling falls back to the manual city dialog, so the user can still reach an area.
        tv_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocalFail();
                openLoclDailog.dismiss();
            }
        });

        // Confirming closes the whole activity, not only the dialog.
        tv_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                openLoclDailog.dismiss();
            }
        });
    }

    /**
     * 获取广告图片
     */
    private void getBanners() {
        // Reads the banner list from the same endpoint as getTxt, keyed by categoryId.
        String path = "http://www.healthshop.example/app/read";
        RequestParams params = new RequestParams(path);
        params.addQueryStringParameter("name",categoryId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("info",s);
                try {
                    JSONObject result = new JSONObject(s);
                    if ("success".equals(result.getString("type"))) {
                        String ads = result.getString("t");
                        Gson gson = new Gson();
                        TypeToken<List<Ad>> typeToken = new TypeToken<List<Ad>>() {};
                        banners.addAll(gson.fromJson(ads,typeToken.getType()));
                        // Two or more ads use the sliding carousel and one ad uses the static
                        // image. With none, the static image view is shown and nothing is bound to
                        // it.
                        if (banners.size() > 1) {
                            iv_single_img.setVisibility(View.GONE);
                            layout_more_img.setVisibility(View.VISIBLE);
                            imagePlay();
                        } else {
                            iv_single_img.setVisibility(View.VISIBLE);
                            layout_more_img.setVisibility(View.GONE);
                            if (banners.size() == 1) {
                                ImageOptions options = new ImageOptions.Builder()
                                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                                        .setLoadingDrawableId(R.drawable.banner_default_img_big)
                                        .setFailureDrawableId(R.drawable.banner_default_img_big).setUseMemCache(true)
                                        .build();
                                x.image().bind(iv_single_img,"http://www.healthshop.example/resources/app/img/banner/" + banners.get(0).getImage(),options);
                                // Only the single static banner needs this listener; carousel
                                // views get theirs in imagePlay. Type "url" opens a web page with
                                // the Android and share URLs, type "id" opens product detail with
                                // the ad's url as product id, and any other type does nothing.
                                iv_single_img.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Ad ad = banners.get(0);
                                        if ("url".equals(ad.getType())) {
                                            Intent intent = new Intent(LocalServiceActivity.this,BaseWebActivity.class);
                                            intent.putExtra("url",ad.getAndroidUrl());
                                            intent.putExtra("shareUrl",ad.getAndroidShareUrl());
                                            intent.putExtra("title",ad.getTitle());
                                            startActivity(intent);
                                        } else if ("id".equals(ad.getType())) {
                                            Intent intent = new Intent(LocalServiceActivity.this,ProductDetailActivity.class);
                                            intent.putExtra("productId",ad.getUrl());
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 根据广告信息设置图片在viewpager中轮播
     */
    private void imagePlay() {
        // Creates one ImageView per banner, or two per banner when there are exactly two, and one
        // dot per banner, all in banner order.
        imageViews = new ArrayList<>();
        // There is one dot per banner however many views are made, which is why onPageSelected
        // takes the page modulo the dot count.
        points = new ImageView[banners.size()];
        for (int i = 0; i < banners.size(); i++) {
            // 只有两张图时每张建两个视图，避免相邻两页共用同一个视图
            for (int k = 0; k < (banners.size() == 2 ? 2 : 1); k++) {
            ImageView iv = new ImageView(this);

            ImageOptions options = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.drawable.banner_default_img_big)
                    .setFailureDrawableId(R.drawable.banner_default_img_big).setUseMemCache(true)
                    .build();

            x.image().bind(iv,"http://www.healthshop.example/resources/app/img/banner/" + banners.get(i).getImage(),options);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // The tag holds the banner index, so both copies of a banner open the same ad.
            iv.setTag(i);
            imageViews.add(iv);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index comes from the tag because the loop variable changes and cannot be
                    // captured by the anonymous listener; the type dispatch matches the static
                    // banner's listener.
                    int tag = (int) v.getTag();
                    Ad ad = banners.get(tag);
                    if ("url".equals(ad.getType())) {
                        Intent intent = new Intent(LocalServiceActivity.this,BaseWebActivity.class);
                        intent.putExtra("url",ad.getAndroidUrl());
                        intent.putExtra("shareUrl",ad.getAndroidShareUrl());
                        intent.putExtra("title",ad.getTitle());
                        startActivity(intent);
                    } else if ("id".equals(ad.getType())) {
                        Intent intent = new Intent(LocalServiceActivity.this,ProductDetailActivity.class);
                        intent.putExtra("productId",ad.getUrl());
                        startActivity(intent);
                    }
                }
            });
            }

            // The first dot starts lit to match page 0; each dot gets 5 dp padding left and right.
            points[i] = new ImageView(this);
            if (i == 0) {
                points[i].setImageResource(R.drawable.banner_circle_on);
            } else {
                points[i].setImageResource(R.drawable.banner_circle_off);
            }
            points[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            points[i].setPadding(CommonUtils.dip2px(this,5),0,CommonUtils.dip2px(this,5),0);
            layout_banner_nav.addView(points[i]);
        }
        if (banners.size() == 2) {
            // With two banners the loop produced A, A, B, B. Swapping positions 1 and 2 gives A,
            // B, A, B, so page p shows banner p % 2, which matches dot p % 2.
            Collections.swap(imageViews, 1, 2);
        }
        // The adapter is set only after imageViews is complete, because instantiateItem reads that
        // list.
        bannerAdapter = new MyBannnerAdapter();
        vp_banner.setAdapter(bannerAdapter);
    }

    /**
     * Handles the back button, the location bar and the six tiles. Tile n opens
     * ProductListActivity for locals entry n-1 with the current use-area id, and only does so once
     * an area exists and the tile list has at least n entries.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // City choice opens even while localArea is still null; the pick returns through
            // onActivityResult under code 100.
            case R.id.layout_position:
                intent = new Intent(this, CheckCityAcrivity.class);
                intent.putExtra("localArea",localArea);
                startActivityForResult(intent,100);
                break;
            case R.id.iv_local1:
                if (localArea != null && locals.size() > 0) {
                    intent = new Intent(this, ProductListActivity.class);
                    intent.putExtra("productCategoryId", locals.get(0).getId());
                    intent.putExtra("title", locals.get(0).getTitle());
                    intent.putExtra("areaId", localArea.getUseAreaId());
                    startActivity(intent);
                }
                break;
            case R.id.iv_local2:
                if (localArea != null && locals.size() > 1) {
                    intent = new Intent(this, ProductListActivity.class);
                    intent.putExtra("productCategoryId", locals.get(1).getId());
                    intent.putExtra("title", locals.get(1).getTitle());
                    intent.putExtra("areaId", localArea.getUseAreaId());
                    startActivity(intent);
                }
                break;
            case R.id.iv_local3:
                if (localArea != null && locals.size() > 2) {
                    intent = new Intent(this, ProductListActivity.class);
                    intent.putExtra("productCategoryId", locals.get(2).getId());
                    intent.putExtra("title", locals.get(2).getTitle());
                    intent.putExtra("areaId", localArea.getUseAreaId());
                    startActivity(intent);
                }
                break;
            case R.id.iv_local4:
                if (localArea != null && locals.size() > 3) {
                    intent = new Intent(this, ProductListActivity.class);
                    intent.putExtra("productCategoryId", locals.get(3).getId());
                    intent.putExtra("title", locals.get(3).getTitle());
                    intent.putExtra("areaId", localArea.getUseAreaId());
                    startActivity(intent);
                }
                break;
            case R.id.iv_local5:
                if (localArea != null && locals.size() > 4) {
                    intent = new Intent(this, ProductListActivity.class);
                    intent.putExtra("productCategoryId", locals.get(4).getId());
                    intent.putExtra("title", locals.get(4).getTitle());
                    intent.putExtra("areaId", localArea.getUseAreaId());
                    startActivity(intent);
                }
                break;
            case R.id.iv_local6:
                if (localArea != null && locals.size() > 5) {
                    intent = new Intent(this, ProductListActivity.class);
                    intent.putExtra("productCategoryId", locals.get(5).getId());
                    intent.putExtra("title", locals.get(5).getTitle());
                    intent.putExtra("areaId", localArea.getUseAreaId());
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every route to CheckCityAcrivity uses code 100, so any OK result replaces localArea, reloads
     * the products, reruns the served-city check and retitles the screen. Other results leave the
     * screen as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode && requestCode == 100) {
            // An OK result must carry a LocalArea under "localArea", because its id getters are
            // called at once.
            localArea = (LocalArea) data.getSerializableExtra("localArea");
            initData(localArea.getUseAreaId());
            getArea(localArea.getCityAreaId());
            tv_title.setText(localArea.getName());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Ends the timer loop; the thread exits once its current 3 s sleep finishes and it
        // rechecks the flag.
        isStop = true;
        if (locationClient != null) {
            // Releases the AMap client and clears the field, so a later initLocation would build a
            // new one.
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }

    /**
     * Endless pager over the prepared imageViews. Each position reuses the view at position modulo
     * the list size, so views are moved between slots rather than created per page.
     */
    class MyBannnerAdapter extends PagerAdapter {

        // 页数极大，实现无限循环轮播
        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages mean the pager never reaches an end under normal scrolling.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Nothing is removed here. instantiateItem detaches a reused view from its current parent
         * before adding it again, so each view sits in one place at a time.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Guards against an empty list; imagePlay only builds views for two or more banners,
            // so a set adapter has at least two.
            if (imageViews.size() == 0) {
                return null;
            }
            // E.g. with 3 banners, position 10 takes view 10 % 3 = 1.
            ImageView v = imageViews.get(position % imageViews.size());
            // A view already attached for another position must be removed first, because a View
            // can have only one parent.
            ViewParent vp = v.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(v);
            }

            // The same view is added and returned as the page key, which isViewFromObject matches
            // by identity.
            container.addView(imageViews.get(position%imageViews.size()));
            return imageViews.get(position%imageViews.size());
        }
    }
}
