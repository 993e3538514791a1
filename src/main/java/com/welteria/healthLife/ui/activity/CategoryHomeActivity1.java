/*
 * Shows one top-level category's landing page: a banner carousel or single banner, a grid of
 * visible subcategories, product grids, a cart badge, and back and search controls. onCreate binds
 * views and click handlers, shows a loading dialog and starts a background thread that posts to
 * the main-thread handler every 3 seconds to advance the banner pager. It then fires three
 * separate requests (banners, subcategories, first product page), and their callbacks fill the
 * shared lists and notify the matching adapters. The cart count is fetched on every onStart and is
 * also read from the cart screen's result. The product request is the only one that dismisses the
 * loading dialog, and the auto-scroll thread loops until onDestroy sets isStop.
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
import com.welteria.healthLife.adapter.CategoryHomeAdapter1_1;
import com.welteria.healthLife.adapter.CategoryHomeAdapter1_2;
import com.welteria.healthLife.adapter.SecondCategoryAdapter;
import com.welteria.healthLife.model.Ad;
import com.welteria.healthLife.model.Product;
import com.welteria.healthLife.model.ProductCategory;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.view.DragFrameLayout;
import com.welteria.healthLife.view.MyGridView;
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
 * Implements OnClickListener so the title-bar views can share the single onClick dispatcher at the
 * end of the class.
 */
public class CategoryHomeActivity1 extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private RelativeLayout layout_title;
    private ImageView iv_search;
    private ToastDialog dialog;

    private ScrollView scrollView;

    private MyViewPager vp_banner;           //广告栏
    private LinearLayout layout_banner_nav;  //广告导航栏
    private MyGridView gv_category;          //二级分类

    /**
     * Indicator dots, one per distinct banner. They are created in imagePlay and stay null until
     * then, so onPageSelected must check for null before touching them.
     */
    private ImageView[] points;
    private MyBannnerAdapter bannerAdapter;
    private String categoryId;              //顶层类别id
    private String title;
    private List<ProductCategory> categorys;
    private List<Ad> banners;
    private SecondCategoryAdapter categoryAdapter;
    /**
     * Pager position that the next auto-scroll tick moves to. The handler advances it after each
     * tick, and onPageSelected resets it to the page the user lands on.
     */
    private int p = 0;
    /**
     * Written on the main thread in onDestroy and read by the auto-scroll thread. Volatile makes
     * that write visible to the loop so it exits.
     */
    private volatile boolean isStop = false;

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may touch the pager. The background thread only posts empty messages to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            vp_banner.setCurrentItem(p++);
        }
    };
    /**
     * Banner page views. For two banners this holds four views (each banner twice), otherwise one
     * view per banner.
     */
    private List<ImageView> imageViews;
    private DragFrameLayout layout_content;
    private TextView tv_cart_num;
    /**
     * Last known cart item count. Both the network refresh and the cart screen's result overwrite
     * it.
     */
    private int cartNum = 0;
    private RelativeLayout layout_more_img;
    private ImageView iv_single_img;
    private MyGridView gridView1;
    private MyGridView gridView2;
    private CategoryHomeAdapter1_1 adapter1;
    private CategoryHomeAdapter1_2 adapter2;
    /**
     * Products for the first grid: the first three of the page when the page has three or more
     * items.
     */
    private List<Product> products1 = new ArrayList<>();
    /**
     * Products for the second grid: everything after the first three, or the whole list when fewer
     * than three remain.
     */
    private List<Product> products2 = new ArrayList<>();
    private LinearLayout layout_product;
    private LinearLayout layout_empty_data;
    private LinearLayout layout_product1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_home1);
        categorys = new ArrayList<>();
        banners = new ArrayList<>();
        dialog = new ToastDialog(this);
        //接收参数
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
        gridView1 = (MyGridView) findViewById(R.id.gridView1);
        gridView2 = (MyGridView) findViewById(R.id.gridView2);
        layout_product = (LinearLayout) findViewById(R.id.layout_product);
        layout_product1 = (LinearLayout) findViewById(R.id.layout_product1);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);

        tv_title.setText(title);


        // Adapters are bound to the still-empty lists now, so the request callbacks only need to
        // fill the lists and call notifyDataSetChanged.
        adapter1 = new CategoryHomeAdapter1_1(this, products1);
        gridView1.setAdapter(adapter1);
        adapter2 = new CategoryHomeAdapter1_2(this, products2);
        gridView2.setAdapter(adapter2);

        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes products1, the same list the adapter draws from, so the
                // tapped cell and the opened product always match.
                Product product = products1.get(position);
                Intent intent = new Intent(CategoryHomeActivity1.this, ProductDetailActivity.class);
                intent.putExtra("productId", product.getId());
                startActivity(intent);
            }
        });

        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = products2.get(position);
                Intent intent = new Intent(CategoryHomeActivity1.this, ProductDetailActivity.class);
                intent.putExtra("productId", product.getId());
                startActivity(intent);
            }
        });

        //二级分类
        categoryAdapter = new SecondCategoryAdapter(this, categorys);
        gv_category.setAdapter(categoryAdapter);
        gv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the product list for the tapped subcategory, passing its id and name as
                // that screen's title.
                ProductCategory category = categorys.get(position);
                Intent intent = new Intent(CategoryHomeActivity1.this, ProductListActivity.class);
                intent.putExtra("productCategoryId", category.getId());
                intent.putExtra("title", category.getName());
                startActivity(intent);
            }
        });

        layout_content.setDragImageListener(new DragFrameLayout.DragImageClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(CategoryHomeActivity1.this, CartActivity.class);
                // Request code 100 is the one onActivityResult checks when it reads the updated
                // cart count back.
                startActivityForResult(intent, 100);
            }
        });

        //广告栏
        vp_banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the auto-scroll counter in step with manual swipes, so the next tick
                // continues from the page now shown.
                p = position;
                if (points != null) {
                    for (int i = 0; i < points.length; i++) {
                        // The pager count is huge, so the dot is chosen by position modulo the
                        // number of dots. For example, with 3 banners, position 7 lights dot 1.
                        if (position % (points.length) == i) {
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
        // Starts before any banner has loaded and keeps posting a tick every 3 seconds for the
        // life of the activity. Interrupts are logged and the loop carries on until isStop is set.
        new Thread() {
            @Override
            public void run() {
                super.run();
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

        // Only initData's callbacks dismiss this dialog, so it stays up until the product request
        // succeeds or fails.
        dialog.show();
        //获取广告栏
        getBanners();
        //获取该顶层类别下所有子类别
        getCategory(categoryId);
        //获取数据
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible again, including on return from the cart, so
        // the badge is refreshed from the server.
        setCartNum();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stops the banner auto-scroll thread
        isStop = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request 100 updates the badge. A count of zero or less hides
        // it.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                cartNum = data.getIntExtra("cartNum", 0);
                if (cartNum > 0) {
                    tv_cart_num.setVisibility(View.VISIBLE);
                    tv_cart_num.setText("" + cartNum);
                } else {
                    tv_cart_num.setVisibility(View.GONE);
                }
            }
        }
    }

    private void initData() {
        // Requests only page 1 of the category's products. No later page is fetched here.
        RequestParams params = new RequestParams("http://www.shop.example/app/product/page");
        params.addQueryStringParameter("id",categoryId);
        params.addQueryStringParameter("pageNumber","1");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The response is a JSON object whose "type" must be "success" and whose "t"
                    // holds the product array as text. Any other type leaves the grids untouched.
                    if("success".equals(jsonObject.getString("type"))){
                        String t = jsonObject.getString("t");
                        Gson gson = new Gson();
                        TypeToken<List<Product>> typeToken = new TypeToken<List<Product>>() {
                        };
                        List<Product> products = gson.fromJson(t, typeToken.getType());
                        List<Product> list = new ArrayList<>();
                        // When MyApplication.isHide is set, products flagged by isAppIsPullOff are
                        // dropped. Otherwise every product is kept.
                        if (MyApplication.isHide) {
                            for (Product product : products) {
                                if (!product.isAppIsPullOff()) {
                                    list.add(product);
                                }
                            }
                        }else{
                            list.addAll(products);
                        }
                        if(list.size()>0){
                            layout_empty_data.setVisibility(View.GONE);
                            layout_product.setVisibility(View.VISIBLE);
                            // Splits the list between the two grids. For example, 5 products put 3
                            // in gridView1 and 2 in gridView2, while 2 products hide the first
                            // block and all go to gridView2. With exactly 3, gridView2 stays
                            // empty.
                            if (list.size()>0&&list.size()<3){
                                layout_product1.setVisibility(View.GONE);
                                products2.addAll(list.subList(0,list.size()));
                            }else{
                                products1.addAll(list.subList(0, 3));
                                products2.addAll(list.subList(3, list.size()));
                            }

                            // Both adapters hold references to the products lists, so notifying
                            // them is enough to redraw with the added items.
                            adapter1.notifyDataSetChanged();
                            adapter2.notifyDataSetChanged();
                        }else{
                            layout_empty_data.setVisibility(View.VISIBLE);
                            layout_product.setVisibility(View.GONE);
                        }
                    }

                    // Returns the scroll view to the top after the grids have grown.
                    scrollView.scrollTo(0, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached after success, after a non-success type and after a JSON parse error
                // alike, so the dialog closes in each case.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(CategoryHomeActivity1.this, "网络请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void getCategory(String id) {
        RequestParams params = new RequestParams("http://www.shop.example/app/product_category/index");
        params.addQueryStringParameter("id", id);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Parses "t" as an object and its "children" field as the subcategory array.
                Log.i("info",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if("success".equals(jsonObject.getString("type"))){
                        JSONObject t = jsonObject.getJSONObject("t");
                        String children = t.getString("children");
                        Gson gson = new Gson();
                        TypeToken<List<ProductCategory>> typeToken = new TypeToken<List<ProductCategory>>() {
                        };
                        List<ProductCategory> productCategories = gson.fromJson(children, typeToken.getType());
                        // Skips children marked isPullOff, and when MyApplication.isHide is set
                        // also skips those marked isAppIsPullOff. Survivors are appended to
                        // categorys.
                        for (int i = 0; i < productCategories.size(); i++) {
                            if (!productCategories.get(i).isPullOff()) {
                                if (MyApplication.isHide&&productCategories.get(i).isAppIsPullOff()) {
                                    continue;
                                }
                                categorys.add(productCategories.get(i));
                            }
                        }
                        //按顺序排列
                        Collections.sort(categorys, comparator);
                        // Sorting happens before the notify, so the grid shows the children
                        // ordered by their order value.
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
     * Fetches the server-side cart count. It sends no parameters, and the count is read from
     * "t.num".
     */
    private void setCartNum() {
        RequestParams params = new RequestParams("http://www.shop.example/app/cart/cartNum");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if("success".equals(jsonObject.getString("type"))){
                        JSONObject t = jsonObject.getJSONObject("t");
                        // A count greater than 0 shows the badge with that number. Zero or less
                        // hides it.
                        cartNum = t.getInt("num");
                        if (cartNum > 0) {
                            tv_cart_num.setVisibility(View.VISIBLE);
                            tv_cart_num.setText("" + cartNum);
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void getBanners() {
        RequestParams params = new RequestParams("http://www.shop.example/app/read");
        // The category id is sent as the "name" parameter to select this category's banners.
        params.addQueryStringParameter("name", categoryId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if("success".equals(jsonObject.getString("type"))){
                        String t = jsonObject.getString("t");
                        Gson gson = new Gson();
                        TypeToken<List<Ad>> typeToken = new TypeToken<List<Ad>>() {
                        };
                        List<Ad> ads = gson.fromJson(t, typeToken.getType());
                        // Banners are appended, not replaced, and this is the list that every
                        // banner click handler indexes into.
                        banners.addAll(ads);
                        // Two or more banners use the swiping carousel. One banner uses the static
                        // image view. With no banners the static view is shown without an image
                        // bound.
                        if (banners.size() > 1) {
                            iv_single_img.setVisibility(View.GONE);
                            layout_more_img.setVisibility(View.VISIBLE);
                            imagePlay();
                        } else {
                            iv_single_img.setVisibility(View.VISIBLE);
                            layout_more_img.setVisibility(View.GONE);
                            // The single image is scaled with FIT_XY, and the default banner
                            // drawable is shown while it loads or if it fails.
                            if (banners.size()==1){
                                ImageOptions options = new ImageOptions.Builder()
                                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                                        .setLoadingDrawableId(R.drawable.banner_default_img_big)
                                        .setFailureDrawableId(R.drawable.banner_default_img_big)
                                        .setUseMemCache(true)
                                        .build();
                                x.image().bind(iv_single_img, "http://www.shop.example/resources/app/img/banner/" + banners.get(0).getImage(), options);
                                iv_single_img.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Ad banner = banners.get(0);
                                        // A "url" banner opens a web page with its Android link,
                                        // share link and title. An "id" banner opens product
                                        // detail, using getUrl as the product id. Any other type
                                        // ignores the tap.
                                        if ("url".equals(banner.getType())) {
                                            Intent intent = new Intent(CategoryHomeActivity1.this, BaseWebActivity.class);
                                            intent.putExtra("url", banner.getAndroidUrl());
                                            intent.putExtra("shareUrl", banner.getAndroidShareUrl());
                                            intent.putExtra("title", banner.getTitle());
                                            startActivity(intent);
                                        } else if ("id".equals(banner.getType())) {
                                            Intent intent = new Intent(CategoryHomeActivity1.this, ProductDetailActivity.class);
                                            intent.putExtra("productId", banner.getUrl());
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
     * Builds the carousel pages and the indicator dots, then attaches the adapter. It is only
     * called once at least two banners are loaded.
     */
    private void imagePlay() {
        imageViews = new ArrayList<>();
        // Holds one dot per distinct banner, even when the loop below builds more page views than
        // that.
        points = new ImageView[banners.size()];
        int count = banners.size() == 2 ? 4 : banners.size();  // 两张时各复制一份，相邻页不共用同一视图
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(this);
            ImageOptions options = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.drawable.banner_default_img_big)
                    .setFailureDrawableId(R.drawable.banner_default_img_big)
                    .setUseMemCache(true)
                    .build();
            // Index i wraps over the banners. With two banners, i runs 0 to 3 and loads banners 0,
            // 1, 0, 1.
            x.image().bind(imageView, "http://www.shop.example/resources/app/img/banner/" + banners.get(i % banners.size()).getImage(), options);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The tag stores the banner index, not the page index, so a duplicated page opens the
            // same banner as its original.
            imageView.setTag(i % banners.size());
            imageViews.add(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the banner index back from the tapped view's tag and dispatches on its
                    // type in the same way as the single-banner click.
                    int index = (int) v.getTag();
                    Ad banner = banners.get(index);
                    if ("url".equals(banner.getType())) {
                        Intent intent = new Intent(CategoryHomeActivity1.this, BaseWebActivity.class);
                        intent.putExtra("url", banner.getAndroidUrl());
                        intent.putExtra("shareUrl", banner.getAndroidShareUrl());
                        intent.putExtra("title", banner.getTitle());
                        startActivity(intent);
                    } else if ("id".equals(banner.getType())) {
                        Intent intent = new Intent(CategoryHomeActivity1.this, ProductDetailActivity.class);
                        intent.putExtra("productId", banner.getUrl());
                        startActivity(intent);
                    }
                }
            });
            // Extra duplicate views (i of 2 or 3 when there are two banners) get no dot, which
            // keeps points at one entry per banner.
            if (i >= banners.size()) {
                continue;
            }

            points[i] = new ImageView(this);
            // The first dot starts lit because the pager first shows position 0.
            if (i == 0) {
                points[i].setImageResource(R.drawable.banner_circle_on);
            } else {
                points[i].setImageResource(R.drawable.banner_circle_off);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            points[i].setLayoutParams(params);
            // Adds 5dp of horizontal padding on each side of every dot, converted to pixels.
            points[i].setPadding(CommonUtils.dip2px(this, 5.0F), 0, CommonUtils.dip2px(this, 5.0F), 0);
            layout_banner_nav.addView(points[i]);
        }
        bannerAdapter = new MyBannnerAdapter();
        // Attaching the adapter here, after imageViews is filled, keeps instantiateItem from
        // seeing an empty list.
        vp_banner.setAdapter(bannerAdapter);
    }

    @Override
    public void onClick(View view) {
        // Back finishes the screen and search opens the search screen. A click on layout_title
        // matches neither id and does nothing.
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_search) {
            startActivity(new Intent(CategoryHomeActivity1.this, SearchActivity.class));
        }
    }

    /**
     * An endless pager that maps each position onto the small imageViews list by modulo, reusing
     * the same views over and over.
     */
    class MyBannnerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (imageViews.size() == 0) {
                return null;
            }
            // For example, with 3 views, position 5 reuses view 2. With 4 views for two banners,
            // pages next to each other never share a view.
            ImageView imageView = imageViews.get(position % imageViews.size());
            ViewParent parent = imageView.getParent();
            // A reused view may still be inside the container from an earlier position. It is
            // removed first, because adding a view that already has a parent throws.
            if (parent != null) {
                ViewGroup child = (ViewGroup) parent;
                child.removeView(imageView);
            }
            container.addView(imageViews.get(position % imageViews.size()));
            return imageViews.get(position % imageViews.size());
        }

        /**
         * Views are left in the container here. instantiateItem removes a view from its old parent
         * when that view is needed at another position.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE makes the carousel effectively endless in the forward direction,
            // and the modulo in instantiateItem keeps every position in range.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the very view it added to the container.
            return view == object;
        }
    }

    //排序比较器
    Comparator<ProductCategory> comparator = new Comparator<ProductCategory>() {
        @Override
        public int compare(ProductCategory category1, ProductCategory category2) {
            // Orders categories ascending by their order value. For example, orders 3 and 1 give a
            // positive result, so the category with order 1 comes first.
            return category1.getOrder() - category2.getOrder();
        }
    };
}
