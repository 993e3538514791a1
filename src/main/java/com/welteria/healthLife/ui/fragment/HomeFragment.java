/*
 * Builds the shop home screen: onCreateView binds the views, attaches adapters to the backing
 * lists and registers click, scroll and refresh listeners. It then starts a background thread that
 * advances the banner pager every three seconds, shows a loading dialog and calls initData.
 * initData fires independent HTTP requests whose callbacks each parse a JSON envelope with a
 * "type" and a "t" field, append to a list and notify its adapter. getCategory chains into getTxt
 * because the grid slice depends on how many categories survived filtering. Pull-to-refresh pages
 * through liked products via the shared pageNumber field, and onDestroyView sets isStop and clears
 * the handler queue to stop the banner loop.
 */
package com.welteria.healthLife.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.activity.CaptureActivity;
import com.welteria.healthLife.MyApplication;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.HomeCategoryAdapter;
import com.welteria.healthLife.adapter.HomeGridAdapter;
import com.welteria.healthLife.adapter.HomeListAdapter;
import com.welteria.healthLife.adapter.JDViewAdapter;
import com.welteria.healthLife.adapter.LikeProductAdapter;
import com.welteria.healthLife.model.Ad;
import com.welteria.healthLife.model.Article;
import com.welteria.healthLife.model.BaseTxt;
import com.welteria.healthLife.model.Product;
import com.welteria.healthLife.model.ProductCategory;
import com.welteria.healthLife.ui.activity.ArticleListActivity;
import com.welteria.healthLife.ui.activity.BaseWebActivity;
import com.welteria.healthLife.ui.activity.CantEnterActivity;
import com.welteria.healthLife.ui.activity.CategoryHomeActivity1;
import com.welteria.healthLife.ui.activity.CategoryHomeActivity2;
import com.welteria.healthLife.ui.activity.CategoryHomeActivity3;
import com.welteria.healthLife.ui.activity.CategoryHomeActivity4;
import com.welteria.healthLife.ui.activity.ContributeSystemActivity;
import com.welteria.healthLife.ui.activity.LocalServiceActivity;
import com.welteria.healthLife.ui.activity.LoginActivity;
import com.welteria.healthLife.ui.activity.ProductDetailActivity;
import com.welteria.healthLife.ui.activity.SearchActivity;
import com.welteria.healthLife.ui.activity.SecondCategoryActivity;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.view.JDAdverView;
import com.welteria.healthLife.view.MyGridView;
import com.welteria.healthLife.view.MyListView;
import com.welteria.healthLife.view.MyScrollView;
import com.welteria.healthLife.view.MyViewPager;
import com.welteria.healthLife.view.PullToRefreshView;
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
 * One onClick method serves the five views registered near the end of onCreateView, dispatching on
 * the view id.
 */
public class HomeFragment extends Fragment implements  View.OnClickListener {
    private LinearLayout layout_search;
    private ImageView iv_scan;
    private PullToRefreshView ptrv;
    private MyScrollView scrollView;
    private ImageView iv_to_top;
    private MyViewPager vp_banner;
    private LinearLayout layout_banner_nav;
    private RelativeLayout layout_more_img;
    private ImageView iv_single_img;
    private MyGridView gv_category;
    private LinearLayout layout_article;
    private JDAdverView jdadver;
    private MyGridView gv_grid;
    private MyListView lv_list;
    /**
     * One-based page of liked products: header refresh resets it to 1, footer refresh increments
     * it, and a failed request steps it back down, never below 1.
     */
    private int pageNumber = 1;
    private MyListView listView;

    /**
     * Holds only categories that pass the filter in getCategory, sorted by order; its size decides
     * both click routing in gv_category and which slice of the grid text getTxt takes.
     */
    private List<ProductCategory> categories = new ArrayList<>();
    private List<Ad> banners = new ArrayList<>();
    /**
     * Shared between onPageSelected, which records the page the user reached, and the handler,
     * which uses it as the next page to show.
     */
    private int currentBanner = 0; // 当前banner的序号
    /**
     * Volatile because the banner thread reads it in its loop while onDestroyView writes it.
     */
    private volatile boolean isStop = false;// 线程是否停止
    private ToastDialog dialog;

    private JDViewAdapter jdViewAdapter;
    /**
     * Both are built by imagePlay with one entry per banner; points stays null until then, which
     * onPageSelected checks before touching it.
     */
    private List<ImageView> imageViews;
    private ImageView[] points;
    private MyBannnerAdapter adapter;
    private List<Article> articles = new ArrayList<>();
    /**
     * Filled by getTxt from the "grid" and "list" arrays of the text response.
     */
    private List<BaseTxt> grids = new ArrayList<>();
    private List<BaseTxt> lists = new ArrayList<>();

    private HomeCategoryAdapter homeCategoryAdapter;
    private HomeGridAdapter homeGridAdapter;
    private HomeListAdapter homeListAdapter;

    /**
     * Accumulates products across pages; only a header refresh clears it.
     */
    private List<Product> products= new ArrayList<>();
    private LikeProductAdapter likeProductAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        // Shown just before initData and dismissed only in the getLikeProducts callbacks, so it
        // stays up until the first product page returns or fails.
        dialog = new ToastDialog(getActivity());

        layout_search = (LinearLayout) view.findViewById(R.id.layout_search);
        iv_scan = (ImageView) view.findViewById(R.id.iv_scan);
        ptrv = (PullToRefreshView) view.findViewById(R.id.ptrv);
        scrollView = (MyScrollView) view.findViewById(R.id.scrollView);
        iv_to_top = (ImageView) view.findViewById(R.id.iv_to_top);
        vp_banner = (MyViewPager) view.findViewById(R.id.vp_banner);
        layout_banner_nav = (LinearLayout) view.findViewById(R.id.layout_banner_nav);
        layout_more_img = (RelativeLayout) view.findViewById(R.id.layout_more_img);
        iv_single_img = (ImageView) view.findViewById(R.id.iv_single_img);
        gv_category = (MyGridView) view.findViewById(R.id.gv_category);
        layout_article = (LinearLayout) view.findViewById(R.id.layout_article);
        jdadver = (JDAdverView) view.findViewById(R.id.jdadver);
        gv_grid = (MyGridView) view.findViewById(R.id.gv_grid);
        lv_list = (MyListView) view.findViewById(R.id.lv_list);
        listView = (MyListView) view.findViewById(R.id.listView);



        homeCategoryAdapter = new HomeCategoryAdapter(getActivity(), categories);
        gv_category.setAdapter(homeCategoryAdapter);
        gv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // With fewer than 10 categories, the last cell the adapter reports is routed to
                // the local-service screen instead of to a category.
                if(categories.size() < 10) {
                    if (i == homeCategoryAdapter.getCount() - 1) {
                        Intent intent = new Intent(getActivity(), LocalServiceActivity.class);
                        startActivity(intent);
                    } else {
                        ProductCategory productCategory = categories.get(i);
                        // Categories flagged appIsPullOff lead to a blocked-entry screen when
                        // MyApplication.isHide is set, before any category screen is chosen.
                        if(MyApplication.isHide && productCategory.isAppIsPullOff()) {
                            Intent intent = new Intent(getActivity(), CantEnterActivity.class);
                            startActivity(intent);
                        } else {

                            // The cell index modulo 4 picks one of four category screens; for
                            // example i = 5 gives 1 and opens CategoryHomeActivity3, and i = 7
                            // gives 3 and opens CategoryHomeActivity1.
                            int type = i % 4;
                            if(type == 3) {
                                Intent intent = new Intent(getActivity(), CategoryHomeActivity1.class);
                                intent.putExtra("categoryId", productCategory.getId());
                                intent.putExtra("title", productCategory.getName());
                                startActivity(intent);
                            } else if(type == 0) {
                                Intent intent = new Intent(getActivity(), CategoryHomeActivity2.class);
                                intent.putExtra("categoryId", productCategory.getId());
                                intent.putExtra("title", productCategory.getName());
                                startActivity(intent);
                            } else if(type == 1) {
                                Intent intent = new Intent(getActivity(), CategoryHomeActivity3.class);
                                intent.putExtra("categoryId", productCategory.getId());
                                intent.putExtra("title", productCategory.getName());
                                startActivity(intent);
                            } else if(type == 2) {
                                Intent intent = new Intent(getActivity(), CategoryHomeActivity4.class);
                                intent.putExtra("categoryId", productCategory.getId());
                                intent.putExtra("title", productCategory.getName());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), SecondCategoryActivity.class);
                                intent.putExtra("categoryId", productCategory.getId());
                                intent.putExtra("title", productCategory.getName());
                                startActivity(intent);
                            }


                        }
                    }
                } else {
                    // With 10 or more categories every cell maps straight to categories.get(i),
                    // with the same blocked-entry check and modulo-4 routing as above.
                    ProductCategory productCategory = categories.get(i);
                    if(MyApplication.isHide && productCategory.isAppIsPullOff()) {
                        Intent intent = new Intent(getActivity(), CantEnterActivity.class);
                        startActivity(intent);
                    } else {
                        int type = i % 4;
                        if(type == 3) {
                            Intent intent = new Intent(getActivity(), CategoryHomeActivity1.class);
                            intent.putExtra("categoryId", productCategory.getId());
                            intent.putExtra("title", productCategory.getName());
                            startActivity(intent);
                        } else if(type == 0) {
                            Intent intent = new Intent(getActivity(), CategoryHomeActivity2.class);
                            intent.putExtra("categoryId", productCategory.getId());
                            intent.putExtra("title", productCategory.getName());
                            startActivity(intent);
                        } else if(type == 1) {
                            Intent intent = new Intent(getActivity(), CategoryHomeActivity3.class);
                            intent.putExtra("categoryId", productCategory.getId());
                            intent.putExtra("title", productCategory.getName());
                            startActivity(intent);
                        } else if(type == 2) {
                            Intent intent = new Intent(getActivity(), CategoryHomeActivity4.class);
                            intent.putExtra("categoryId", productCategory.getId());
                            intent.putExtra("title", productCategory.getName());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), SecondCategoryActivity.class);
                            intent.putExtra("categoryId", productCategory.getId());
                            intent.putExtra("title", productCategory.getName());
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        homeGridAdapter = new HomeGridAdapter(getActivity(), grids);
        gv_grid.setAdapter(homeGridAdapter);
        gv_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A grid entry titled "本地服务" (local service) opens the local-service screen; any
                // other entry opens the second-level category screen with its id and title.
                BaseTxt baseTxt = grids.get(i);
                if("本地服务".equals(baseTxt.getTitle())) {
                    Intent intent = new Intent(getActivity(), LocalServiceActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SecondCategoryActivity.class);
                    intent.putExtra("categoryId", baseTxt.getId());
                    intent.putExtra("title", baseTxt.getTitle());
                    startActivity(intent);
                }
            }
        });

        homeListAdapter = new HomeListAdapter(getActivity(), lists);
        lv_list.setAdapter(homeListAdapter);

        likeProductAdapter = new LikeProductAdapter(getActivity(), products);
        listView.setAdapter(likeProductAdapter);

        // Only the liked-product list is reloaded. Clearing and notifying before the request
        // empties the list at once, and pageNumber is reset so the response is treated as page 1.
        ptrv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                pageNumber = 1;
                products.clear();
                likeProductAdapter.notifyDataSetChanged();
                getLikeProducts(pageNumber);
            }
        });

        ptrv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Incremented before the request so the next page is fetched; onError in
                // getLikeProducts steps it back if the load fails.
                pageNumber++;
                getLikeProducts(pageNumber);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes products directly because likeProductAdapter is backed by
                // that same list.
                Product product = products.get(position);
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                intent.putExtra("productId", product.getId());
                startActivity(intent);
            }
        });

        // 设置ScrollView滑动监听，显示/隐藏回到顶部的图片
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // The back-to-top button appears once the scroll offset passes the pixel value
                // CommonUtils.dip2px returns for 250, and hides again below it.
                if (scrollY > CommonUtils.dip2px(getActivity(), 250)) {
                    iv_to_top.setVisibility(View.VISIBLE);
                } else {
                    iv_to_top.setVisibility(View.GONE);
                }
            }
        });

        vp_banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Storing the selected page lets the auto-advance handler continue from wherever
                // the user swiped to.
                currentBanner = position;
                if (null == points) {
                    return;
                }
                for (int i = 0; i < points.length; i++) {
                    // The pager reports positions from an effectively endless range, so the modulo
                    // maps them back to a dot; with 3 banners, position 7 lights dot 1.
                    if (position % points.length == i) {
                        points[i].setImageResource(R.drawable.banner_checked);
                    } else {
                        points[i].setImageResource(R.drawable.banner_default);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 图片循环播放
        new Thread() {
            public void run() {
                while (!isStop) {
                    try {
                        handler.sendEmptyMessage(0);
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
        }.start();

        // 监听
        layout_search.setOnClickListener(this);
        iv_scan.setOnClickListener(this);
        iv_to_top.setOnClickListener(this);
        layout_article.setOnClickListener(this);
        view.findViewById(R.id.tv_contribute).setOnClickListener(this);

        dialog.show();
        // Requests start only after the adapters and listeners above are in place, because the
        // callbacks notify those adapters.
        initData();

        return view;
    }

    /**
     * Created without a looper argument, so it is bound to the looper of the thread that
     * constructs the fragment, and each tick from the banner thread is handled there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Passes the current value and then increments it; onPageSelected also rewrites
            // currentBanner whenever the page actually changes, so the two together decide the
            // next page.
            vp_banner.setCurrentItem(currentBanner++);
        };
    };

    /**
     * The four requests are independent and their callbacks may arrive in any order; text data is
     * loaded later from getCategory, not here.
     */
    private void initData() {
        getBanners();
        getCategory();
        getLikeProducts(pageNumber);
        getArticle();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        // Setting isStop ends the banner loop after its current sleep, and removing all messages
        // drops ticks already queued for the destroyed pager.
        super.onDestroyView();
        isStop = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void getBanners() {
        // Expects a JSON object whose "type" is "success" and whose "t" field is a JSON array of
        // Ad entries.
        RequestParams requestParams = new RequestParams("http://www.shop.example/app/read");
        requestParams.addQueryStringParameter("name", "homeBanner");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("info", s);
                try {
                    JSONObject root = new JSONObject(s);
                    String type = root.getString("type");
                    if ("success".equals(type)) {
                        String t = root.getString("t");
                        Gson gson = new Gson();
                        TypeToken<List<Ad>> token = new TypeToken<List<Ad>>(){};
                        // Appends rather than replaces, and header refresh does not call this
                        // method, so banners are loaded once per view creation.
                        banners.addAll(gson.<List<Ad>>fromJson(t, token.getType()));

                        // More than one banner switches to the swipeable pager with dots. Exactly
                        // one shows a static image, and zero leaves the static image view visible
                        // with nothing bound to it.
                        if(banners.size() > 1) {
                            iv_single_img.setVisibility(View.GONE);
                            layout_more_img.setVisibility(View.VISIBLE);
                            imagePlay();
                        } else {
                            iv_single_img.setVisibility(View.VISIBLE);
                            layout_more_img.setVisibility(View.GONE);

                            if(banners.size() == 1) {
                                ImageOptions imageOptions = new ImageOptions.Builder()
                                        .setImageScaleType(ImageView.ScaleType.FIT_XY)
                                        .setLoadingDrawableId(R.drawable.banner_default_img_big)
                                        .setFailureDrawableId(R.drawable.banner_default_img_big)
                                        .setUseMemCache(true)
                                        .build();
                                // The image URL is the fixed banner path followed by the Ad's
                                // image value; the loading and failure drawables cover a slow or
                                // failed download.
                                x.image().bind(iv_single_img,
                                        "http://www.shop.example/resources/app/img/banner/" + banners.get(0).getImage(), imageOptions);
                                iv_single_img.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Ad ad = banners.get(0);
                                        // An Ad of type "url" opens the web screen, with the share
                                        // URL as the page when isHide is set and the Android URL
                                        // otherwise. Type "id" treats the Ad's url as a product
                                        // id, and any other type does nothing.
                                        if("url".equals(ad.getType())) {
                                            Intent intent = new Intent(getActivity(), BaseWebActivity.class);
                                            if(MyApplication.isHide) {
                                                intent.putExtra("url", ad.getAndroidShareUrl());
                                            } else {
                                                intent.putExtra("url", ad.getAndroidUrl());
                                            }
                                            intent.putExtra("shareUrl", ad.getAndroidShareUrl());
                                            intent.putExtra("title", ad.getTitle());
                                            startActivity(intent);
                                        } else if("id".equals(ad.getType())) {
                                            Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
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
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Must run only after banners is filled: it sizes points and imageViews from banners and
     * installs the adapter last, because instantiateItem reads imageViews.
     */
    private void imagePlay() {
        imageViews = new ArrayList<>();
        points = new ImageView[banners.size()];
        for (int j = 0; j < banners.size(); j++) {
            ImageView image = new ImageView(getActivity());
            ImageOptions imageOptions = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.drawable.banner_default_img_big)
                    .setFailureDrawableId(R.drawable.banner_default_img_big)
                    .setUseMemCache(true)
                    .build();
            x.image().bind(image, "http://www.shop.example/resources/app/img/banner/" + banners.get(j).getImage(), imageOptions);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            // The tag stores the banner index so the shared click logic can find its Ad from the
            // clicked view.
            image.setTag(j);
            imageViews.add(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads back the index stored by setTag above; the Ad lookup and routing match
                    // the single-banner case in getBanners.
                    int i = (int) v.getTag();
                    Ad ad = banners.get(i);
                    if("url".equals(ad.getType())) {
                        Intent intent = new Intent(getActivity(), BaseWebActivity.class);
                        if(MyApplication.isHide) {
                            intent.putExtra("url", ad.getAndroidShareUrl());
                        } else {
                            intent.putExtra("url", ad.getAndroidUrl());
                        }
                        intent.putExtra("shareUrl", ad.getAndroidShareUrl());
                        intent.putExtra("title", ad.getTitle());
                        startActivity(intent);
                    } else if("id".equals(ad.getType())) {
                        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                        intent.putExtra("productId", ad.getUrl());
                        startActivity(intent);
                    }
                }
            });

            points[j] = new ImageView(getActivity());
            // Dot 0 starts highlighted because the pager first shows position 0.
            if (j == 0) {
                points[j].setImageResource(R.drawable.banner_circle_on);
            } else {
                points[j].setImageResource(R.drawable.banner_circle_off);
            }
            points[j].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Each dot gets equal left and right padding from dip2px(5) so the dots are spaced
            // apart in layout_banner_nav.
            points[j].setPadding(CommonUtils.dip2px(getActivity(), 5), 0, CommonUtils.dip2px(getActivity(), 5), 0);
            layout_banner_nav.addView(points[j]);
        }

        // Setting the adapter last means the pager's first instantiateItem call already sees every
        // banner view.
        adapter = new MyBannnerAdapter();
        vp_banner.setAdapter(adapter);
    }

    private void getCategory() {
        // Expects "t" to be an object whose "children" field holds the category array for the
        // fixed id sent below.
        RequestParams requestParams = new RequestParams("http://www.shop.example/app/product_category/index");
        requestParams.addQueryStringParameter("id", "38301");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("info", s);
                try {
                    JSONObject root = new JSONObject(s);
                    String type = root.getString("type");
                    if ("success".equals(type)) {
                        JSONObject t = root.getJSONObject("t");
                        String children = t.getString("children");
                        Gson gson = new Gson();
                        TypeToken<List<ProductCategory>> token = new TypeToken<List<ProductCategory>>() {};
                        List<ProductCategory> productCategories = gson.<List<ProductCategory>>fromJson(children, token.getType());

                        for(int i=0; i<productCategories.size(); i++) {
                            // A category is kept only if it is not pulled off and, when isHide is
                            // set, not flagged appIsPullOff either.
                            if(!productCategories.get(i).isPullOff() && !(MyApplication.isHide && productCategories.get(i).isAppIsPullOff())) {
                                categories.add(productCategories.get(i));
                            }
                        }
                        //排序
                        Collections.sort(categories, comparator);
                        homeCategoryAdapter.notifyDataSetChanged();
                        // getTxt is started here, not from initData, because it reads
                        // categories.size(); the name "data_standby" is requested when isHide is
                        // set and "data" otherwise.
                        if(MyApplication.isHide) {
                            getTxt("data_standby");
                        } else {
                            getTxt("data");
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

    //排序
    Comparator<ProductCategory> comparator = new Comparator<ProductCategory>() {
        @Override
        public int compare(ProductCategory productCategory, ProductCategory t1) {
            return productCategory.getOrder() - t1.getOrder();
        }
    };

    /**
     * Expects "t" to hold two arrays, "grid" and "list", each parsed as BaseTxt entries.
     */
    private void getTxt(String txt) {
        RequestParams requestParams = new RequestParams("http://www.shop.example/app/read");
        requestParams.addQueryStringParameter("name", txt);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("info", s);
                try {
                    JSONObject root = new JSONObject(s);
                    String type = root.getString("type");
                    if ("success".equals(type)) {
                        JSONObject t = root.getJSONObject("t");
                        Gson gson = new Gson();
                        TypeToken<List<BaseTxt>> token = new TypeToken<List<BaseTxt>>() {};

                        String gridStr = t.getString("grid");
                        List<BaseTxt> txts = (List<BaseTxt>)gson.fromJson(gridStr, token.getType());
                        // subList's end index is exclusive: with fewer than 10 categories it takes
                        // entries 1 to 4, skipping the first, and otherwise entries 0 to 3. The
                        // grid array must therefore hold at least five or four entries, or subList
                        // throws IndexOutOfBoundsException, which the JSONException catch does not
                        // handle.
                        if(categories.size() < 10) {
                           grids.addAll(txts.subList(1, 5));
                        } else {
                           grids.addAll(txts.subList(0, 4));
                        }
                        homeGridAdapter.notifyDataSetChanged();

                        String listStr = t.getString("list");
                        // The list section takes every entry of the "list" array with no trimming.
                        lists.addAll((List<BaseTxt>)gson.fromJson(listStr, token.getType()));
                        homeListAdapter.notifyDataSetChanged();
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

    private void getArticle() {
        // Expects the article array as a JSON string at t.page.content for the fixed id sent
        // below.
        RequestParams requestParams = new RequestParams("http://www.shop.example/app/article/list");
        requestParams.addQueryStringParameter("id", "94");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("info", s);
                try {
                    JSONObject root = new JSONObject(s);
                    String type = root.getString("type");
                    if ("success".equals(type)) {
                        String content = root.getJSONObject("t").getJSONObject("page").getString("content");
                        Gson gson = new Gson();
                        TypeToken<List<Article>> token = new TypeToken<List<Article>>() {};
                        articles.addAll(gson.<List<Article>>fromJson(content, token.getType()));

                        // Each successful load creates a fresh adapter over the accumulated
                        // articles and starts the scrolling notice view only once data has
                        // arrived.
                        jdViewAdapter = new JDViewAdapter(articles);
                        jdadver.setAdapter(jdViewAdapter);
                        jdadver.start();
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
     * The parameter shadows the field, so the callback's page-1 check uses the page that was
     * requested, while onError reaches the field through HomeFragment.this.
     */
    public void getLikeProducts(final int pageNumber) {
        RequestParams requestParams = new RequestParams("http://www.shop.example/app/product/index_page");
        requestParams.addQueryStringParameter("pageNumber", "" + pageNumber);
        // Pages are fixed at 20 products.
        requestParams.addQueryStringParameter("pageSize", "20");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("info", s);
                try {
                    JSONObject root = new JSONObject(s);
                    String type = root.getString("type");
                    if ("success".equals(type)) {
                        String t = root.getString("t");
                        Gson gson = new Gson();
                        TypeToken<List<Product>> token = new TypeToken<List<Product>>() {};
                        List<Product> mList = gson.<List<Product>>fromJson(t, token.getType());

                        // With isHide set, products flagged appIsPullOff are dropped, so a page
                        // may add fewer than 20 rows.
                        if(MyApplication.isHide) {
                            for (Product product : mList) {
                                if(!product.isAppIsPullOff()) {
                                    products.add(product);
                                }
                            }
                        } else {
                            products.addAll(mList);
                        }

                        likeProductAdapter.notifyDataSetChanged();
                        // Only a first page scrolls back to the top; later pages keep the position
                        // so the user sees rows appended below.
                        if(pageNumber == 1) {
                            scrollView.smoothScrollTo(0, 0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs on every successful response, even when "type" is not "success" or parsing
                // failed, so the dialog and both refresh indicators always finish.
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
                ptrv.onHeaderRefreshComplete();
                ptrv.onFooterRefreshComplete();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Undoes the footer's increment so the next pull retries the same page; for
                // example, a failed load of page 3 puts the field back to 2, and page 1 is never
                // lowered.
                if(HomeFragment.this.pageNumber > 1) {
                    HomeFragment.this.pageNumber--;
                }
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
                ptrv.onHeaderRefreshComplete();
                ptrv.onFooterRefreshComplete();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.iv_scan:
                // On API 23 and above without camera permission, it requests the permission with
                // code 222 and returns without opening the scanner, so the user must tap again
                // after granting.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 222);
                        return;
                    }
                }
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_to_top:
                // Shares the scroll-to-top behaviour used when a first product page loads.
                scrollView.smoothScrollTo(0, 0);
                break;
            case R.id.layout_article:
                startActivity(new Intent(getActivity(), ArticleListActivity.class));
                break;
            case R.id.tv_contribute:
                // Opening the contribution screen waits on a server login check rather than any
                // local state.
                checkLogin2();
                break;

            default:
                break;
        }
    }

    // banner常规适配器实现
    class MyBannnerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages let the user and the handler keep swiping forward without
            // ever reaching an end.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns null when no banner views exist, so the pager gets no page for that
            // position.
            if (imageViews.size() == 0) {
                return null;
            }
            // Views are reused by position modulo the banner count; with 3 banners, position 4
            // gets view 1. A view can have only one parent, so it is detached from wherever it
            // sits before being added.
            ImageView imageView = imageViews.get(position % imageViews.size());
            ViewParent parent = imageView.getParent();
            if (parent != null) {
                ViewGroup group = (ViewGroup) parent;
                group.removeView(imageView);
            }
            container.addView(imageViews.get(position % imageViews.size()));
            return imageViews.get(position % imageViews.size());
        }

        /**
         * Left empty, so views stay attached until instantiateItem detaches them for reuse.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }

    /**
     * A "success" type opens the contribution screen and any other type opens login; parse
     * failures are only printed and network errors do nothing.
     */
    private void checkLogin2() {
        RequestParams params = new RequestParams("http://www.shop.example/app/login/check");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject json = new JSONObject(result);
                    String type = json.getString("type");
                    if ("success".equals(type)) {
                        Intent intent = new Intent(getActivity(), ContributeSystemActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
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
}
