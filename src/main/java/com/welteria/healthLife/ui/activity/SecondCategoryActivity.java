/*
 * Shows a second-level category screen for the category id passed in the intent: a banner
 * carousel, a grid of child categories, the first page of products and a cart badge. onCreate
 * wires the views and listeners. It then starts a background loop that every three seconds posts
 * to a main-thread Handler to advance the banner pager. It also fires four independent
 * asynchronous GET requests, whose callbacks fill shared lists and notify their adapters. The cart
 * count is re-read from the server in onStart, bumped locally by the product adapter's callback
 * and replaced by the cart screen's result. onDestroy sets the volatile flag that ends the
 * carousel loop.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.MyApplication;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.ProductListAdapter;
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

/**
 * 二级产品分类页面
 */

public class SecondCategoryActivity extends Activity implements View.OnClickListener {

    private TextView tv_title;

    private ImageView iv_back;//返回按钮
    private ImageView iv_search;//搜索按钮

    /**
     * The banner pager gets its adapter only from imagePlay, and layout_banner_nav receives one
     * dot per banner from the same method.
     */
    private MyViewPager vp_banner;
    private LinearLayout layout_banner_nav;
    private ScrollView scrollView;

    private MyGridView gv_category;
    private MyListView listView;
    private LinearLayout layout_empty_data;
    private DragFrameLayout layout_content;
    private TextView tv_cart_num;
    /**
     * getBanners makes layout_more_img visible for two or more banners and iv_single_img visible
     * otherwise.
     */
    private RelativeLayout layout_more_img;
    private ImageView iv_single_img;

    private SecondCategoryAdapter categoryAdapter;
    /**
     * These same list instances are handed to the adapters, so callbacks append to them and click
     * listeners index them by position.
     */
    private List<ProductCategory> categorys = new ArrayList<>();
    private ProductListAdapter adapter;
    private List<Product> products = new ArrayList<>();

    private String title;
    private ToastDialog dialog;
    private String categoryId;
    /**
     * The badge value is set from the server, from CartActivity's result, and incremented by the
     * product adapter's callback.
     */
    private int cartNum = 0;//购物车数量
    private List<Ad> banners = new ArrayList<>();//轮播图
    /**
     * Holds one page view per banner, plus two extra copies when there are exactly two banners.
     */
    private List<ImageView> imageViews;//广告图的list
    /**
     * Holds one dot per banner and stays null until imagePlay runs.
     */
    private ImageView[] points;//标识的集合
    private RelativeLayout layout_title;
    private MyBannnerAdapter bannerAdapter;
    /**
     * Written by onPageSelected and read by the handler, so the next timer tick continues from
     * wherever a user swipe left the pager.
     */
    private int p = 0;//当前页的位置
    /**
     * Volatile so the carousel thread sees the write made on the main thread in onDestroy.
     */
    private volatile boolean isStop = false;
    //创建handler
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The Handler is built in a field initializer while the activity is constructed on the
            // main thread, so this runs there and may touch the pager. Each message moves one page
            // past p, e.g. p=4 goes to 5.
            vp_banner.setCurrentItem(p + 1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_category);
        // The dialog is shown at the end of onCreate and dismissed only in initData's callbacks,
        // so it covers the product request alone.
        dialog = new ToastDialog(this);
        //获取上个界面传过来的categoryId
        categoryId = getIntent().getStringExtra("categoryId");
        //获取上个页面传过来的标题
        title = getIntent().getStringExtra("title");
        layout_title = (RelativeLayout) findViewById(R.id.layout_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        vp_banner = (MyViewPager) findViewById(R.id.vp_banner);
        layout_banner_nav = (LinearLayout) findViewById(R.id.layout_banner_nav);
        gv_category = (MyGridView) findViewById(R.id.gv_category);
        listView = (MyListView) findViewById(R.id.listView);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);
        layout_content = (DragFrameLayout) findViewById(R.id.layout_content);
        tv_cart_num = (TextView) findViewById(R.id.tv_cart_num);
        layout_more_img = (RelativeLayout) findViewById(R.id.layout_more_img);
        iv_single_img = (ImageView) findViewById(R.id.iv_single_img);
        tv_title.setText(title);

        // The grid adapter wraps categorys itself, so getCategory only appends and then calls
        // notifyDataSetChanged.
        categoryAdapter = new SecondCategoryAdapter(this, categorys);
        gv_category.setAdapter(categoryAdapter);
        gv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped child's id and name become the next screen's productCategoryId and
                // title.
                ProductCategory item = categorys.get(position);
                Intent intent = new Intent(SecondCategoryActivity.this,ProductListActivity.class);
                intent.putExtra("productCategoryId",item.getId());
                intent.putExtra("title",item.getName());
                startActivity(intent);
            }
        });
        adapter = new ProductListAdapter(this, products,0,new ProductListAdapter.CartChangeListener() {
            @Override
            public void cartChange() {
                // Each add-to-cart callback bumps the badge by one locally without asking the
                // server; onStart later replaces it with the server count.
                cartNum ++;
                tv_cart_num.setVisibility(View.VISIBLE);
                tv_cart_num.setText(cartNum + "");
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到产品详细页面
                Product item = products.get(position);
                Intent intent = new Intent(SecondCategoryActivity.this,ProductDetailActivity.class);
                intent.putExtra("productId",item.getId());
                startActivity(intent);
            }
        });

        //监听中间的图片，跳转到购物车
        layout_content.setDragImageListener(new DragFrameLayout.DragImageClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(SecondCategoryActivity.this, CartActivity.class);
                // Request code 100 is what onActivityResult matches to read the returned cartNum.
                startActivityForResult(intent, 100);
            }
        });

        //广告轮播图滑动循环

        vp_banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                p = position;
                // Selections made before imagePlay has built the dots skip the dot update.
                if(points != null){
                    for(int i = 0; i < points.length;i++){
                        // The dot index is the position modulo the banner count, not the page
                        // count: with two banners and four pages, position 3 gives dot 1, which
                        // matches the copy of the second banner shown there.
                        if(position % points.length == i){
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

        //创建一个死循环，定时通知切换到下一页
        new Thread(){

            @Override
            public void run() {
                // The thread exits on its first check after onDestroy sets the flag, which happens
                // at most once per three-second cycle.
                while(!isStop){
                    try {
                        // Only a message is sent from this thread; the page change itself happens
                        // in handleMessage on the main thread.
                        handler.sendEmptyMessage(0);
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
        // The four requests below run concurrently, and their callbacks can arrive in any order.
        dialog.show();
        //添加轮播图数据
        getBanners();
        //添加产品分类的数据
        getCategory(categoryId);
        //添加产品列表数据
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on first show and on each return to this screen, so the badge is re-read
        // from the server every time.
        setCartNum();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //停止轮播线程
        isStop = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the cart screen's OK result updates the badge; a cartNum of 0 or less hides it.
        if (resultCode == RESULT_OK && requestCode == 100){
            cartNum = data.getIntExtra("cartNum",0);
            if(cartNum > 0){
                tv_cart_num.setVisibility(View.VISIBLE);
                tv_cart_num.setText(cartNum + "");
            }else{
                tv_cart_num.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 产品列表的获取
     */
    private void initData(){
        //请求参数
        RequestParams params = new RequestParams("http://www.healthshop.example/app/product/page");
        // Fetches only page 1 of the category's products, passing categoryId as id, and appends
        // the results to products without clearing it.
        params.addQueryStringParameter("id",categoryId);
        params.addQueryStringParameter("pageNumber","1");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing type field or a malformed body throws JSONException into the catch
                    // below, which leaves the list unchanged.
                    String type = jsonObject.getString("type");
                    if("success".equals(type)){
                        String t = jsonObject.getString("t");
                        Gson gson = new Gson();
                        // t is read as a string and decoded by Gson into a product list.
                        List<Product> list = gson.fromJson(t, new TypeToken<List<Product>>(){}.getType());
                        // When MyApplication.isHide is true, only products whose isAppIsPullOff is
                        // false are kept; otherwise every product is added.
                        if(MyApplication.isHide){//过滤isAppIsPullOff属性为true的产品
                            for(Product product:list){
                                if(product.isAppIsPullOff() == false){
                                    products.add(product);
                                }
                            }
                        }else{//显示所有的产品
                            products.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        // The empty view reflects the list after filtering, so a page where every
                        // product is pulled off shows it.
                        if(products.size() > 0){
                            layout_empty_data.setVisibility(View.GONE);
                        }else{
                            layout_empty_data.setVisibility(View.VISIBLE);
                        }
                    }
                    // Runs after any response that parses, whether or not it was a success, so the
                    // screen starts at the top once the list height changes.
                    scrollView.scrollTo(0,0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed outside the try so the loading dialog closes even when parsing fails.
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                // On a failed request the dialog closes and the empty-state view is shown.
                layout_empty_data.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 产品分类数据的获取
     */
    private void getCategory(String id){
        //请求参数
        RequestParams params = new RequestParams("http://www.healthshop.example/app/product_category/index");
        // id names the parent category; the children array inside the returned t object lists its
        // subcategories.
        params.addQueryStringParameter("id",id);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String type = jsonObject.getString("type");
                    if("success".equals(type)){
                        JSONObject t = jsonObject.getJSONObject("t");
                        String children = t.getString("children");
                        Gson gson = new Gson();
                        List<ProductCategory> list = gson.fromJson(children, new TypeToken<List<ProductCategory>>(){}.getType());
                        //添加数据之前首先要判断pulloff是否为true或者appisPullof是否为true
                        for(int i = 0; i < list.size(); i++){
                            // A child is kept only if isPullOff is false and, when isHide is set,
                            // isAppIsPullOff is false too. For example, pullOff=false with
                            // appIsPullOff=true is dropped only when isHide is true.
                            if((list.get(i).isPullOff() == false) && (MyApplication.isHide ? !list.get(i).isAppIsPullOff() : true)){
                                categorys.add(list.get(i));
                            }
                        }
                        //数据进行排序
                        Collections.sort(categorys,comparator);
                        categoryAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 购物车数量的获取
     */
    private void setCartNum() {
        //请求参数
        RequestParams params = new RequestParams("http://www.healthshop.example/app/cart/cartNum");
        // Sends no parameters; the count comes from t.num and replaces cartNum.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String type = jsonObject.getString("type");
                    if("success".equals(type)){
                        JSONObject t = jsonObject.getJSONObject("t");
                        cartNum = t.getInt("num");
                        if(cartNum > 0){
                            tv_cart_num.setVisibility(View.VISIBLE);
                            tv_cart_num.setText(cartNum + "");
                        }else{
                            tv_cart_num.setVisibility(View.GONE);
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 轮播图的获取
     */
    private void getBanners() {
        //请求参数
        RequestParams params = new RequestParams("http://www.healthshop.example/app/read");
        // categoryId is sent as the name parameter to select the banner set.
        params.addQueryStringParameter("name",categoryId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String type = jsonObject.getString("type");
                    if("success".equals(type)){
                        String t = jsonObject.getString("t");
                        // Decoded ads are appended to banners, which the click listeners later
                        // index into.
                        banners.addAll(new Gson().fromJson(t,new TypeToken<List<Ad>>(){}.getType()));
                        // Two or more banners use the looping pager; otherwise the static image is
                        // shown.
                        if(banners.size() > 1){//有2张及以上的轮播图
                            iv_single_img.setVisibility(View.GONE);
                            layout_more_img.setVisibility(View.VISIBLE);
                            //轮播图
                            imagePlay();
                        }else{//只有1张或没有轮播图
                            iv_single_img.setVisibility(View.VISIBLE);
                            layout_more_img.setVisibility(View.GONE);
                            // With no banners, the static image stays visible but no image is
                            // loaded into it and no click listener is set.
                            if(banners.size() == 1){
                                ImageOptions imageOptions = new ImageOptions.Builder()
                                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                                        .setLoadingDrawableId(R.drawable.banner_default_img_big)
                                        .setFailureDrawableId(R.drawable.banner_default_img_big)
                                        .setUseMemCache(true)
                                        .build();
                                // The image URL is the fixed banner directory plus the ad's image
                                // name.
                                x.image().bind(iv_single_img, "http://www.healthshop.example/resources/app/img/banner/" + banners.get(0).getImage(), imageOptions);

                                iv_single_img.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Ad ad = banners.get(0);
                                        // The ad type decides the target. "url" opens
                                        // BaseWebActivity with the android URL, share URL and
                                        // title, and "id" opens ProductDetailActivity with the
                                        // ad's url field as productId. Any other type does
                                        // nothing.
                                        if("url".equals(ad.getType())){
                                            //跳转到网页
                                            Intent intent = new Intent(SecondCategoryActivity.this, BaseWebActivity.class);
                                            intent.putExtra("url",ad.getAndroidUrl());
                                            intent.putExtra("shareUrl",ad.getAndroidShareUrl());
                                            intent.putExtra("title",ad.getTitle());
                                            startActivity(intent);
                                        }else if("id".equals(ad.getType())){
                                            //跳转到产品详细页面
                                            Intent intent = new Intent(SecondCategoryActivity.this, ProductDetailActivity.class);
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
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 轮播图播放操作
     */
    private void imagePlay() {
        //初始化ImageView
        imageViews = new ArrayList<>();
        //初始化导航标识
        points = new ImageView[banners.size()];
        // Builds one page view and one dot per banner; the tag stores the banner index so the
        // click listener can find the matching ad.
        for(int i = 0; i < banners.size(); i++){
            //创建ImageView
            ImageView imageView = new ImageView(this);
            //图片加载参数
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.drawable.banner_default_img_big)
                    .setFailureDrawableId(R.drawable.banner_default_img_big)
                    .setUseMemCache(true)
                    .build();
            x.image().bind(imageView,"http://www.healthshop.example/resources/app/img/banner/" + banners.get(i).getImage(),imageOptions);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setTag(i);
            imageViews.add(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    Ad ad = banners.get(index);
                    // Uses the same type dispatch as the single-image case, on the ad at the
                    // tagged index.
                    if("url".equals(ad.getType())){
                        //跳转到网页
                        Intent intent = new Intent(SecondCategoryActivity.this, BaseWebActivity.class);
                        intent.putExtra("url",ad.getAndroidUrl());
                        intent.putExtra("shareUrl",ad.getAndroidShareUrl());
                        intent.putExtra("title",ad.getTitle());
                        startActivity(intent);
                    }else if("id".equals(ad.getType())){
                        //跳转到产品详细页面
                        Intent intent = new Intent(SecondCategoryActivity.this, ProductDetailActivity.class);
                        intent.putExtra("productId",ad.getUrl());
                        startActivity(intent);
                    }
                }
            });
            //创建原点标识ImageView
            points[i] = new ImageView(this);
            //设置默认点状态
            if(i == 0){
                // Dot 0 starts highlighted to match the pager's initial position 0.
                points[i].setImageResource(R.drawable.banner_circle_on);
            }else{
                points[i].setImageResource(R.drawable.banner_circle_off);
            }
            //绘制点
            points[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            // Adds 5 dp of horizontal padding on each side, converted to pixels, to space the
            // dots.
            points[i].setPadding(CommonUtils.dip2px(this,5),0,CommonUtils.dip2px(this,5),0);
            layout_banner_nav.addView(points[i]);
        }
        // With two views, neighbouring positions 1, 2 and 3 map to views 1, 0 and 1. With four
        // views they map to 1, 2 and 3, all distinct.
        if(banners.size() == 2){//只有2张时再创建一组，避免相邻页共用同一个View
            for(int i = 0; i < 2; i++){
                ImageView copy = new ImageView(this);
                x.image().bind(copy,"http://www.healthshop.example/resources/app/img/banner/" + banners.get(i).getImage(),new ImageOptions.Builder()
                        .setLoadingDrawableId(R.drawable.banner_default_img_big)
                        .setFailureDrawableId(R.drawable.banner_default_img_big)
                        .setUseMemCache(true)
                        .build());
                copy.setScaleType(ImageView.ScaleType.FIT_XY);
                copy.setTag(i);
                copy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A copy forwards its click to the original with the same index, reusing
                        // that view's ad dispatch.
                        imageViews.get((int) v.getTag()).performClick();
                    }
                });
                imageViews.add(copy);
            }
        }
        //加载PagerAdater
        bannerAdapter = new MyBannnerAdapter();
        // Set only after imageViews and points are complete, since instantiateItem and
        // onPageSelected read them.
        vp_banner.setAdapter(bannerAdapter);
    }

    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only back and search have cases; clicks on other registered views do nothing.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                startActivity(new Intent(this,SearchActivity.class));
                break;
        }
    }

    /**
     * 轮播图的适配器
     */
    class MyBannnerAdapter extends PagerAdapter {

        /**
         * Page positions keep growing, and every position maps to a view by taking it modulo the
         * list size.
         */
        @Override
        public int getCount() {
            //设置一个很大的数字，达到无限轮播的效果
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // matches it.
            return (view==object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if(imageViews.size() == 0){//当轮播图为空，直接返回
                return null;
            }
            // With three views, for example, position 7 maps to index 1.
            ImageView imageView = imageViews.get(position % imageViews.size());
            //如果View已经有了父组件，则remove
            ViewParent vp = imageView.getParent();
            // One view serves many positions and destroyItem never removes it, so it is detached
            // from its current parent first; addView throws for a child that already has a parent.
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(imageView);
            }
            container.addView(imageViews.get(position % imageViews.size()));
            return imageViews.get(position % imageViews.size());
        }

        /**
         * Leaves pages attached; instantiateItem moves them when they are needed again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //视图复用，不移除
        }
    }

    /**
     * 排序规则
     */
    Comparator<ProductCategory> comparator = new Comparator<ProductCategory>() {
        @Override
        public int compare(ProductCategory o1, ProductCategory o2) {
            // Sorts ascending by order: o1 with order 3 and o2 with order 1 give 2, so o1 sorts
            // after o2.
            return (o1.getOrder() - o2.getOrder());
        }
    };
}
