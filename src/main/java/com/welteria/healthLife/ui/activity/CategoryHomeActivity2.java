/*
 * Shows a product category landing screen: a banner carousel, a grid of subcategories, three
 * featured products in fixed slots, a list of the remaining products and a cart badge. onCreate
 * wires views, adapters and click handlers, starts a background thread that posts a banner page
 * index to a main-thread Handler every three seconds, and then fires three asynchronous xUtils
 * HTTP requests whose callbacks parse JSON with Gson, fill the shared lists and notify the
 * adapters. The cart count is requested again on every onStart and is also taken from the cart
 * screen's result. The banner pager reports an almost endless page count and maps each position
 * onto a small pool of ImageViews by modulo, while the indicator dots follow the same modulo.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.MyApplication;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.CategoryHomeAdapter2_1;
import com.welteria.healthLife.adapter.SecondCategoryAdapter;
import com.welteria.healthLife.model.Ad;
import com.welteria.healthLife.model.Product;
import com.welteria.healthLife.model.ProductCategory;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.view.DragFrameLayout;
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

public class CategoryHomeActivity2 extends Activity implements View.OnClickListener {

    private RelativeLayout layout_title;
    private ImageView iv_back; //返回
    private TextView tv_title; //标题
    private ImageView iv_search; //搜索
    private MyViewPager vp_banner; //广告栏
    private LinearLayout layout_banner_nav; //导航栏
    private MyGridView gv_category; //分类
    private DragFrameLayout layout_content; //购物车图标
    private TextView tv_cart_num;
    private RelativeLayout layout_more_img;
    private ImageView iv_single_img;
    private MyListView listView;
    private LinearLayout layout_product;
    private LinearLayout layout_product1;
    private LinearLayout layout_product2;
    private LinearLayout layout_product3;
    private ImageView iv_product1;
    private ImageView iv_product2;
    private ImageView iv_product3;
    private TextView tv_product_name1;
    private TextView tv_product_name2;
    private TextView tv_product_name3;
    private TextView tv_member_price1;
    private TextView tv_member_price2;
    private TextView tv_member_price3;
    private TextView tv_price1;
    private TextView tv_price2;
    private TextView tv_price3;
    private LinearLayout layout_tree_product; //产品数量小于3隐藏
    private LinearLayout layout_empty_data;
    private ScrollView scrollView;

    private CategoryHomeAdapter2_1 adapter;
    private SecondCategoryAdapter categoryAdapter;
    private MyBannnerAdapter bannerAdapter;
    /**
     * Subcategories that survived filtering, sorted by order; passed to the grid adapter at
     * creation and afterwards only appended to, followed by notifyDataSetChanged.
     */
    private List<ProductCategory> categorys = new ArrayList<>();
    /**
     * Ads returned by getBanners; the carousel pages store an index into this list as their view
     * tag.
     */
    private List<Ad> banners = new ArrayList<>();
    /**
     * Pool of carousel pages reused by the pager adapter; it holds four views when there are two
     * banners, otherwise one per banner.
     */
    private List<ImageView> imageViews; //轮播条图片
    /**
     * One indicator dot per banner; it stays null until imagePlay runs, which is why
     * onPageSelected checks it.
     */
    private ImageView[] points; //轮播的指示点
    /**
     * Next page index the autoplay thread posts; both that thread and onPageSelected write it, so
     * both hold the activity's monitor while doing so.
     */
    private int currentPage = 0;
    /**
     * Volatile so the autoplay loop on its own thread sees the true written by onDestroy on the
     * main thread.
     */
    private volatile boolean isStop = false;
    private Handler handler = new Handler(){
        // Receives page indexes from the autoplay thread and applies them on the main thread,
        // where the ViewPager may be touched.
        @Override
        public void handleMessage(Message msg) {
            // The page index travels in msg.what; sendEmptyMessage(n) sets what to n.
            int position = msg.what;
            vp_banner.setCurrentItem(position);
        }
    };

    private ToastDialog dialog;
    private String categoryId;
    private String title;
    /**
     * Last known cart item count; set both by the cart request and by the cart screen's result.
     */
    private int cartNum = 0;

    /**
     * The first three products of a page of three or more, shown in the fixed slots; onClick reads
     * indexes 0 to 2 from it.
     */
    private List<Product> products1 = new ArrayList<>();
    /**
     * Products shown in the list: everything after the first three, or all of them when there are
     * fewer than three.
     */
    private List<Product> products2 = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_home2);

        dialog = new ToastDialog(this);
        // The same category id is used as the product query id, the subcategory query id and the
        // banner query name.
        categoryId = getIntent().getStringExtra("categoryId");
        title = getIntent().getStringExtra("title");

        layout_title = (RelativeLayout) findViewById(R.id.layout_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        vp_banner = (MyViewPager) findViewById(R.id.vp_banner);
        layout_banner_nav = (LinearLayout) findViewById(R.id.layout_banner_nav);
        gv_category = (MyGridView) findViewById(R.id.gv_category);
        layout_content = (DragFrameLayout) findViewById(R.id.layout_content);
        tv_cart_num = (TextView) findViewById(R.id.tv_cart_num);
        layout_more_img = (RelativeLayout) findViewById(R.id.layout_more_img);
        iv_single_img = (ImageView) findViewById(R.id.iv_single_img);
        listView = (MyListView) findViewById(R.id.listView);
        layout_product1 = (LinearLayout) findViewById(R.id.layout_product1);
        layout_product2 = (LinearLayout) findViewById(R.id.layout_product2);
        layout_product3 = (LinearLayout) findViewById(R.id.layout_product3);
        iv_product1 = (ImageView) findViewById(R.id.iv_product1);
        iv_product2 = (ImageView) findViewById(R.id.iv_product2);
        iv_product3 = (ImageView) findViewById(R.id.iv_product3);
        tv_product_name1 = (TextView) findViewById(R.id.tv_product_name1);
        tv_product_name2 = (TextView) findViewById(R.id.tv_product_name2);
        tv_product_name3 = (TextView) findViewById(R.id.tv_product_name3);
        tv_member_price1 = (TextView) findViewById(R.id.tv_member_price1);
        tv_member_price2 = (TextView) findViewById(R.id.tv_member_price2);
        tv_member_price3 = (TextView) findViewById(R.id.tv_member_price3);
        tv_price1 = (TextView) findViewById(R.id.tv_price1);
        tv_price2 = (TextView) findViewById(R.id.tv_price2);
        tv_price3 = (TextView) findViewById(R.id.tv_price3);

        layout_product = (LinearLayout) findViewById(R.id.layout_product);
        layout_tree_product = (LinearLayout) findViewById(R.id.layout_tree_product);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);

        tv_title.setText(title);

        // The list adapter is built on products2, so initData fills that list and then calls
        // notifyDataSetChanged rather than creating a new adapter.
        adapter = new CategoryHomeAdapter2_1(this, products2);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is used directly as an index into products2, the list the
                // adapter was built on.
                Product product = products2.get(position);
                Intent intent = new Intent(CategoryHomeActivity2.this, ProductDetailActivity.class);
                intent.putExtra("productId", product.getId());
                startActivity(intent);
            }
        });

        categoryAdapter = new SecondCategoryAdapter(this, categorys);
        gv_category.setAdapter(categoryAdapter);
        gv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same position-to-index mapping as the product list, here into the sorted
                // categorys list.
                ProductCategory category = categorys.get(position);
                Intent intent = new Intent(CategoryHomeActivity2.this, ProductListActivity.class);
                intent.putExtra("productCategoryId", category.getId());
                intent.putExtra("title", category.getName());
                startActivity(intent);
            }
        });

        layout_content.setDragImageListener(new DragFrameLayout.DragImageClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(CategoryHomeActivity2.this, CartActivity.class);
                // Request code 100 is the one onActivityResult checks before reading the new cart
                // count.
                startActivityForResult(intent, 100);
            }
        });

        //初始化viewpager
        vp_banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps currentPage in step with manual swipes so the next autoplay tick continues
            // from the page the user chose.
            @Override
            public void onPageSelected(int position) {
                synchronized (CategoryHomeActivity2.this) {
                    currentPage = position;
                }
                if(points != null){
                    for(int i=0; i<points.length; i++){
                        // Virtual pages map to dots by modulo; with 3 dots, page 7 lights dot 1 (7
                        // % 3 = 1) and turns the others off.
                        if(position%points.length == i){
                            points[i].setImageResource(R.drawable.banner_circle_on);
                        }else{
                            points[i].setImageResource(R.drawable.banner_circle_off);
                        }
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //每3秒自动轮播
        new Thread(){
            // Autoplay loop: under the lock it posts currentPage and then increments it, so the
            // first post is 0 and the next is 1, then it sleeps three seconds. onPageSelected
            // writes the same counter, so the value posted next depends on what the pager last
            // reported.
            @Override
            public void run() {
                while(!isStop){
                    try {
                        synchronized (CategoryHomeActivity2.this) {
                            handler.sendEmptyMessage(currentPage++);
                        }
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

        layout_title.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        layout_product1.setOnClickListener(this);
        layout_product2.setOnClickListener(this);
        layout_product3.setOnClickListener(this);

        // The loading dialog is dismissed only by initData's callbacks; the banner, category and
        // cart requests leave it alone.
        dialog.show();
        // The three requests run concurrently and their callbacks arrive in no fixed order, each
        // touching only its own views and lists.
        getBanners();
        getCategory(categoryId);
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so the badge is refreshed after returning
        // from any other screen.
        setCartNum();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the autoplay loop after its current sleep; the thread is not interrupted.
        isStop = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the cart screen, started with code 100, updates the badge;
        // other results are ignored.
        if(resultCode == Activity.RESULT_OK && requestCode == 100){
            // A missing extra yields 0, which hides the badge in the branch below.
            cartNum = data.getIntExtra("cartNum", 0);
            if(cartNum > 0){
                tv_cart_num.setVisibility(View.VISIBLE);
                tv_cart_num.setText("" + cartNum);
            }else{
                tv_cart_num.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the first page of products for the category and splits them between the three fixed
     * slots and the list.
     */
    private void initData(){
        RequestParams params = new RequestParams("http://www.shop.example/app/product/page");
        params.addQueryStringParameter("id", categoryId);
        params.addQueryStringParameter("pageNumber", "1");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject json = new JSONObject(result);
                    // When type is not success nothing is shown or hidden, but the scroll reset
                    // and dialog dismissal below still run.
                    if("success".equals(json.getString("type"))){
                        // The "t" field holds the product array; the anonymous TypeToken keeps the
                        // List<Product> element type so Gson builds Product objects.
                        String data = json.getString("t");
                        Gson gson = new Gson();
                        TypeToken<List<Product>> token = new TypeToken<List<Product>>(){};
                        List<Product> temList = gson.fromJson(data, token.getType());
                        List<Product> productList = new ArrayList<>();
                        // When the global hide flag is set, products marked as pulled off the app
                        // are dropped before counting.
                        if(MyApplication.isHide){ //隐藏产品
                            for(Product product : temList){
                                if(product.isAppIsPullOff()){ //是否在app上下架
                                   continue;
                                }else{
                                    productList.add(product);
                                }
                            }
                        }else{
                            productList.addAll(temList);
                        }
                        // Example: 5 products put 0 to 2 into the fixed slots and 3 to 4 into the
                        // list; 2 products all go to the list and the three-slot row is hidden; 0
                        // shows the empty layout.
                        if(productList.size() > 0){
                            layout_empty_data.setVisibility(View.GONE);
                            layout_product.setVisibility(View.VISIBLE);
                            if(productList.size() > 0 && productList.size() < 3){
                                layout_tree_product.setVisibility(View.GONE);
                                products2.addAll(productList.subList(0, productList.size()));
                            }else{
                                // The subList views are copied into the fields by addAll, so later
                                // changes to productList do not reach them.
                                products1.addAll(productList.subList(0, 3));
                                products2.addAll(productList.subList(3, productList.size()));
                                // One options object is shared by the three fixed slots: stretched
                                // to fit, with the default image while loading and on failure.
                                ImageOptions options = new ImageOptions.Builder()
                                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                                        .setLoadingDrawableId(R.drawable.default_img)
                                        .setFailureDrawableId(R.drawable.default_img)
                                        .setUseMemCache(true)
                                        .build();
                                // A null image skips binding, so the slot keeps whatever its
                                // layout shows.
                                if(null != products1.get(0).getImage()){
                                    // Values starting with http are used as full URLs; anything
                                    // else is treated as a relative path and appended to a fixed
                                    // image base URL.
                                    if(products1.get(0).getImage().startsWith("http")){
                                        x.image().bind(iv_product1, products1.get(0).getImage(), options);
                                    }else{
                                        x.image().bind(iv_product1, "https://img11.360buyimg.com/n7/" + products1.get(0).getImage(), options);
                                    }

                                }
                                tv_product_name1.setText(products1.get(0).getName());
                                // The market price line always shows getPrice.
                                tv_price1.setText("市场价: ￥" + products1.get(0).getPrice());
                                // A member price of 0 means none is set, so the regular price is
                                // shown in the member price field instead.
                                if(products1.get(0).getMemberPrice() == 0){
                                    tv_member_price1.setText("￥" + products1.get(0).getPrice());
                                }else{
                                    tv_member_price1.setText("￥" + products1.get(0).getMemberPrice());
                                }

                                // Second slot, filled the same way as the first.
                                if(null != products1.get(1).getImage()){
                                    if(products1.get(1).getImage().startsWith("http")){
                                        x.image().bind(iv_product2, products1.get(1).getImage(), options);
                                    }else{
                                        x.image().bind(iv_product2, "https://img11.360buyimg.com/n7/" + products1.get(1).getImage(), options);
                                    }

                                }
                                tv_product_name2.setText(products1.get(1).getName());
                                tv_price2.setText("市场价: ￥" + products1.get(1).getPrice());
                                if(products1.get(1).getMemberPrice() == 0){
                                    tv_member_price2.setText("￥" + products1.get(1).getPrice());
                                }else{
                                    tv_member_price2.setText("￥" + products1.get(1).getMemberPrice());
                                }


                                // Third slot, filled the same way as the first.
                                if(null != products1.get(2).getImage()){
                                    if(products1.get(2).getImage().startsWith("http")){
                                        x.image().bind(iv_product3, products1.get(2).getImage(), options);
                                    }else{
                                        x.image().bind(iv_product3, "https://img11.360buyimg.com/n7/" + products1.get(2).getImage(), options);
                                    }

                                }
                                tv_product_name3.setText(products1.get(2).getName());
                                tv_price3.setText("市场价: ￥" + products1.get(2).getPrice());
                                if(products1.get(2).getMemberPrice() == 0){
                                    tv_member_price3.setText("￥" + products1.get(2).getPrice());
                                }else{
                                    tv_member_price3.setText("￥" + products1.get(2).getMemberPrice());
                                }
                            }
                            // Only the list needs notifying; the fixed slots were set directly
                            // above.
                            adapter.notifyDataSetChanged();
                        }else{ //无产品信息
                            layout_empty_data.setVisibility(View.VISIBLE);
                            layout_product.setVisibility(View.GONE);
                        }
                    }
                    // Moves the ScrollView back to its top after the content has changed.
                    scrollView.scrollTo(0, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success, a non-success type or a JSON error alike, so the dialog
                // never stays open after a response arrives.
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server failures dismiss the dialog and show a short failure toast;
                // nothing is added to the lists.
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                Toast.makeText(CategoryHomeActivity2.this, "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Requests the category and keeps its children as the subcategory grid.
     */
    private void getCategory(String id){
        RequestParams params = new RequestParams("http://www.shop.example/app/product_category/index");
        params.addQueryStringParameter("id", id);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject json = new JSONObject(result);
                    String type = json.getString("type");
                    if("success".equals(type)){
                        // The children array is nested inside the "t" object, unlike the product
                        // and banner responses where "t" is the array itself.
                        String data = json.getJSONObject("t").getString("children");
                        Gson gson = new Gson();
                        TypeToken<List<ProductCategory>> token = new TypeToken<List<ProductCategory>>(){};
                        List<ProductCategory> temList = gson.fromJson(data, token.getType());
                        // A child pulled off everywhere is always skipped; one pulled off only in
                        // the app is skipped only when the global hide flag is set.
                        for(int i=0; i<temList.size(); i++){
                            if(temList.get(i).isPullOff()){ //分类下架处理
                                continue;
                            }else{
                                if(MyApplication.isHide){ //隐藏产品时 处理隐藏产品
                                    if(temList.get(i).isAppIsPullOff()){ //隐藏产品
                                        continue;
                                    }else{ //未隐藏产品
                                        categorys.add(temList.get(i));
                                    }
                                }else{ //不隐藏产品
                                    categorys.add(temList.get(i));
                                }

                            }
                        }
                        // Sorted after all children are added, in ascending order value, before
                        // the grid is refreshed.
                        Collections.sort(categorys, comparator);
                        categoryAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored here, so the grid simply stays empty.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Ascending by order: for orders 3 and 1 it returns 2, so the category with order 1 comes
     * first; equal orders return 0.
     */
    Comparator<ProductCategory> comparator = new Comparator<ProductCategory>() {
        @Override
        public int compare(ProductCategory o1, ProductCategory o2) {
             return o1.getOrder() - o2.getOrder();
        }
    };

    /**
     * Fetches the cart count from the "num" field of "t" and shows the badge only for a count
     * above zero.
     */
    private void setCartNum(){
        RequestParams params = new RequestParams("http://www.shop.example/app/cart/cartNum");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject json = new JSONObject(result);
                    String type = json.getString("type");
                    if("success".equals(type)){
                        JSONObject t = json.getJSONObject("t");
                        cartNum = t.getInt("num");
                        // Zero or a negative count hides the badge instead of showing a number.
                        if(cartNum > 0){
                            tv_cart_num.setVisibility(View.VISIBLE);
                            tv_cart_num.setText("" + cartNum);
                        }else{
                            tv_cart_num.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure the badge keeps its previous state.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Fetches the ads for this category, sending the category id as the name parameter, and
     * chooses between a static image and a carousel.
     */
    private void getBanners(){
        RequestParams params = new RequestParams("http://www.shop.example/app/read");
        params.addQueryStringParameter("name", categoryId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject json = new JSONObject(result);
                    String type =json.getString("type");
                    if("success".equals(type)){
                        String data = json.getString("t");
                        Gson gson = new Gson();
                        TypeToken<List<Ad>> token = new TypeToken<List<Ad>>(){};
                        List<Ad> temList = gson.fromJson(data, token.getType());
                        // The new ads are appended to the shared list without clearing it first.
                        banners.addAll(temList);
                        // More than one ad uses the carousel; otherwise the single image view is
                        // shown, and with zero ads nothing is bound to it.
                        if(banners.size() > 1){
                            iv_single_img.setVisibility(View.GONE);
                            layout_more_img.setVisibility(View.VISIBLE);
                            imagePlay();
                        }else{
                            iv_single_img.setVisibility(View.VISIBLE);
                            layout_more_img.setVisibility(View.GONE);
                            if(banners.size() == 1){
                                ImageOptions options = new ImageOptions.Builder()
                                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                                        .setLoadingDrawableId(R.drawable.banner_default_img_big)
                                        .setFailureDrawableId(R.drawable.banner_default_img_big)
                                        .setUseMemCache(true)
                                        .build();
                                // Banner image values are relative paths appended to a fixed
                                // banner base URL.
                                x.image().bind(iv_single_img, "http://www.shop.example/resources/app/img/banner/" + banners.get(0).getImage(), options);
                                iv_single_img.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Ad ad = banners.get(0);
                                        // An ad of type url opens a web page with its Android URL,
                                        // share URL and title; type id treats the ad's url field
                                        // as a product id; any other type does nothing on click.
                                        if("url".equals(ad.getType())){
                                            Intent intent = new Intent(CategoryHomeActivity2.this, BaseWebActivity.class);
                                            intent.putExtra("url", ad.getAndroidUrl());
                                            intent.putExtra("shareUrl", ad.getAndroidShareUrl());
                                            intent.putExtra("title", ad.getTitle());
                                            startActivity(intent);
                                        }else if("id".equals(ad.getType())){
                                            Intent intent = new Intent(CategoryHomeActivity2.this, ProductDetailActivity.class);
                                            intent.putExtra("productId", ad.getUrl());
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
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Builds the carousel pool and the indicator dots from banners, then installs the pager
     * adapter; it must run after banners is filled.
     */
    private void imagePlay(){
        imageViews = new ArrayList<ImageView>();
        points = new ImageView[banners.size()];
        ImageView image;
        // Example: 2 banners give count 4 and pages bound to banners 0, 1, 0, 1; 3 banners give
        // count 3 with one page each.
        int count = banners.size() == 2 ? 4 : banners.size(); //两张时各复制一份，相邻页不共用同一视图
        for(int i=0; i<count; i++){
            image = new ImageView(this);
            ImageOptions options = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.drawable.banner_default_img_big)
                    .setFailureDrawableId(R.drawable.banner_default_img_big)
                    .setUseMemCache(true)
                    .build();
            // i modulo the banner count maps the duplicated pages back to their ad.
            x.image().bind(image, "http://www.shop.example/resources/app/img/banner/" + banners.get(i % banners.size()).getImage(), options);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // The tag holds the banner index rather than the page index, so a duplicated page
            // opens the same ad as the original.
            image.setTag(i % banners.size());
            imageViews.add(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads back the banner index stored in the tag when the page was built.
                    int position = (int) v.getTag();
                    Ad ad = banners.get(position);
                    if("url".equals(ad.getType())){
                        Intent intent = new Intent(CategoryHomeActivity2.this, BaseWebActivity.class);
                        intent.putExtra("url", ad.getAndroidUrl());
                        intent.putExtra("shareUrl", ad.getAndroidShareUrl());
                        intent.putExtra("title", ad.getTitle());
                        startActivity(intent);
                    }else if("id".equals(ad.getType())){
                        Intent intent = new Intent(CategoryHomeActivity2.this, ProductDetailActivity.class);
                        intent.putExtra("productId", ad.getUrl());
                        startActivity(intent);
                    }
                }
            });
            // Duplicated pages get no dot, so points ends with exactly one entry per banner.
            if(i >= banners.size()){
                continue;
            }

            points[i] = new ImageView(this);
            // The first dot starts lit because the pager starts at page 0.
            if(i == 0){
                points[i].setImageResource(R.drawable.banner_circle_on);
            }else{
                points[i].setImageResource(R.drawable.banner_circle_off);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            points[i].setLayoutParams(params);
            // Five dp of padding on each side spaces the dots apart; dip2px turns the dp value
            // into pixels for this screen.
            points[i].setPadding(CommonUtils.dip2px(this, 5), 0, CommonUtils.dip2px(this, 5), 0);
            layout_banner_nav.addView(points[i]);
        }

        // Set only after imageViews is complete, since instantiateItem reads from that list.
        bannerAdapter = new MyBannnerAdapter();
        vp_banner.setAdapter(bannerAdapter);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // A title click is registered but triggers no action.
            case R.id.layout_title:

                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                startActivity(new Intent(CategoryHomeActivity2.this, SearchActivity.class));
                break;
            // The three fixed slots open the product at index 0, 1 or 2 of products1.
            case R.id.layout_product1:
                Intent intent1 = new Intent(this, ProductDetailActivity.class);
                intent1.putExtra("productId", products1.get(0).getId());
                startActivity(intent1);
                break;
            case R.id.layout_product2:
                Intent intent2 = new Intent(this, ProductDetailActivity.class);
                intent2.putExtra("productId", products1.get(1).getId());
                startActivity(intent2);
                break;
            case R.id.layout_product3:
                Intent intent3 = new Intent(this, ProductDetailActivity.class);
                intent3.putExtra("productId", products1.get(2).getId());
                startActivity(intent3);
                break;
        }
    }

    //广告栏适配器
    class MyBannnerAdapter extends PagerAdapter {

        /**
         * An almost endless page count lets the autoplay counter and swipes keep moving forward;
         * every position is folded onto the pool by modulo.
         */
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the ImageView itself, as returned by instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Guards the modulo below against division by zero when the pool is empty.
            if(imageViews.size() == 0){
                return null;
            }

            // Example: a pool of 4 views maps position 9 to view 1.
            ImageView iv = imageViews.get(position % imageViews.size());
            ViewParent parent = iv.getParent();
            // A reused view may still be attached from an earlier position, and Android rejects
            // adding a view that already has a parent, so it is detached first.
            if(parent != null){
                ViewGroup p = (ViewGroup) parent;
                p.removeView(iv);
            }
            container.addView(imageViews.get(position % imageViews.size()));
            return imageViews.get(position % imageViews.size());
        }

        /**
         * Leaves the view in the container; instantiateItem detaches it from its parent when the
         * same pool view is needed again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
        }
    }
}
