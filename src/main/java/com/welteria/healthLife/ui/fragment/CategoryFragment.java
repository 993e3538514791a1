/*
 * Shows a two-pane product category screen: top-level categories on the left, the selected
 * category's subcategories on the right, and an ad banner above them. onCreateView wires the views
 * and listeners, starts a background loop that advances the banner every 3 seconds, and calls
 * initData. initData loads the top-level list, selects the first entry and requests its
 * subcategories and banners; tapping a left item repeats those two requests. Each request kind has
 * its own sequence counter, so only the latest response is written into the shared lists.
 * onDestroyView sets isStop and clears queued messages to end the loop.
 */
package com.welteria.healthLife.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.MyApplication;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.CategoryLeftAdapter;
import com.welteria.healthLife.adapter.CategoryRightAdapter;
import com.welteria.healthLife.model.Ad;
import com.welteria.healthLife.model.ProductCategory;
import com.welteria.healthLife.ui.activity.SearchActivity;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.view.MyViewPager;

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
 * 分类页
 */
public class CategoryFragment extends Fragment {
    private ImageView iv_search;
    private ListView lv_left;
    private ListView lv_right;
    private CategoryLeftAdapter leftAdapter;   //左侧分类数据适配器
    private CategoryRightAdapter rightAdapter; //右侧分类数据适配器

    private RelativeLayout layout_more_img;
    private ImageView iv_single_img;
    private MyViewPager vp_banner;  //广告图轮播（多张）
    private LinearLayout layout_banner_nav;  //轮播导航条


    private List<ProductCategory> leftList = new ArrayList<>();       //左侧分类列表数据
    private List<ProductCategory> rightList = new ArrayList<>();      //右侧分类列表数据
    private List<Ad> banners = new ArrayList<>();                     //广告图
    /**
     * Pages for the banner pager, rebuilt by imagePlay; with two banners it holds four views, so
     * it can be longer than banners.
     */
    private List<ImageView> imageViews;                               //所有图片
    /**
     * One dot per banner, not per page, so page indexes are reduced modulo its length before a dot
     * is lit.
     */
    private ImageView[] points;                                       //广告栏点数组
    private MyBannnerAdapter bannerAdapter;                           //广告图数据适配器
    /**
     * Pager index the handler moves to next; onPageSelected overwrites it with the selected
     * position, so a manual swipe also changes where auto-play continues.
     */
    private int currentPage = 0;
    /**
     * Volatile because onDestroyView writes it on the main thread while the background loop reads
     * it.
     */
    private volatile boolean isStop = false;
    /**
     * Each getCategory/getBanners call increments its counter and captures the new value; a reply
     * whose captured value differs was overtaken and is dropped. Example: tap A (seq 1), then B
     * (seq 2); A's late reply sees 1 != 2 and returns.
     */
    private int categorySeq = 0, bannerSeq = 0;                      //最新一次请求的序号

    /**
     * The pager may only be changed from the thread that owns its views, so the background loop
     * sends messages here instead of calling setCurrentItem itself. The no-argument Handler binds
     * to the looper of the thread that builds the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            vp_banner.setCurrentItem(currentPage++);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the view is handed back to the fragment manager, which attaches
        // it to the container.
        View view = inflater.inflate(R.layout.fragment_category,null);

        //查找视图控件
        iv_search = (ImageView) view.findViewById(R.id.iv_search);
        lv_left = (ListView) view.findViewById(R.id.lv_left);
        lv_right = (ListView) view.findViewById(R.id.lv_right);

        vp_banner = (MyViewPager) view.findViewById(R.id.vp_banner);
        layout_banner_nav = (LinearLayout) view.findViewById(R.id.layout_banner_nav);
        layout_more_img = (RelativeLayout) view.findViewById(R.id.layout_more_img);
        iv_single_img = (ImageView) view.findViewById(R.id.iv_single_img);

        //数据适配
        leftAdapter = new CategoryLeftAdapter(getActivity(), leftList);
        lv_left.setAdapter(leftAdapter);
        rightAdapter = new CategoryRightAdapter(getActivity(), rightList);
        lv_right.setAdapter(rightAdapter);

        //设置左侧列表点击事件
        lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //重置所有数据
                for (int i = 0; i < leftList.size(); i++) {
                    leftList.get(i).setCheck(false);
                }

                //设置当前选中状态为true
                ProductCategory productCategory = leftList.get(position);
                productCategory.setCheck(true);
                leftAdapter.notifyDataSetChanged();

                //加载商品分类数据
                getCategory(productCategory.getId());

                //加载广告图
                getBanners(productCategory.getId());

            }
        });

        //搜索按钮点击事件
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        //广告栏设置页面监听
        vp_banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                //设置布局中的点按钮效果
                if(points != null) {
                    //设置当前滑动的广告栏图片新的点按钮
                    for (int i = 0; i < points.length; i++) {
                        // The pager index is unbounded, so it is folded onto the dots: with 3
                        // banners, page 7 gives 7 % 3 = 1 and lights the second dot; with 2
                        // banners shown as 4 pages, page 3 gives 3 % 2 = 1.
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

        //广告栏轮播
        new Thread(){
            // Sends first and sleeps afterwards, so the first advance happens at once and later
            // ones every 3000 ms until isStop turns true. An interrupt is only logged and the loop
            // goes on.
            public void run() {
                while(!isStop){
                    try {
                        handler.sendEmptyMessage(0);
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

        //加载数据
        initData();

        return  view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isStop = true;
        // Drops advance messages still in the queue so none reaches the pager after the view is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * 商品分类比较器
     */
    Comparator<ProductCategory>  comparator = new Comparator<ProductCategory>(){
        // Ascending by order: orders 3 and 1 give 3 - 1 = 2, which is positive, so the category
        // with order 1 sorts first.
        public int compare(ProductCategory category1, ProductCategory category2) {
            //按照序号升序排列
            return category1.getOrder() - category2.getOrder();
        }
    };



    /**
     * 加载商品类型分类数据
     */
    private void initData() {
        // Loads the children of a fixed top-level category id. Only onSuccess acts; on error or
        // cancellation the left list keeps its current entries.
        RequestParams params = new RequestParams("http://www.shop.example/app/product_category/index");
        //第一级分类
        params.addQueryStringParameter("id", "38301");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info",result);
                try {
                    JSONObject object = new JSONObject(result);
                    String type = object.getString("type");
                    // A reply whose type is anything other than "success" is ignored. Missing keys
                    // throw JSONException, which is only logged.
                    if ("success".equals(type)) {
                        JSONObject t2 = object.getJSONObject("t");
                        String child = t2.getString("children");
                        Gson gson=new Gson();
                        TypeToken<List<ProductCategory>> token = new TypeToken<List<ProductCategory>>(){};
                        // The children array is read as raw JSON text and handed to Gson; the
                        // TypeToken carries the full List<ProductCategory> type, which a plain
                        // class literal cannot express.
                        List<ProductCategory> categorys = gson.fromJson(child,token.getType());
                        // An entry is kept only if it is not pulled off. When MyApplication.isHide
                        // is true it must also not be app-pulled-off; when isHide is false that
                        // second flag is ignored.
                        for (int i = 0; i < categorys.size(); i++) {
                            //判断是否下架
                            if(!categorys.get(i).isPullOff()){
                                //判断设备是否需要隐藏
                                if (MyApplication.isHide) {
                                    //不显示下线分类
                                    if(!categorys.get(i).isAppIsPullOff()){
                                        leftList.add(categorys.get(i));
                                    }
                                }else{
                                    leftList.add(categorys.get(i));
                                }
                            }
                        }

                        //排序
                        Collections.sort(leftList,comparator);

                        //加载第一个分类的商品数据（默认加载第一个分类）
                        if(leftList.size() > 0){
                            // The first entry is marked checked before the adapter refresh below,
                            // so it shows as selected while its subcategories and banners load. An
                            // empty result skips both loads.
                            leftList.get(0).setCheck(true);
                            getCategory(leftList.get(0).getId());

                            //加载广告图
                            getBanners(leftList.get(0).getId());

                        }

                        //刷新数据
                        leftAdapter.notifyDataSetChanged();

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


    //获取广告图数据
    private void getBanners(String catId){
        //清空数据
        banners.clear();
        // banners is emptied at once, but the banner views change only when the matching reply
        // arrives.
        final int seq = ++bannerSeq;

        //加载数据
        RequestParams params = new RequestParams("http://www.shop.example/app/read");
        params.addQueryStringParameter("name",catId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A reply for a category the user has since moved away from is discarded before it
                // can touch banners.
                if (seq != bannerSeq) {
                    return;
                }
                Log.i("info",result);
                try {
                    JSONObject object=new JSONObject(result);
                    if("success".equals(object.getString("type"))){
                        String t=object.getString("t");
                        Gson gson=new Gson();
                        TypeToken<List<Ad>> token= new TypeToken<List<Ad>>(){};
                        // The "t" value is parsed by Gson into Ad objects and appended to the list
                        // that was just cleared.
                        banners.addAll(gson.<List<Ad>>fromJson(t,token.getType()));


                        //轮播处理
                        if(banners.size() > 1) {
                            //显示多张广告图
                            iv_single_img.setVisibility(View.GONE);
                            // More than one banner uses the swiping pager with dots, which
                            // imagePlay rebuilds.
                            layout_more_img.setVisibility(View.VISIBLE);
                            imagePlay();
                        } else {
                            //只有一张广告图
                            iv_single_img.setVisibility(View.VISIBLE);
                            // Zero or one banner uses the single image view. With zero, only the
                            // visibility changes and no image is bound.
                            layout_more_img.setVisibility(View.GONE);

                            if(banners.size() == 1) {
                                //设置广告图
                                ImageOptions imageOptions = new ImageOptions.Builder()
                                        .setLoadingDrawableId(R.drawable.banner_default_img_big)
                                        .setFailureDrawableId(R.drawable.banner_default_img_big)
                                        .setUseMemCache(true).build();
                                // The image path is a fixed base plus the ad's image name. The
                                // default banner drawable shows both while loading and on failure,
                                // and the memory cache is used.
                                x.image().bind(iv_single_img, "http://www.shop.example/resources/app/img/banner/" + banners.get(0).getImage(), imageOptions);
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


    //初始化广告栏数据
    private void imagePlay() {
        //清空视图
        layout_banner_nav.removeAllViews();

        // Runs only when banners has at least two entries. It discards the old pages and dots and
        // builds new ones from the current banners.
        imageViews = new ArrayList<ImageView>();

        //设置轮播列表
        points = new ImageView[banners.size()];
        // Example: 2 banners give count 4, and pages 0..3 show banners 0, 1, 0, 1; 3 banners give
        // count 3.
        int count = banners.size() == 2 ? 4 : banners.size();  //两张时各复制一份，相邻页不共用同一视图
        for (int i = 0; i < count; i++) {
            //设置广告图ViewPager
            ImageView imageView=new ImageView(getActivity());
            ImageOptions imageOptions=new ImageOptions.Builder()
                    .setLoadingDrawableId(R.drawable.banner_default_img_big)
                    .setFailureDrawableId(R.drawable.banner_default_img_big)
                    .setUseMemCache(true).build();
            // i % banners.size() maps the extra copies back to real banners, e.g. i = 3 with 2
            // banners binds banner 1.
            x.image().bind(imageView, "http://www.shop.example/resources/app/img/banner/" +banners.get(i % banners.size()).getImage(), imageOptions);

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setTag(i);
            imageViews.add(imageView);
            // Copies beyond the real banners get no dot, so points keeps banners.size() entries.
            if (i >= banners.size()) {
                continue;
            }

            //设置点按钮
            points[i]= new ImageView(getActivity());
            // The first dot starts lit to match the first page of the freshly attached adapter.
            if(i == 0){
                points[i].setImageResource(R.drawable.banner_circle_on);
            }else {
                points[i].setImageResource(R.drawable.banner_circle_off);
            }

            //设置布局
            ViewGroup.LayoutParams params= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            points[i].setLayoutParams(params);
            // Adds 5 dp of horizontal padding on each side, converted to pixels by
            // CommonUtils.dip2px, to space the dots apart.
            points[i].setPadding(CommonUtils.dip2px(getActivity(),5), 0, CommonUtils.dip2px(getActivity(),5), 0);
            layout_banner_nav.addView(points[i]);

        }

        // A new adapter is attached on every rebuild, so the pager reads the new imageViews.
        bannerAdapter = new MyBannnerAdapter();
        vp_banner.setAdapter(bannerAdapter);
    }




    /**
     * Fakes an endless pager by reporting Integer.MAX_VALUE pages and mapping each position onto
     * imageViews modulo its size, e.g. with 3 views position 7 shows view 1. Because many
     * positions share one view, destroyItem leaves views in place, and instantiateItem detaches a
     * view from its old parent before adding it.
     */
    class MyBannnerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }


        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Guards against modulo by zero if the adapter is asked for a page before any views
            // exist.
            if (imageViews.size() == 0) {
                return null;
            }
            ImageView imageView=imageViews.get(position % imageViews.size());
            ViewParent parent=imageView.getParent();
            if(parent!=null)
            {
                ViewGroup group= (ViewGroup) parent;
                // A view can be added to only one parent, so a shared view is detached first.
                group.removeView(imageView);
            }
            container.addView(imageViews.get(position % imageViews.size()));
            return imageViews.get(position % imageViews.size());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }



    /**
     * 加载右侧分类细节
     * @param id
     */
    private void getCategory(String id) {
        //清除数据
        rightList.clear();
        // The right pane is emptied and redrawn right away, so the old subcategories vanish while
        // the new ones load.
        rightAdapter.notifyDataSetChanged();
        // The counter is bumped before the request goes out, so a reply from an earlier tap fails
        // the check below.
        final int seq = ++categorySeq;

        //获取第二级分类数据
        RequestParams params= new RequestParams("http://www.shop.example/app/product_category/index");
        params.addQueryStringParameter("id",id);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (seq != categorySeq) {
                    return;
                }
                Log.i("info",result);
                try {
                    JSONObject object=new JSONObject(result);
                    String type=object.getString("type");
                    if("success".equals(type)){
                        JSONObject t=object.getJSONObject("t");
                        String child=t.getString("children");
                        Gson gson=new Gson();
                        TypeToken<List<ProductCategory>> token=new TypeToken<List<ProductCategory>>(){};
                        List<ProductCategory> productCategories = gson.fromJson(child,token.getType());
                        // Same filter as the top-level list: drop pulled-off entries, and also
                        // app-pulled-off ones when MyApplication.isHide is true.
                        for (int i = 0; i < productCategories.size(); i++) {
                            //判断是否下架
                            if(!productCategories.get(i).isPullOff()){
                                //判断设备是否需要隐藏
                                if (MyApplication.isHide) {
                                    //不显示下线分类
                                    if(!productCategories.get(i).isAppIsPullOff()){
                                        rightList.add(productCategories.get(i));
                                    }
                                }else{
                                    rightList.add(productCategories.get(i));
                                }
                            }
                        }


                        // Sorted by order with the shared comparator before the adapter is
                        // refreshed.
                        Collections.sort(rightList,comparator);

                        //刷新数据
                        rightAdapter.notifyDataSetChanged();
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
