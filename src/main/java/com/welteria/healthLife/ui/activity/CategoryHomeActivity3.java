/*
 * Shows a category landing screen with a banner carousel, a grid of child categories, the first
 * page of the category's products split across three lists, and a cart badge. onCreate binds the
 * views and adapters and starts a background thread that posts to the main-thread handler every 3
 * seconds to advance the carousel. It then fires three xUtils GET requests (banners, child
 * categories, products), whose callbacks fill lists shared with the adapters in place and notify
 * them. The cart count is fetched on every onStart and also taken from the cart screen's result.
 * The loading dialog shown in onCreate is dismissed only by the product request's callbacks, and
 * the carousel thread runs until onDestroy raises the volatile stop flag.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.MyApplication;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.CategoryHomeAdapter3_1;
import com.welteria.healthLife.adapter.CategoryHomeAdapter3_2;
import com.welteria.healthLife.adapter.CategoryHomeAdapter3_3;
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
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CategoryHomeActivity3 extends Activity implements View.OnClickListener {
    private RelativeLayout layout_title;
    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_search;
    private String title;
    private ScrollView scrollView;
    private MyViewPager vp_banner;
    private MyBannnerAdapter bannerAdapter;
    private LinearLayout layout_banner_nav;
    private MyGridView gv_category;
    private SecondCategoryAdapter categoryAdapter;
    /**
     * Child categories for gv_category; the same list object is handed to SecondCategoryAdapter,
     * so getCategory fills it in place and then notifies the adapter.
     */
    private List<ProductCategory> categorys = new ArrayList<>();
    /**
     * Carousel page views, created by imagePlay only when more than one banner arrives;
     * instantiateItem reads this list, so the pager adapter is set only after it exists.
     */
    private List<ImageView> imageViews;
    /**
     * One dot per banner, not per page view; stays null until imagePlay runs, which is why
     * onPageSelected checks it first.
     */
    private ImageView[] points;
    private DragFrameLayout layout_content;
    private TextView tv_cart_num;
    private RelativeLayout layout_more_img;
    private ImageView iv_single_img;
    /**
     * Parsed ads from getBanners; the click listeners look up the ad by the index stored in a
     * view's tag, or by index 0 for the single image.
     */
    private List<Ad> banners = new ArrayList<>();
    /**
     * Page passed to setCurrentItem on the next timer tick; the page listener overwrites it with
     * the selected position so a manual swipe changes where auto-scrolling continues.
     */
    private int currentBannerIndex = 0;
    /**
     * Written on the main thread in onDestroy and read by the carousel thread; volatile makes that
     * write visible to the loop so it stops.
     */
    private volatile boolean isStop = false;
    /**
     * Built during field initialisation on the main thread, so the no-argument Handler binds to
     * the main looper and handleMessage may touch the ViewPager.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The post-increment passes the current index to the pager and only then moves the
            // stored index forward by one.
            vp_banner.setCurrentItem(currentBannerIndex++);
        }
    };
    /**
     * Last known cart count, set either by the cartNum request or by the cart screen's result.
     */
    private int cartNum = 0;

    private String categoryId;
    private MyListView listView1;
    private CategoryHomeAdapter3_1 adapter1;
    private MyGridView gridView2;
    private CategoryHomeAdapter3_2 adapter2;
    private MyGridView gridView3;
    private CategoryHomeAdapter3_3 adapter3;
    private LinearLayout layout_product;
    private LinearLayout layout_empty_data;
    /**
     * The three product buckets: the first three products, the next three, and the rest; each list
     * is shared with its adapter and filled in place by initData.
     */
    private List<Product> products1 = new ArrayList<>();
    private List<Product> products2 = new ArrayList<>();
    private List<Product> products3 = new ArrayList<>();
    /**
     * Loading indicator shown before the requests start; only initData's success and error
     * callbacks close it.
     */
    private ToastDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_home3);
        dialog = new ToastDialog(this);
        // The same category id is sent as "id" for products and child categories and as "name" for
        // banners.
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
        listView1 = (MyListView) findViewById(R.id.listView1);
        gridView2 = (MyGridView) findViewById(R.id.gridView2);
        gridView3 = (MyGridView) findViewById(R.id.gridView3);
        layout_product = (LinearLayout) findViewById(R.id.layout_product);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);

        tv_title.setText(title);

        // The adapters keep these list objects, so the lists must only be changed in place, never
        // reassigned, or the notify calls in initData would show nothing.
        adapter1 = new CategoryHomeAdapter3_1(this, products1);
        listView1.setAdapter(adapter1);
        adapter2 = new CategoryHomeAdapter3_2(this, products2);
        gridView2.setAdapter(adapter2);
        adapter3 = new CategoryHomeAdapter3_3(this, products3);
        gridView3.setAdapter(adapter3);

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view shows products1 in order, so the click position indexes it
                // directly; the two grids below do the same with their own lists.
                Product product = products1.get(position);
                Intent intent = new Intent(CategoryHomeActivity3.this, ProductDetailActivity.class);
                intent.putExtra("productId", product.getId());
                startActivity(intent);
            }
        });
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = products2.get(position);
                Intent intent = new Intent(CategoryHomeActivity3.this, ProductDetailActivity.class);
                intent.putExtra("productId", product.getId());
                startActivity(intent);
            }
        });
        gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = products3.get(position);
                Intent intent = new Intent(CategoryHomeActivity3.this, ProductDetailActivity.class);
                intent.putExtra("productId", product.getId());
                startActivity(intent);
            }
        });

        categoryAdapter = new SecondCategoryAdapter(this, categorys);
        gv_category.setAdapter(categoryAdapter);
        gv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the product list for the tapped child category, passing its id and its
                // name as the screen title.
                ProductCategory category = categorys.get(position);
                Intent intent = new Intent(CategoryHomeActivity3.this, ProductListActivity.class);
                intent.putExtra("productCategoryId", category.getId());
                intent.putExtra("title", category.getName());
                startActivity(intent);
            }
        });

        // The floating drag image opens the cart with request code 100, which onActivityResult
        // matches before it reads the returned count.
        layout_content.setDragImageListener(new DragFrameLayout.DragImageClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(CategoryHomeActivity3.this, CartActivity.class);
                startActivityForResult(intent, 100);
            }
        });

        vp_banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Syncing the stored index with the shown page keeps auto-scrolling going from the
                // page the user swiped to.
                currentBannerIndex = position;
                if (points != null) {
                    for (int i = 0; i < points.length; i++) {
                        // The pager reports Integer.MAX_VALUE pages, so the position modulo the
                        // dot count picks the dot; with 3 banners, position 7 lights dot 1 and
                        // turns off dots 0 and 2.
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

        // The loop posts a message at once and then every 3000 ms; an interrupt is only logged and
        // the loop keeps going until isStop is set.
        new Thread() {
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

        layout_title.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);

        // The dialog covers the three requests started below, but only the product request closes
        // it, whatever happens to the other two.
        dialog.show();
        getBanners();
        getCategory(categoryId);
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again, so the badge is refreshed after
        // returning from other screens as well as on first start.
        setCartNum();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止轮播线程
        isStop = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result for request code 100 is used; a missing "cartNum" extra reads as
        // 0, which hides the badge.
        if (resultCode == RESULT_OK && requestCode == 100) {
            cartNum = data.getIntExtra("cartNum", 0);
            if (cartNum > 0) {
                tv_cart_num.setVisibility(View.VISIBLE);
                tv_cart_num.setText(cartNum + "");
            } else {
                tv_cart_num.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads page 1 of the category's products, filters them for hide mode, and splits them across
     * the list and the two grids.
     */
    private void initData() {
        RequestParams requestParams = new RequestParams("http://www.healthshop.example/app/product/page");
        requestParams.addQueryStringParameter("id", categoryId);
        requestParams.addQueryStringParameter("pageNumber", "1");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Responses carry a "type" field and a payload under "t"; any type other than
                    // "success" leaves the lists unchanged, though the dialog is still closed
                    // below.
                    if ("success".equals(jsonObject.getString("type"))) {
                        String t = jsonObject.getString("t");
                        Gson gson = new Gson();
                        TypeToken<List<Product>> typeToken = new TypeToken<List<Product>>() {
                        };
                        List<Product> temps = gson.fromJson(t, typeToken.getType());
                        List<Product> products = new ArrayList<>();
                        // In hide mode, products flagged as pulled off in the app are dropped
                        // before the split; otherwise all parsed products are kept.
                        if(MyApplication.isHide){  // 隐藏模式下只保留App上架的产品
                            for(Product p : temps){
                                if(!p.isAppIsPullOff()){
                                    products.add(p);
                                }
                            }
                        }else{
                            products.addAll(temps);
                        }
                        if (products.size() > 0) {
                            layout_empty_data.setVisibility(View.GONE);
                            layout_product.setVisibility(View.VISIBLE);
                            // Split by count: up to 3 go to the list and both grids are hidden; 4
                            // or 5 put the first 3 in the list and the rest in gridView3 with
                            // gridView2 hidden; 6 or more give 3, 3 and the rest. For example 8
                            // products become 3, 3 and 2, and 5 products become 3 in the list and
                            // 2 in gridView3.
                            if (products.size() > 0 && products.size() <= 3) {
                                gridView2.setVisibility(View.GONE);
                                gridView3.setVisibility(View.GONE);
                                products1.addAll(products.subList(0, products.size()));
                            } else if (products.size() > 3 && products.size() < 6) {
                                gridView2.setVisibility(View.GONE);
                                products1.addAll(products.subList(0, 3));
                                products3.addAll(products.subList(3, products.size()));
                            } else {
                                products1.addAll(products.subList(0, 3));
                                products2.addAll(products.subList(3, 6));
                                products3.addAll(products.subList(6, products.size()));
                            }

                            // All three adapters are notified even when their list stayed empty.
                            adapter1.notifyDataSetChanged();
                            adapter2.notifyDataSetChanged();
                            adapter3.notifyDataSetChanged();
                        } else {
                            layout_empty_data.setVisibility(View.VISIBLE);
                            layout_product.setVisibility(View.GONE);
                        }
                    }
                    // Returns the scroll view to the top after the lists have been filled and may
                    // have grown.
                    scrollView.scrollTo(0,0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Closing the dialog after the try block means it also closes when the JSON cannot
                // be parsed.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            // A failed request closes the dialog and shows the empty-data layout in place of the
            // product area.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                layout_empty_data.setVisibility(View.VISIBLE);
                layout_product.setVisibility(View.GONE);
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
     * Fetches the category's data; the "children" field of the "t" object holds the child list,
     * which is filtered and sorted before the grid is refreshed.
     */
    private void getCategory(String categoryId) {
        RequestParams requestParams = new RequestParams("http://www.healthshop.example/app/product_category/index");
        requestParams.addQueryStringParameter("id", categoryId);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        JSONObject t = jsonObject.getJSONObject("t");
                        String children = t.getString("children");
                        Gson gson = new Gson();
                        TypeToken<List<ProductCategory>> typeToken = new TypeToken<List<ProductCategory>>() {
                        };
                        List<ProductCategory> temps = gson.fromJson(children, typeToken.getType());
                        for (int i = 0; i < temps.size(); i++) {
                            // Categories marked pulled off are always skipped; in hide mode those
                            // pulled off in the app are skipped as well.
                            if (!temps.get(i).isPullOff()) { // 产品分类是否在售
                                if (MyApplication.isHide) {  // 是否隐藏状态
                                    if (!temps.get(i).isAppIsPullOff()) {   // 在app是否在售
                                        categorys.add(temps.get(i));
                                    }
                                } else {
                                    categorys.add(temps.get(i));
                                }
                            }
                        }
                        // Collections.sort is stable, so categories with equal order values keep
                        // the order the server sent.
                        Collections.sort(categorys, comparator);
                        categoryAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure the category grid simply stays empty, and the loading dialog is left to
            // initData.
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
     * Sorts ascending by order through subtraction; orders 2 and 5 give -3, so the category with
     * order 2 comes first.
     */
    Comparator<ProductCategory> comparator = new Comparator<ProductCategory>() {
        @Override
        public int compare(ProductCategory o1, ProductCategory o2) {
            return o1.getOrder() - o2.getOrder();
        }
    };

    /**
     * Reads the count from "t.num" in a successful response, showing it on the badge when positive
     * and hiding the badge at zero.
     */
    private void setCartNum() {
        RequestParams requestParams = new RequestParams("http://www.healthshop.example/app/cart/cartNum");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        cartNum = jsonObject.getJSONObject("t").getInt("num");
                        if (cartNum > 0) {
                            tv_cart_num.setVisibility(View.VISIBLE);
                            tv_cart_num.setText(cartNum + "");
                        } else {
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Reports Integer.MAX_VALUE pages so swiping seems endless, mapping each page position onto a
     * view in imageViews by modulo. destroyItem leaves views alone, since they are kept in
     * imageViews and reused; instantiateItem detaches a view from its old parent before adding it
     * again.
     */
    class MyBannnerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Guards the modulo below against division by zero when there are no views.
            if (imageViews.size() == 0) {
                return null;
            }
            // With 3 views, page 7 uses view 7 % 3 = 1.
            ImageView imageView = imageViews.get(position % imageViews.size());
            // A View already attached to a parent cannot be added to another ViewGroup without an
            // IllegalStateException, so it is removed from its old parent first.
            ViewParent parent = imageView.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(imageView);
            }
            container.addView(imageViews.get(position % imageViews.size()));
            // The view itself is returned as the page key, so the identity check in
            // isViewFromObject matches it.
            return imageViews.get(position % imageViews.size());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }

    /**
     * Loads the ads for this category: more than one builds the carousel, exactly one is shown in
     * the single image view with its own click handling, and none leaves the single image view
     * visible with nothing loaded.
     */
    private void getBanners() {
        RequestParams requestParams = new RequestParams("http://www.healthshop.example/app/read");
        requestParams.addQueryStringParameter("name", categoryId);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        String t = jsonObject.getString("t");
                        Gson gson = new Gson();
                        TypeToken<List<Ad>> typeToken = new TypeToken<List<Ad>>() {
                        };
                        // Appends to the banners list rather than replacing it.
                        banners.addAll((Collection<Ad>) gson.fromJson(t, typeToken.getType()));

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
                                        .setFailureDrawableId(R.drawable.banner_default_img_big)
                                        .setUseMemCache(true)
                                        .build();
                                // The ad's image name is appended to the server's banner image
                                // path; the loading and failure images are the default big banner.
                                x.image().bind(iv_single_img, "http://www.healthshop.example/resources/app/img/banner/" + banners.get(0).getImage(), options);
                                iv_single_img.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Ad ad = banners.get(0);
                                        // An ad of type "url" opens the web screen with its
                                        // Android URL, share URL and title; type "id" opens
                                        // product detail using the ad's url field as the product
                                        // id; any other type does nothing.
                                        if ("url".equals(ad.getType())) {
                                            Intent intent = new Intent(CategoryHomeActivity3.this, BaseWebActivity.class);
                                            intent.putExtra("url", ad.getAndroidUrl());
                                            intent.putExtra("shareUrl", ad.getAndroidShareUrl());
                                            intent.putExtra("title", ad.getTitle());
                                            startActivity(intent);
                                        } else if ("id".equals(ad.getType())) {
                                            Intent intent = new Intent(CategoryHomeActivity3.this, ProductDetailActivity.class);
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

    private void imagePlay() {
        // Builds one page view per banner, or four for two banners, each with an image binding, a
        // tag and a click handler, plus one dot per banner.
        imageViews = new ArrayList<>();    // ImageView的集合
        points = new ImageView[banners.size()];  //小圆点
        // For example, 2 banners give count 4, with views tagged 0, 1, 0, 1.
        int count = banners.size() == 2 ? 4 : banners.size();  // 两张时各复制一份，相邻页不共用同一视图
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(this);
            ImageOptions options = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.drawable.banner_default_img_big)
                    .setFailureDrawableId(R.drawable.banner_default_img_big)
                    .setUseMemCache(true)
                    .build();
            // The modulo reuses the banner data for the extra copies built when there are two
            // banners.
            x.image().bind(imageView, "http://www.healthshop.example/resources/app/img/banner/" + banners.get(i % banners.size()).getImage(), options);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The tag stores the banner index that the click handler reads back; with 2 banners,
            // view 3 gets tag 1.
            imageView.setTag(i % banners.size());
            imageViews.add(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    Ad ad = banners.get(index);
                    if ("url".equals(ad.getType())) {
                        Intent intent = new Intent(CategoryHomeActivity3.this, BaseWebActivity.class);
                        intent.putExtra("url", ad.getAndroidUrl());
                        intent.putExtra("shareUrl", ad.getAndroidShareUrl());
                        intent.putExtra("title", ad.getTitle());
                        startActivity(intent);
                    } else if ("id".equals(ad.getType())) {
                        Intent intent = new Intent(CategoryHomeActivity3.this, ProductDetailActivity.class);
                        intent.putExtra("productId", ad.getUrl());
                        startActivity(intent);
                    }
                }
            });
            // Copies past the banner count get no dot, so the dot count always equals the banner
            // count.
            if (i >= banners.size()) {
                continue;
            }
            points[i] = new ImageView(this);
            // The first dot starts highlighted, matching the page shown when the adapter is set.
            if (i == 0) {
                points[i].setImageResource(R.drawable.banner_circle_on);
            } else {
                points[i].setImageResource(R.drawable.banner_circle_off);
            }
            ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            points[i].setLayoutParams(lp2);
            // dip2px turns 5 dp of left and right padding into pixels so the dots are spaced
            // evenly across screen densities.
            points[i].setPadding(CommonUtils.dip2px(this, 5), 0,
                    CommonUtils.dip2px(this, 5), 0);
            layout_banner_nav.addView(points[i]);
        }

        // The adapter is attached only after imageViews is filled, because instantiateItem reads
        // it as soon as the pager lays out pages.
        bannerAdapter = new MyBannnerAdapter();
        vp_banner.setAdapter(bannerAdapter);
    }

    /**
     * The back icon closes the screen and the search icon opens the search screen; clicks from any
     * other registered view, such as the title bar, match no case and do nothing.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
        }
    }
}
