/*
 * Builds a category landing screen with a banner carousel, two grids of child categories, a row of
 * three featured products above a grid of the rest, and a cart-count badge. onCreate binds the
 * views and attaches adapters to lists that start empty. It then starts a background loop that
 * advances the banner every three seconds, shows a loading dialog, and fires three HTTP requests,
 * for banners, child categories and products. Each request's callback fills its own shared list
 * and notifies the matching adapter. The cart count is fetched on every onStart and is also read
 * back from the cart screen's result. The banner pager pages endlessly over a small set of image
 * views built once banner data arrives, and the page listener keeps the dot indicators in step
 * with it.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.welteria.healthLife.adapter.CategoryHomeAdapter4_1;
import com.welteria.healthLife.adapter.SecondCategoryAdapter;
import com.welteria.healthLife.adapter.SecondCategoryAdapter2;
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

public class CategoryHomeActivity4 extends Activity implements View.OnClickListener {
    private RelativeLayout layout_title;
    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_search;
    private ScrollView scrollView;
    private MyViewPager vp_banner;
    private LinearLayout layout_banner_nav;
    private MyGridView gv_category1;
    private MyGridView gv_category2;
    private DragFrameLayout layout_content;
    private TextView tv_cart_num;
    private RelativeLayout layout_more_img;
    private ImageView iv_single_img;
    /**
     * Holds the first four child categories after filtering and sorting, shown in the upper grid;
     * getCategory appends to it once and nothing clears it.
     */
    private List<ProductCategory> categorys1 = new ArrayList<>();
    private SecondCategoryAdapter categoryAdapter1;
    /**
     * Holds every child category after the fourth, shown in the lower grid; it stays empty when
     * there are four or fewer.
     */
    private List<ProductCategory> categorys2 = new ArrayList<>();
    private SecondCategoryAdapter2 categoryAdapter2;
    private List<Ad> banners = new ArrayList<>();
    private MyBannnerAdapter bannerAdapter;
    /**
     * Holds one dot per banner; it stays null until imagePlay runs, which is why the page listener
     * checks it before use.
     */
    private ImageView[] points;
    /**
     * Holds the pager's page views, one per banner or four when there are exactly two banners;
     * MyBannnerAdapter maps every page index onto this list.
     */
    private List<ImageView> imageViews;
    /**
     * Holds the last selected page index; the page listener writes it on the UI thread and the
     * timer thread reads it, hence volatile.
     */
    private volatile int p = 0;
    /**
     * Stops the banner timer loop; onDestroy sets it and the loop exits after its current sleep.
     */
    private volatile boolean isStop = false;
    /**
     * Created in a field initializer on the main thread, so it runs there; msg.what carries the
     * page index the timer wants shown.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int i = msg.what;
            vp_banner.setCurrentItem(i);
        }

        ;
    };
    /**
     * Badge count, overwritten by both setCartNum and onActivityResult; whichever finishes last
     * wins.
     */
    private int cartNum = 0;
    private String categoryId;
    private ToastDialog dialog;
    private MyGridView gridView;
    private CategoryHomeAdapter4_1 adapter;
    private String title;
    /**
     * Holds the three featured products; initData fills it only when at least three products
     * survive filtering.
     */
    private List<Product> products1 = new ArrayList<>();
    /**
     * Backs the lower product grid: every product when fewer than three, otherwise everything
     * after the first three.
     */
    private List<Product> products2 = new ArrayList<>();
    private LinearLayout layout_product1;
    private LinearLayout layout_product2;
    private LinearLayout layout_product3;
    private ImageView iv_product1;
    private TextView tv_product_name1;
    private TextView tv_member_price1;
    private TextView tv_price1;
    private ImageView iv_product2;
    private TextView tv_product_name2;
    private TextView tv_member_price2;
    private TextView tv_price2;
    private ImageView iv_product3;
    private TextView tv_product_name3;
    private TextView tv_member_price3;
    private TextView tv_price3;
    private LinearLayout layout_product;
    private LinearLayout layout_tree_product;
    private LinearLayout layout_empty_data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_home4);
        dialog = new ToastDialog(this);
        // The same category id keys the product and child-category requests as "id" and the banner
        // request as "name".
        categoryId = getIntent().getStringExtra("categoryId");
        title = getIntent().getStringExtra("title");

        layout_title = (RelativeLayout) findViewById(R.id.layout_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        vp_banner = (MyViewPager) findViewById(R.id.vp_banner);
        layout_banner_nav = (LinearLayout) findViewById(R.id.layout_banner_nav);
        gv_category1 = (MyGridView) findViewById(R.id.gv_category1);
        gv_category2 = (MyGridView) findViewById(R.id.gv_category2);
        layout_content = (DragFrameLayout) findViewById(R.id.layout_content);
        tv_cart_num = (TextView) findViewById(R.id.tv_cart_num);
        layout_more_img = (RelativeLayout) findViewById(R.id.layout_more_img);
        iv_single_img = (ImageView) findViewById(R.id.iv_single_img);
        gridView = (MyGridView) findViewById(R.id.gridView);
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

        // 默认商品
        adapter = new CategoryHomeAdapter4_1(this, products2);
        // The adapter shares products2, so initData only has to append to that list and call
        // notifyDataSetChanged.
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = products2.get(position);
                Intent intent = new Intent(CategoryHomeActivity4.this, ProductDetailActivity.class);
                intent.putExtra("productId", product.getId());
                startActivity(intent);
            }
        });

        // 二级目录
        categoryAdapter1 = new SecondCategoryAdapter(this, categorys1);
        // Clicks open the product list for the tapped category, passing its id and name;
        // categorys1 is indexed directly because it is the adapter's own list.
        gv_category1.setAdapter(categoryAdapter1);
        gv_category1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductCategory category = categorys1.get(position);
                Intent intent = new Intent(CategoryHomeActivity4.this, ProductListActivity.class);
                intent.putExtra("productCategoryId", category.getId());
                intent.putExtra("title", category.getName());
                startActivity(intent);
            }
        });
        // 三级目录
        categoryAdapter2 = new SecondCategoryAdapter2(this, categorys2);
        // Same as the upper grid but over categorys2, the categories past the first four.
        gv_category2.setAdapter(categoryAdapter2);
        gv_category2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductCategory category = categorys2.get(position);
                Intent intent = new Intent(CategoryHomeActivity4.this, ProductListActivity.class);
                intent.putExtra("productCategoryId", category.getId());
                intent.putExtra("title", category.getName());
                startActivity(intent);
            }
        });

        // 购物车
        layout_content.setDragImageListener(new DragFrameLayout.DragImageClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(CategoryHomeActivity4.this, CartActivity.class);
                // Request code 100 is the one onActivityResult checks to read the updated cart
                // count back.
                startActivityForResult(intent, 100);
            }
        });

        // 首页轮播
        // 监听viewpager滑动
        vp_banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                //这个方法有一个参数arg0，这是一个非常重要的参数，它代表你滑动到了哪一页，
                //通过这个方法，我们可以有效得记录当前页数
                p = arg0;
                // Page indexes grow without bound, so the modulus maps them to a dot; with 3
                // banners, page 7 lights dot 1. With 2 banners the four views still line up, since
                // page mod 4 mod 2 equals page mod 2.
                if (points != null) {
                    for (int i = 0; i < points.length; i++) {
                        if (arg0 % points.length == i) {
                            points[i].setImageResource(R.drawable.banner_circle_on);
                        } else {
                            points[i].setImageResource(R.drawable.banner_circle_off);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Every 3000 ms this posts p + 1, so the banner moves one page past whatever the user last
        // selected. The handler applies it on the main thread, because views may not be touched
        // from here.
        new Thread() {
            public void run() {
                while (!isStop) {
                    try {
                        handler.sendEmptyMessage(p + 1);
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
        //监听
        layout_title.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        layout_product1.setOnClickListener(this);
        layout_product2.setOnClickListener(this);
        layout_product3.setOnClickListener(this);
        // Only the product request's callbacks dismiss this dialog, so it stays up until initData
        // succeeds or fails.
        dialog.show();

        // The three requests run at the same time and their callbacks may arrive in any order;
        // each writes its own lists and views, so no order is needed.
        getBanners();
        getCategory(categoryId);
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, including a return from another screen, so the badge is
        // refreshed from the server each time.
        setCartNum();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isStop = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the cart screen, started with code 100, is read; its data is
        // expected to carry "cartNum" and defaults to 0 otherwise.
        if (resultCode == RESULT_OK && requestCode == 100) {
            cartNum = data.getIntExtra("cartNum", 0);
            // A count of zero or less hides the badge instead of showing "0".
            if (cartNum > 0) {
                tv_cart_num.setVisibility(View.VISIBLE);
                tv_cart_num.setText("" + cartNum);
            } else {
                tv_cart_num.setVisibility(View.GONE);
            }
        }
    }

    private void initData() {
        // Only the first page of products is requested; nothing fetches later pages.
        RequestParams requestParams = new RequestParams("http://www.healthlife.example/app/product/page");
        requestParams.addQueryStringParameter("id", categoryId);
        requestParams.addQueryStringParameter("pageNumber", "1");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("info", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if ("success".equals(jsonObject.getString("type"))) {
                        String t = jsonObject.getString("t");
                        Gson gson = new Gson();
                        TypeToken<List<Product>> typeToken = new TypeToken<List<Product>>() {
                        };
                        List<Product> products = gson.fromJson(t, typeToken.getType());
                        List<Product> temp = new ArrayList<>();
                        // When MyApplication.isHide is on, products flagged as pulled from the app
                        // are dropped; otherwise all products are kept.
                        if (MyApplication.isHide) {
                            for (Product product : products) {
                                if (!product.isAppIsPullOff()) {
                                    temp.add(product);
                                }
                            }
                        } else {
                            temp.addAll(products);
                        }
                        // Any product left swaps the empty-state layout for the product layout;
                        // none shows the empty state instead.
                        if (temp.size() > 0) {
                            layout_empty_data.setVisibility(View.GONE);
                            layout_product.setVisibility(View.VISIBLE);
                            // With one or two products the featured row is hidden and they all go
                            // to the grid. With five, the first three fill the featured row and
                            // the other two go to the grid.
                            if (temp.size() > 0 && temp.size() < 3) {
                                layout_tree_product.setVisibility(View.GONE);
                                products2.addAll(temp.subList(0, temp.size()));
                            } else {
                                products1.addAll(temp.subList(0, 3));
                                products2.addAll(temp.subList(3, temp.size()));
                                ImageOptions imageOptions = new ImageOptions.Builder()
                                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                                        .setLoadingDrawableId(R.drawable.default_img)
                                        .setFailureDrawableId(R.drawable.default_img).setUseMemCache(true).build();
                                // A path starting with "http" is used as given; any other path
                                // gets a fixed host prefix. A null image leaves the loading
                                // drawable unchanged.
                                if (products1.get(0).getImage() != null) {
                                    if (products1.get(0).getImage().startsWith("http")) {
                                        x.image().bind(iv_product1, products1.get(0).getImage(), imageOptions);
                                    } else {
                                        x.image().bind(iv_product1, "https://img11.360buyimg.com/n7/" + products1.get(0).getImage(), imageOptions);
                                    }
                                }
                                tv_product_name1.setText(products1.get(0).getName());
                                tv_price1.setText("市场价: ￥" + products1.get(0).getPrice());
                                // A member price of exactly zero counts as unset, so the big price
                                // line falls back to the market price.
                                if (products1.get(0).getMemberPrice() == 0.00f) {
                                    tv_member_price1.setText("￥" + products1.get(0).getPrice());
                                } else {
                                    tv_member_price1.setText("￥" + products1.get(0).getMemberPrice());
                                }
                                if (products1.get(1).getImage() != null) {
                                    if (products1.get(1).getImage().startsWith("http")) {
                                        x.image().bind(iv_product2, products1.get(1).getImage(), imageOptions);
                                    } else {
                                        x.image().bind(iv_product2, "https://img11.360buyimg.com/n7/" + products1.get(1).getImage(), imageOptions);
                                    }
                                }
                                tv_product_name2.setText(products1.get(1).getName());
                                tv_price2.setText("市场价: ￥" + products1.get(1).getPrice());
                                if (products1.get(1).getMemberPrice() == 0.00f) {
                                    tv_member_price2.setText("￥" + products1.get(1).getPrice());
                                } else {
                                    tv_member_price2.setText("￥" + products1.get(1).getMemberPrice());
                                }
                                if (products1.get(2).getImage() != null) {
                                    if (products1.get(2).getImage().startsWith("http")) {
                                        x.image().bind(iv_product3, products1.get(2).getImage(), imageOptions);
                                    } else {
                                        x.image().bind(iv_product3, "https://img11.360buyimg.com/n7/" + products1.get(2).getImage(), imageOptions);
                                    }
                                }
                                tv_product_name3.setText(products1.get(2).getName());
                                tv_price3.setText("市场价: ￥" + products1.get(2).getPrice());
                                if (products1.get(2).getMemberPrice() == 0.00f) {
                                    tv_member_price3.setText("￥" + products1.get(2).getPrice());
                                } else {
                                    tv_member_price3.setText("￥" + products1.get(2).getMemberPrice());
                                }
                            }
                            // This covers both branches, because products2 is appended in each of
                            // them.
                            adapter.notifyDataSetChanged();
                        } else {
                            layout_empty_data.setVisibility(View.VISIBLE);
                            layout_product.setVisibility(View.GONE);
                        }
                    }
                    // Resets the scroll to the top after the content height changes; it runs even
                    // when the type is not "success".
                    scrollView.scrollTo(0, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissing here ends the loading state that onCreate started.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A failed request shows the same empty state as an empty product list.
                layout_empty_data.setVisibility(View.VISIBLE);
                layout_product.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取商品分类
     */
    private void getCategory(String categoryId) {
        RequestParams params = new RequestParams("http://www.healthlife.example/app/product_category/index");
        params.addQueryStringParameter("id", categoryId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("info", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if ("success".equals(jsonObject.getString("type"))) {
                        JSONObject t = jsonObject.getJSONObject("t");
                        // "children" is read as raw JSON text and handed to Gson to build the
                        // category list.
                        String children = t.getString("children");
                        Gson gson = new Gson();
                        TypeToken<List<ProductCategory>> products = new TypeToken<List<ProductCategory>>() {
                        };
                        List<ProductCategory> temp1 = gson.fromJson(children, products.getType());
                        List<ProductCategory> categories = new ArrayList<>();
                        // Categories pulled off are always dropped. When isHide is set, those
                        // pulled from the app are dropped too.
                        for (int i = 0; i < temp1.size(); i++) {
                            if (!temp1.get(i).isPullOff()) {
                                if (MyApplication.isHide) {
                                    if (!temp1.get(i).isAppIsPullOff()) {
                                        categories.add(temp1.get(i));
                                    }
                                } else {
                                    categories.add(temp1.get(i));
                                }
                            }
                        }
                        // Sorting happens before the split, so the upper grid gets the four lowest
                        // order values.
                        Collections.sort(categories, comparator);
                        // With six categories the first four go to the upper grid and two go to
                        // the lower; with four or fewer the lower grid stays empty.
                        if (categories.size() > 4) {
                            categorys1.addAll(categories.subList(0, 4));
                            categorys2.addAll(categories.subList(4, categories.size()));
                        } else {
                            categorys1.addAll(categories);
                        }
                        // Both adapters are notified because both lists may have changed.
                        categoryAdapter1.notifyDataSetChanged();
                        categoryAdapter2.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Orders categories by ascending getOrder(). For orders 3 and 1 it returns 2, so the second
     * category sorts first.
     */
    Comparator<ProductCategory> comparator = new Comparator<ProductCategory>() {
        @Override
        public int compare(ProductCategory o1, ProductCategory o2) {
            return o1.getOrder() - o2.getOrder();
        }
    };

    /**
     * Fetches the cart item count and sets the badge; errors leave the badge unchanged.
     */
    private void setCartNum() {
        RequestParams params = new RequestParams("http://www.healthlife.example/app/cart/cartNum");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("info", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if ("success".equals(jsonObject.getString("type"))) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("t");
                        // The count is read from "num" inside the "t" object.
                        cartNum = jsonObject1.getInt("num");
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
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取轮播图
     */
    private void getBanners() {
        // The category id is sent as the "name" query value to pick this category's banners.
        RequestParams params = new RequestParams("http://www.healthlife.example/app/read");
        params.addQueryStringParameter("name", categoryId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("info", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if ("success".equals(jsonObject.getString("type"))) {
                        // 得到轮播图数据
                        String banners_ = jsonObject.getString("t");
                        // 解析出轮播图数据
                        Gson gson = new Gson();
                        TypeToken<List<Ad>> typeToken = new TypeToken<List<Ad>>() {
                        };
                        // Banners are appended once; getBanners runs only from onCreate, so the
                        // list is not filled twice.
                        banners.addAll(gson.<List<Ad>>fromJson(banners_, typeToken.getType()));
                        // 如果图片个数大于1，就轮播
                        if (banners.size() > 1) {
                            iv_single_img.setVisibility(View.GONE);
                            layout_more_img.setVisibility(View.VISIBLE);
                            imagePlay();
                        } else {
                            iv_single_img.setVisibility(View.VISIBLE);
                            layout_more_img.setVisibility(View.GONE);
                            if (banners.size() == 1) {
                                ImageOptions imageOptions = new ImageOptions.Builder()
                                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                                        .setLoadingDrawableId(R.drawable.banner_default_img_big)
                                        .setFailureDrawableId(R.drawable.banner_default_img_big).setUseMemCache(true).build();
                                // Banner images are loaded from a fixed banner path joined with
                                // the ad's image name.
                                x.image().bind(iv_single_img, "http://www.healthlife.example/resources/app/img/banner/" + banners.get(0).getImage(), imageOptions);
                                iv_single_img.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Ad ad = banners.get(0);
                                        // An ad of type "url" opens the web screen with its
                                        // Android url, share url and title, and type "id" opens
                                        // product detail using getUrl() as the product id. Any
                                        // other type does nothing.
                                        if ("url".equals(ad.getType())) {
                                            Intent intent = new Intent(CategoryHomeActivity4.this, BaseWebActivity.class);
                                            intent.putExtra("url", ad.getAndroidUrl());
                                            intent.putExtra("shareUrl", ad.getAndroidShareUrl());
                                            intent.putExtra("title", ad.getTitle());
                                            startActivity(intent);
                                        } else if ("id".equals(ad.getType())) {
                                            Intent intent = new Intent(CategoryHomeActivity4.this, ProductDetailActivity.class);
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
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 轮询更换图片
     */
    private void imagePlay() {
        // Runs only when there are at least two banners. It builds the page views and one dot per
        // banner, then attaches the adapter, after which the timer's page changes take effect.
        imageViews = new ArrayList<>();
        points = new ImageView[banners.size()];
        ImageView item;
        // 为轮播图LinearLayout添加轮播圆点
        int count = banners.size() == 2 ? 4 : banners.size();
        for (int i = 0; i < count; i++) {
            item = new ImageView(this);
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.drawable.banner_default_img_big)
                    .setFailureDrawableId(R.drawable.banner_default_img_big).setUseMemCache(true).build();
            // i % banners.size() reuses banners for the extra views; with two banners, views 0 to
            // 3 show banners 0, 1, 0, 1.
            x.image().bind(item, "http://www.healthlife.example/resources/app/img/banner/" + banners.get(i % banners.size()).getImage(), imageOptions);
            item.setScaleType(ImageView.ScaleType.FIT_XY);
            // The tag stores the banner index, not the view index, so the click handler can look
            // the ad up in banners directly.
            item.setTag(i % banners.size());
            imageViews.add(item);
            // The click rules match those for a single banner: "url" opens the web screen and "id"
            // opens product detail.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    Ad ad = banners.get(index);
                    if ("url".equals(ad.getType())) {
                        Intent intent = new Intent(CategoryHomeActivity4.this, BaseWebActivity.class);
                        intent.putExtra("url", ad.getAndroidUrl());
                        intent.putExtra("shareUrl", ad.getAndroidShareUrl());
                        intent.putExtra("title", ad.getTitle());
                        startActivity(intent);
                    } else if ("id".equals(ad.getType())) {
                        Intent intent = new Intent(CategoryHomeActivity4.this, ProductDetailActivity.class);
                        intent.putExtra("productId", ad.getUrl());
                        startActivity(intent);
                    }
                }
            });
            // The extra views made for two banners get no dot, so the dots stay one per banner.
            if (i >= banners.size()) {
                continue;
            }
            points[i] = new ImageView(this);
            // The first dot starts lit because the pager opens on page 0.
            if (i == 0) {
                points[i].setImageResource(R.drawable.banner_circle_on);
            } else {
                points[i].setImageResource(R.drawable.banner_circle_off);
            }

            points[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Dots are spaced by 5 dp of padding on each side, converted to pixels through
            // CommonUtils.dip2px.
            points[i].setPadding(CommonUtils.dip2px(this, 5), 0, CommonUtils.dip2px(this, 5), 0);
            layout_banner_nav.addView(points[i]);
        }
        // 把轮播图添加到viewpager
        bannerAdapter = new MyBannnerAdapter();
        // Setting the adapter here, after imageViews is complete, keeps instantiateItem from
        // seeing a partial list.
        vp_banner.setAdapter(bannerAdapter);
    }

    /**
     * Pages over imageViews without end: every page index is reduced modulo the view count, so
     * page 5 with 4 views shows view 1.
     */
    class MyBannnerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The near-unbounded count lets the user and the timer keep paging forward through the
            // same few views.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself as the page key, so identity is the right
            // test.
            return arg0 == arg1;
        }


        /**
         * Views are left in place here. instantiateItem instead detaches a view from its old
         * parent before reusing it, so each view sits in at most one container.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        //实现轮播图片加载（重点）
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // This guards against an empty list, although imagePlay builds the views before
            // setting the adapter.
            if (imageViews.size() == 0) {
                return null;
            }
            ImageView item = imageViews.get(position % imageViews.size());
            ViewParent vp = item.getParent();
            // A view can have only one parent, so it is pulled from wherever it last sat before
            // being added to this page.
            if (vp != null) {    //保证每个item没有父容器
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(item);
            }
            //对ViewPager页号求模取出View列表中要显示的项
            container.addView(imageViews.get(position % imageViews.size()));
            return imageViews.get(position % imageViews.size());
        }

    }

    /**
     * Handles the back and search buttons and the three featured-product slots; a click on the
     * title bar is taken but does nothing.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.layout_title:
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                startActivity(new Intent(CategoryHomeActivity4.this, SearchActivity.class));
                break;
            case R.id.layout_product1:
                intent = new Intent(CategoryHomeActivity4.this, ProductDetailActivity.class);
                // This relies on products1 holding three items, which initData guarantees only
                // when it shows the featured row.
                intent.putExtra("productId", products1.get(0).getId());
                startActivity(intent);
                break;
            case R.id.layout_product2:
                intent = new Intent(CategoryHomeActivity4.this, ProductDetailActivity.class);
                intent.putExtra("productId", products1.get(1).getId());
                startActivity(intent);
                break;
            case R.id.layout_product3:
                intent = new Intent(CategoryHomeActivity4.this, ProductDetailActivity.class);
                intent.putExtra("productId", products1.get(2).getId());
                startActivity(intent);
                break;
        }
    }
}
