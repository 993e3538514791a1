/*
 * Shows one product's detail page. It fetches the product for the id passed in the intent, fills
 * in the price, shipping, seller, review and Q&A sections, and runs a looping image banner, a
 * title bar that fades with scrolling, and three tab fragments created on first use. Loading is a
 * chain of xUtils HTTP callbacks: the detail response sets product and then starts the review, Q&A
 * and saved-address requests. When there is a first saved address, it triggers a sales-area check,
 * which is one of the points that close the loading dialog. Buy, collect and appointment actions
 * first run a login check and then branch on a flag. The delivery-area dialog either lists saved
 * receivers or embeds a cascading region picker, and whichever choice is made runs the sales-area
 * check again. The click handlers read shared fields such as product, areaId, selectReceiver,
 * isNewAddr and cartNum, so any action that uses product depends on the detail request having
 * succeeded.
 */
package com.welteria.healthLife.ui.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import chihane.jdaddressselector.AddressProvider;
import chihane.jdaddressselector.AddressSelector;
import chihane.jdaddressselector.OnAddressSelectedListener;
import chihane.jdaddressselector.model.Area;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.DialogAddrAdapter;
import com.welteria.healthLife.adapter.EvaluateAdapter;
import com.welteria.healthLife.adapter.InterlocutionAdapter;
import com.welteria.healthLife.model.Evaluate;
import com.welteria.healthLife.model.Interlocution;
import com.welteria.healthLife.model.Product;
import com.welteria.healthLife.model.ProductImage;
import com.welteria.healthLife.model.Receiver;
import com.welteria.healthLife.ui.fragment.EvaluateFragment;
import com.welteria.healthLife.ui.fragment.ImageTextFragment;
import com.welteria.healthLife.ui.fragment.RecommendFragment;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.view.MyListView;
import com.welteria.healthLife.view.MyScrollView;
import com.welteria.healthLife.view.MyViewPager;
import com.welteria.healthLife.view.ToastDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Plain buttons go through this class's onClick, switching on the view id. The four tab containers
 * use the separate tabListener, so tab highlighting and fragment switching stay apart from the
 * action buttons.
 */
public class ProductDetailActivity extends FragmentActivity implements View.OnClickListener {

    private RelativeLayout layout_title_bar;//标题栏
    private ImageView iv_back, iv_back2;//返回
    private LinearLayout layout_tab_container;//tab 容器
    private FrameLayout fl_container;//fragment的容器
    private MyScrollView scrollView;//滚动主控件
    private TextView tv_name;//商品名称
    private TextView tv_caption;//商品介绍
    private LinearLayout layout_price;//价格容器
    private TextView tv_price;//市场价
    private TextView tv_member_price;//会员价
    private TextView tv_mianyi;//免疫专享
    private ImageView iv_minus;//减号
    private ImageView iv_plus;//加号
    private TextView tv_num;//数量
    private MyViewPager vp_banner;//轮播图
    private LinearLayout layout_banner_nav;//指示点
    private RelativeLayout layout_collect;//收藏
    private ImageView iv_collect;//收藏
    private ImageView iv_collect2;//收藏
    private RelativeLayout layout_cart;//我的购物车
    private TextView tv_cart_num;//购物车中的数量
    private TextView tv_buy;//立即购买
    private TextView tv_add_cart;//加入购物车
    private TextView tv_sn;//货号
    private TextView tv_provider;//提供的服务
    private TextView tv_fright;//运费
    private LinearLayout layout_target;//配送地点
    private TextView tv_area;//配送地址
    private RelativeLayout layout_more_img;//多图轮播容器
    private ImageView iv_single_img;//单图
    private LinearLayout layout_bottom;//底部购买容器
    private TextView tv_appoint;//预约上门
    private LinearLayout layout_seller;//商家信息容器
    private LinearLayout layout_seller_phone;//商家信息
    private LinearLayout layout_seller_addr;//商家信息
    private TextView tv_seller_addr;//商家信息
    private TextView tv_seller_phone;//商家信息
    private LinearLayout layout_privilege;//签约会员
    private TextView tv_privilege;//签约会员优惠
    private RelativeLayout layout_tab1, layout_tab2, layout_tab3, layout_tab4;//tab容器
    private TextView tv_tab1, tv_tab2, tv_tab3, tv_tab4;//tab
    private View indicator_tab1, indicator_tab2, indicator_tab3, indicator_tab4;//tab指示的
    private TextView tv_evaluate;//标题
    private LinearLayout layout_all_evaluate;//查看全部评论容器
    private TextView tv_all_evaluate;//查看全部评论
    private TextView tv_no_evaluate;//暂无评价
    private MyListView lv_evaluate;//评价列表
    private TextView tv_interlocution;//标题
    private LinearLayout layout_all_interlocution;//查看全部问答容器
    private TextView tv_all_interlocution;//查看全部问答
    private LinearLayout layout_no_interlocution;//暂无问答容器
    private ImageView iv_go_ask;//去提问
    private MyListView lv_interlocution;//问答列表


    /**
     * One indicator dot per product image, rebuilt by imagePlay. The dot for a banner page is its
     * position modulo this array's length.
     */
    private ImageView[] points;
    /**
     * Adapter for vp_banner. It is created anew each time imagePlay runs, so a reloaded product
     * gets a fresh page set.
     */
    private MyBannnerAdapter adapter;
    /**
     * Loading dialog shown in onCreate before initData. Whichever request ends the loading chain
     * closes it, and each of those calls checks isShowing first.
     */
    private ToastDialog dialog;
    private EvaluateAdapter evaluateAdapter;//评论适配器
    private InterlocutionAdapter interlocutionAdapter;//问答适配器

    /**
     * Read from the intent in onCreate, and replaced in onActivityResult when the cart screen
     * returns a different product. getEvaluates and the appointment action read this field rather
     * than product.getId().
     */
    private String productId;//商品id
    /**
     * When true, the cart button only finishes this screen instead of opening a new cart screen.
     */
    private boolean isHomeCart = false;//是否是从首页的购物车进入的详情
    private Product product;//商品
    /**
     * Set from the detail response and flipped only after addFavorite or cancleFavorite succeeds.
     * checkLogin reads it to decide which of the two to call.
     */
    private boolean isFav;//是否被收藏
    /**
     * Quantity sent with add-to-cart and buy-now. The minus button keeps it at 1 or more; the plus
     * button has no upper limit.
     */
    private int curNum = 1;//当前选择数量
    /**
     * Badge count. setCartNum sets it from the server, and it is increased locally by curNum after
     * each successful add or buy-now, so it can differ from the server until the next onStart.
     */
    private int cartNum = 0;//购物车中的数量

    /**
     * Last page position reported by onPageSelected. The handler moves to p + 1, so the
     * auto-advance always continues from the page the user last swiped to.
     */
    private int p = 0;//动画播放到第几张图片
    /**
     * volatile because onDestroy writes it on the main thread while the banner thread reads it in
     * its loop condition.
     */
    private volatile boolean isStop = false;//是否停止轮播

    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper.
     * Messages sent from the banner thread are therefore handled where changing the ViewPager is
     * allowed.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            vp_banner.setCurrentItem(p + 1);
        }

        ;
    };
    /**
     * Page views backing the banner adapter. Their count can exceed the number of images, because
     * two-image products get two extra copies.
     */
    private List<LinearLayout> imageViews;//动画轮播图片的容器

    private Dialog addrDialog;//配送地址
    /**
     * Saved receivers from the last receiver-list response. The address dialog's item click
     * indexes into this list by row position, so the list must match what the adapter was built
     * from.
     */
    private List<Receiver> receivers;//收货地址
    /**
     * Set to false when a saved receiver is chosen and to true when a region is picked in the
     * cascading selector. The flag is passed to the cart and order screens together with
     * selectReceiver.
     */
    private boolean isNewAddr;
    /**
     * Id of the chosen delivery region. getAreaLimit sends it, and it comes from either a saved
     * receiver or the deepest level chosen in the region picker.
     */
    private String areaId;//当前区县id
    /**
     * Receiver currently chosen. It starts as the first saved receiver and stays null when none
     * exist; it is passed to the cart and order screens.
     */
    private Receiver selectReceiver;

    /**
     * The fragment fields start null and are filled either by setSelection when first shown or by
     * onAttachFragment when the manager reattaches an existing instance.
     */
    private FragmentManager fm;
    private ImageTextFragment imageTextFragment;
    private EvaluateFragment evaluateFragment;
    private RecommendFragment recommendFragment;

    /**
     * Latest scroll offset from MyScrollView, kept so setTitleBar can be re-run from the first tab
     * without a new scroll event.
     */
    private int y;//滚动的距离
    private List<Evaluate> evaluates = new ArrayList<>();//评论列表
    private List<Interlocution> interlocutions = new ArrayList<>();//问答列表
    /**
     * Scroll distance over which the title bar fades in. Beyond this offset the bar is fully
     * opaque.
     */
    private int scrollHeight = 0;//效果结束滚动的距离

    /**
     * Finds every view, sets up the list adapters, banner listener, auto-advance thread, scroll
     * listener and click bindings, then shows the loading dialog and starts initData. The
     * listeners must exist before data arrives, because the callbacks write straight into these
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);


        //接收传值
        Intent intent = getIntent();
        // May be null if the caller passed no extra; initData sends it as the query parameter as
        // is.
        productId = intent.getStringExtra("productId");

        isHomeCart = intent.getBooleanExtra("isHomeCart", false);

        //加载框
        dialog = new ToastDialog(this);

        layout_title_bar = (RelativeLayout) findViewById(R.id.layout_title_bar);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back2 = (ImageView) findViewById(R.id.iv_back2);
        layout_tab_container = (LinearLayout) findViewById(R.id.layout_tab_container);
        fl_container = (FrameLayout) findViewById(R.id.fl_container);
        scrollView = (MyScrollView) findViewById(R.id.scrollView);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_caption = (TextView) findViewById(R.id.tv_caption);
        layout_price = (LinearLayout) findViewById(R.id.layout_price);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_member_price = (TextView) findViewById(R.id.tv_member_price);
        tv_mianyi = (TextView) findViewById(R.id.tv_mianyi);
        iv_minus = (ImageView) findViewById(R.id.iv_minus);
        iv_plus = (ImageView) findViewById(R.id.iv_plus);
        tv_num = (TextView) findViewById(R.id.tv_num);
        vp_banner = (MyViewPager) findViewById(R.id.vp_banner);
        layout_banner_nav = (LinearLayout) findViewById(R.id.layout_banner_nav);
        layout_collect = (RelativeLayout) findViewById(R.id.layout_collect);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        iv_collect2 = (ImageView) findViewById(R.id.iv_collect2);
        layout_cart = (RelativeLayout) findViewById(R.id.layout_cart);
        tv_cart_num = (TextView) findViewById(R.id.tv_cart_num);
        tv_add_cart = (TextView) findViewById(R.id.tv_add_cart);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        tv_sn = (TextView) findViewById(R.id.tv_sn);
        tv_provider = (TextView) findViewById(R.id.tv_provider);
        tv_fright = (TextView) findViewById(R.id.tv_fright);
        layout_target = (LinearLayout) findViewById(R.id.layout_target);
        tv_area = (TextView) findViewById(R.id.tv_area);
        layout_more_img = (RelativeLayout) findViewById(R.id.layout_more_img);
        iv_single_img = (ImageView) findViewById(R.id.iv_single_img);
        layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
        tv_appoint = (TextView) findViewById(R.id.tv_appoint);
        layout_seller = (LinearLayout) findViewById(R.id.layout_seller);
        layout_seller_phone = (LinearLayout) findViewById(R.id.layout_seller_phone);
        layout_seller_addr = (LinearLayout) findViewById(R.id.layout_seller_addr);
        tv_seller_addr = (TextView) findViewById(R.id.tv_seller_addr);
        tv_seller_phone = (TextView) findViewById(R.id.tv_seller_phone);
        layout_privilege = (LinearLayout) findViewById(R.id.layout_privilege);
        tv_privilege = (TextView) findViewById(R.id.tv_privilege);
        layout_tab1 = (RelativeLayout) findViewById(R.id.layout_tab1);
        layout_tab2 = (RelativeLayout) findViewById(R.id.layout_tab2);
        layout_tab3 = (RelativeLayout) findViewById(R.id.layout_tab3);
        layout_tab4 = (RelativeLayout) findViewById(R.id.layout_tab4);
        tv_tab1 = (TextView) findViewById(R.id.tv_tab1);
        tv_tab2 = (TextView) findViewById(R.id.tv_tab2);
        tv_tab3 = (TextView) findViewById(R.id.tv_tab3);
        tv_tab4 = (TextView) findViewById(R.id.tv_tab4);
        indicator_tab1 = (View) findViewById(R.id.indicator_tab1);
        indicator_tab2 = (View) findViewById(R.id.indicator_tab2);
        indicator_tab3 = (View) findViewById(R.id.indicator_tab3);
        indicator_tab4 = (View) findViewById(R.id.indicator_tab4);
        tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);
        layout_all_evaluate = (LinearLayout) findViewById(R.id.layout_all_evaluate);
        tv_all_evaluate = (TextView) findViewById(R.id.tv_all_evaluate);
        tv_no_evaluate = (TextView) findViewById(R.id.tv_no_evaluate);
        lv_evaluate = (MyListView) findViewById(R.id.lv_evaluate);
        tv_interlocution = (TextView) findViewById(R.id.tv_interlocution);
        layout_all_interlocution = (LinearLayout) findViewById(R.id.layout_all_interlocution);
        tv_all_interlocution = (TextView) findViewById(R.id.tv_all_interlocution);
        layout_no_interlocution = (LinearLayout) findViewById(R.id.layout_no_interlocution);
        iv_go_ask = (ImageView) findViewById(R.id.iv_go_ask);
        lv_interlocution = (MyListView) findViewById(R.id.lv_interlocution);

        //效果结束后的滚动距离
        scrollHeight = CommonUtils.dip2px(this, 360);
        // Support fragment manager used by setSelection, removeAllFragments and onAttachFragment
        // to host the tab fragments in fl_container.
        fm = getSupportFragmentManager();

        //评论
        evaluateAdapter = new EvaluateAdapter(this, evaluates);
        lv_evaluate.setAdapter(evaluateAdapter);
        //问答
        interlocutionAdapter = new InterlocutionAdapter(this, interlocutions, false);
        lv_interlocution.setAdapter(interlocutionAdapter);

        //下划线
        tv_caption.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        //轮播图监听
        vp_banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Called for both auto-advance and manual swipes. It records the position for the
            // handler and lights exactly one dot.
            @Override
            public void onPageSelected(int position) {
                p = position;
                if (points != null) {
                    for (int i = 0; i < points.length; i++) {
                        // The dot is chosen by modulo. With 3 images, page 7 gives 7 % 3 = 1, so
                        // the second dot is on and the others are off.
                        if (position % points.length == i) {
                            points[i].setImageResource(R.drawable.detail_banner_circle_on);
                        } else {
                            points[i].setImageResource(R.drawable.detail_banner_circle_off);
                        }
                    }
                }

            }
        });

        //开启轮播图线程
        new Thread() {
            // The banner thread posts a message to the handler roughly every 3 seconds until
            // isStop becomes true. The loop condition is checked only between sleeps, so the
            // thread can end up to one interval after onDestroy.
            public void run() {
                while (!isStop) {
                    try {
                        // The message is sent before the sleep, so the first advance request
                        // happens at once. When no adapter is set yet, setCurrentItem has no page
                        // to move to.
                        handler.sendEmptyMessage(0);
                        Thread.sleep(3000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

        //滚动监听
        scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // Stores the offset and recomputes the title bar on every scroll event.
                y = scrollY;
                setTitleBar();
            }
        });

        //点击事件绑定
        iv_back.setOnClickListener(this);
        iv_back2.setOnClickListener(this);
        iv_minus.setOnClickListener(this);
        iv_plus.setOnClickListener(this);
        layout_collect.setOnClickListener(this);
        iv_collect2.setOnClickListener(this);

        layout_cart.setOnClickListener(this);
        tv_add_cart.setOnClickListener(this);
        tv_buy.setOnClickListener(this);
        layout_target.setOnClickListener(this);
        tv_appoint.setOnClickListener(this);
        layout_all_interlocution.setOnClickListener(this);
        tv_all_interlocution.setOnClickListener(this);
        layout_all_evaluate.setOnClickListener(this);
        tv_all_evaluate.setOnClickListener(this);
        iv_go_ask.setOnClickListener(this);


        // Tabs share tabListener, which restyles all four tabs and then picks the content by the
        // clicked id.
        layout_tab1.setOnClickListener(tabListener);
        layout_tab2.setOnClickListener(tabListener);
        layout_tab3.setOnClickListener(tabListener);
        layout_tab4.setOnClickListener(tabListener);

        //加载框框
        dialog.show();
        //数据
        initData();

    }

    /**
     * Ending the loop lets the banner thread stop sending messages to a handler whose views belong
     * to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isStop = true;//停止轮播线程
    }

    /**
     * 设置标题栏
     */
    private void setTitleBar() {
        // Below scrollHeight, the bar's white background alpha grows linearly with y. The first
        // back icon fades out over the first half of the distance and the second fades in over the
        // second half. Example with scrollHeight = 1080 px: at y = 270 the background alpha is 63
        // and iv_back's alpha is 0.5; at y = 810 iv_back2's alpha is 0.5.
        if (y <= scrollHeight) {
            // alpha runs from 0 at the top to 1 at scrollHeight; both the background and the tab
            // strip use it.
            float alpha = (float) y / (float) scrollHeight;
            layout_title_bar.setBackgroundColor(Color.argb((int) (255 * alpha), 255, 255, 255));
            // The tab strip stays hidden for the first 5 dp of scroll so that it does not catch
            // touches while fully transparent.
            if (y > CommonUtils.dip2px(this, 5)) {
                layout_tab_container.setVisibility(View.VISIBLE);
                layout_tab_container.setAlpha(alpha);
            } else {
                layout_tab_container.setVisibility(View.GONE);
            }
            // Half of scrollHeight is the point where the two back icons swap; integer division
            // drops any odd pixel.
            if (y <= scrollHeight / 2) {
                iv_back.setVisibility(View.VISIBLE);
                iv_back2.setVisibility(View.GONE);
                // At y = 0, a = 1 (fully visible); at y = scrollHeight / 2, a = 0, just before
                // iv_back2 takes over.
                float a = 1.0f - (float) y / (float) (scrollHeight / 2); //透明度
                iv_back.setAlpha(a);
            } else {
                iv_back.setVisibility(View.GONE);
                iv_back2.setVisibility(View.VISIBLE);
                // The offset is measured from the midpoint, so iv_back2 starts at alpha 0 and
                // reaches 1 at scrollHeight.
                float a = (float) (y - scrollHeight / 2) / (float) (scrollHeight / 2); //透明度
                iv_back2.setAlpha(a);
            }
        } else {
            // Past the fade distance the bar is pinned to its final opaque state, so fast flings
            // that skip intermediate values still end fully shown.
            setTitleBarShowAll();
        }

    }

    /**
     * 设置标题栏全部显示
     */
    private void setTitleBarShowAll() {
        // Final state of the fade: opaque bar, visible tab strip, and only the second back icon.
        // The tabs other than the first call this regardless of scroll position.
        layout_title_bar.setBackgroundColor(Color.argb(255, 255, 255, 255));
        layout_tab_container.setVisibility(View.VISIBLE);
        layout_tab_container.setAlpha(1f);
        iv_back.setVisibility(View.GONE);
        iv_back2.setVisibility(View.VISIBLE);
        iv_back2.setAlpha(1f);
    }

    /**
     * Runs each time the screen becomes visible, so the badge is refreshed after returning from
     * the cart or order screens.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setCartNum();//设置购物车中的数量
    }

    /**
     * 设置哪个tab被点击
     *
     * @param tabId
     */
    private void setSelection(int tabId) {

        // All fragments are hidden in the same transaction before the chosen one is added or
        // shown, so exactly one tab fragment is visible after commit. Fragments that have not been
        // created yet are skipped by hideAllFragments.
        FragmentTransaction transaction = fm.beginTransaction();
        hideAllFragments(transaction);
        // 0 is the image-and-text tab, 1 the reviews tab and 2 the recommendations tab, as called
        // from the second, third and fourth tab headers. Any other id only hides everything.
        switch (tabId) {
            case 0:
                // Created on first use with arguments taken from product, so this needs the detail
                // request to have filled product. Later selections only show the existing
                // instance.
                if (imageTextFragment == null) {
                    imageTextFragment = new ImageTextFragment();
                    //图文详情
                    Bundle imageTextBundle = new Bundle();
                    imageTextBundle.putString("introduction", product.getIntroduction());
                    imageTextBundle.putString("introduction1", product.getIntroduction1());
                    imageTextFragment.setArguments(imageTextBundle);
                    transaction.add(R.id.fl_container, imageTextFragment);
                } else {
                    transaction.show(imageTextFragment);
                }
                break;
            case 1:
                if (evaluateFragment == null) {
                    evaluateFragment = new EvaluateFragment();
                    Bundle evaluateBundle = new Bundle();
                    evaluateBundle.putString("productId", product.getId());
                    evaluateFragment.setArguments(evaluateBundle);
                    transaction.add(R.id.fl_container, evaluateFragment);
                } else {
                    transaction.show(evaluateFragment);
                }
                break;
            case 2:
                if (recommendFragment == null) {
                    recommendFragment = new RecommendFragment();
                    Bundle recommendBundle = new Bundle();
                    recommendBundle.putString("categoryId", product.getProductCategoryId());
                    recommendFragment.setArguments(recommendBundle);
                    transaction.add(R.id.fl_container, recommendFragment);
                } else {
                    transaction.show(recommendFragment);
                }
                break;

        }
        transaction.commit();
    }

    /**
     * Only non-null fragments are hidden, since a tab that was never opened has no instance yet.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (imageTextFragment != null) {
            transaction.hide(imageTextFragment);
        }
        if (evaluateFragment != null) {
            transaction.hide(evaluateFragment);
        }
        if (recommendFragment != null) {
            transaction.hide(recommendFragment);
        }
    }

    /**
     * Called when the product changes. Removing and nulling the fragments forces setSelection to
     * rebuild them with the new product's arguments. The click on the first tab then returns the
     * page to the main content.
     */
    private void removeAllFragments() {
        FragmentTransaction transaction = fm.beginTransaction();
        if (imageTextFragment != null) {
            transaction.remove(imageTextFragment);
            imageTextFragment = null;
        }
        if (evaluateFragment != null) {
            transaction.remove(evaluateFragment);
            evaluateFragment = null;
        }
        if (recommendFragment != null) {
            transaction.remove(recommendFragment);
            recommendFragment = null;
        }
        // commitAllowingStateLoss is used because this runs from onActivityResult, where a plain
        // commit can throw if the activity's state has already been saved.
        transaction.commitAllowingStateLoss();
        layout_tab1.callOnClick();
    }

    /**
     * Fills a fragment field only when it is still null, so a fragment the manager attaches on its
     * own (for example after recreation) is reused. An instance that setSelection just created is
     * never overwritten.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (imageTextFragment == null && fragment instanceof ImageTextFragment) {
            imageTextFragment = (ImageTextFragment) fragment;
        } else if (evaluateFragment == null && fragment instanceof EvaluateFragment) {
            evaluateFragment = (EvaluateFragment) fragment;
        } else if (recommendFragment == null && fragment instanceof RecommendFragment) {
            recommendFragment = (RecommendFragment) fragment;
        }
    }

    /**
     * 实现沉浸式状态
     */
    @TargetApi(19)
    private void highApiEffects() {
        // FLAG_TRANSLUCENT_STATUS needs API 19. fitsSystemWindows keeps the decor view's content
        // from being drawn under the now-translucent status bar.
        getWindow().getDecorView().setFitsSystemWindows(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * 购物车中的数量
     */
    private void setCartNum() {
        // Fetches the cart count and shows the badge only for a positive count. A non-success
        // response or a parse error leaves cartNum and the badge unchanged.
        RequestParams params = new RequestParams("http://www.healthmall.example/app/cart/cartNum");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if ("success".equals(object.getString("type"))) {
                        cartNum = object.getJSONObject("t").getInt("num");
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 数据
     */
    private void initData() {

        // First link of the loading chain. A success fills every product section, starts the
        // review and Q&A requests, and then asks for saved receivers. A non-success response shows
        // the server's message and closes the loading dialog.
        RequestParams params = new RequestParams("http://www.healthmall.example/app/product/detail");
        params.addQueryStringParameter("productId", productId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    final JSONObject object = new JSONObject(result);
                    if ("success".equals(object.getString("type"))) {
                        // The product is read as a raw JSON string and parsed with Gson, while
                        // isFav comes from the same "t" object.
                        String in = object.getJSONObject("t").getString("product");
                        isFav = object.getJSONObject("t").getBoolean("isFav");
                        Gson gson = new Gson();
                        // product must be set before the calls below, since getInterlocutions
                        // reads product.getId() and later clicks and tab fragments read product as
                        // well.
                        product = gson.fromJson(in, Product.class);

                        //评论
                        getEvaluates();
                        //问答
                        getInterlocutions();

                        //收藏样式
                        if (isFav) {
                            iv_collect.setImageResource(R.drawable.ic_detail_collect_on);
                            iv_collect2.setImageResource(R.drawable.ic_detail_collect_on);
                        } else {
                            iv_collect.setImageResource(R.drawable.ic_detail_collect_off);
                            iv_collect2.setImageResource(R.drawable.ic_detail_collect_off);
                        }

                        //名字
                        tv_name.setText(product.getName());

                        //介绍
                        tv_caption.setText(product.getCaption());

                        //会员价
                        tv_member_price.setText("￥" + product.getMemberPrice());

                        //市场价
                        tv_price.setText("市场价:￥" + product.getPrice());

                        //货号
                        tv_sn.setText(product.getSn());

                        //提供服务商
                        tv_provider.setText("此产品由 " + product.getProviderName() + " 提供服务并发货");

                        //运费
                        if (product.getFright() == 0) {
                            // A freight of 0 shows the free-shipping label; any other value is
                            // shown with the currency unit.
                            tv_fright.setText("包邮");
                        } else {
                            tv_fright.setText(product.getFright() +"元");
                        }

                        //商家信息
                        if (TextUtils.isEmpty(product.getAddress()) && TextUtils.isEmpty(product.getTelePhone())) {
                            // The seller block is hidden only when both address and phone are
                            // empty. Otherwise each row is shown only if its own value is present.
                            layout_seller.setVisibility(View.GONE);
                        } else {
                            layout_seller.setVisibility(View.VISIBLE);
                            if (TextUtils.isEmpty(product.getAddress())) {
                                layout_seller_addr.setVisibility(View.GONE);
                            } else {
                                layout_seller_addr.setVisibility(View.VISIBLE);
                            }
                            if (TextUtils.isEmpty(product.getTelePhone())) {
                                layout_seller_phone.setVisibility(View.GONE);
                            } else {
                                layout_seller_phone.setVisibility(View.VISIBLE);
                            }
                        }
                        tv_seller_addr.setText(product.getAddress());
                        tv_seller_phone.setText(product.getTelePhone());


                        //免疫专享 && 预约上门
                        if (Arrays.asList(product.getTagIds()).contains("51")) {
                            // When the tag list contains "51", the buy bar and price block are
                            // replaced by the appointment button, the tag label and the second
                            // collect icon. The later area check can still change tv_add_cart and
                            // tv_buy, but they sit inside the hidden bar.
                            tv_appoint.setVisibility(View.VISIBLE);
                            layout_bottom.setVisibility(View.GONE);
                            iv_collect2.setVisibility(View.VISIBLE);
                            tv_mianyi.setVisibility(View.VISIBLE);
                            layout_price.setVisibility(View.GONE);
                        } else {
                            tv_appoint.setVisibility(View.GONE);
                            layout_bottom.setVisibility(View.VISIBLE);
                            iv_collect2.setVisibility(View.GONE);
                            tv_mianyi.setVisibility(View.GONE);
                            layout_price.setVisibility(View.VISIBLE);
                            // A member price of 0 falls back to showing the market price in the
                            // member-price slot. This fallback applies only outside the "51"
                            // branch.
                            if (0 == product.getMemberPrice()) {
                                tv_member_price.setText("￥" + product.getPrice());
                            }
                        }

                        //签约会员
                        if (Arrays.asList(product.getTagIds()).contains("151")) {
                            // Tag "151" shows an extra line that reuses the member price as the
                            // amount.
                            layout_privilege.setVisibility(View.VISIBLE);
                            tv_privilege.setText("签约会员最高可用预支奖金支付 " + product.getMemberPrice() + " 元");
                        } else {
                            layout_privilege.setVisibility(View.GONE);
                        }

                        //大图
                        if (product.getProductImages().size() > 1) {
                            // With more than one image the looping banner is used. With exactly
                            // one, that image goes into the single view; with none, the product's
                            // main image is used instead.
                            iv_single_img.setVisibility(View.GONE);
                            layout_more_img.setVisibility(View.VISIBLE);
                            imagePlay();
                        } else {
                            iv_single_img.setVisibility(View.VISIBLE);
                            layout_more_img.setVisibility(View.GONE);

                            ImageOptions options = new ImageOptions.Builder()
                                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                                    .setLoadingDrawableId(R.drawable.default_img_big)
                                    .setFailureDrawableId(R.drawable.default_img_big)
                                    .setUseMemCache(true)
                                    .build();

                            if (product.getProductImages().size() == 1) {
                                // Sources not starting with "http" are relative paths and get the
                                // fixed image host prefix; the same rule is used in imagePlay and
                                // createBannerView.
                                if (product.getProductImages().get(0).getSource().startsWith("http")) {
                                    x.image().bind(iv_single_img, product.getProductImages().get(0).getSource(), options);
                                } else {
                                    x.image().bind(iv_single_img, "http://img14.360buyimg.com/n1/s410x410_" + product.getProductImages().get(0).getSource(), options);
                                }
                            } else {
                                if (product.getImage().startsWith("http")) {
                                    x.image().bind(iv_single_img, product.getImage(), options);
                                } else {
                                    x.image().bind(iv_single_img, "http://img14.360buyimg.com/n1/s410x410_" + product.getImage(), options);
                                }
                            }

                        }

                        // Resets to the top so the title bar fade starts from zero after a reload
                        // from onActivityResult.
                        scrollView.smoothScrollTo(0, 0);
                        //用户配送地址
                        RequestParams params = new RequestParams("http://www.healthmall.example/app/member/receiver/list");
                        // Loads saved receivers to preselect a delivery address. This request runs
                        // only after a successful detail response, because getAreaLimit needs
                        // product.
                        x.http().get(params, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                Log.i("info", result);
                                // This endpoint answers with a plain-text body instead of JSON
                                // when there is no session. That case is compared first, because
                                // the JSON parser would throw on it.
                                if (result.equals("请登录后操作")) {//未登录
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                } else {//已登录
                                    try {
                                        JSONObject object1 = new JSONObject(result);
                                        if ("success".equals(object1.getString("type"))) {
                                            String re = object1.getString("t");
                                            Gson gson = new Gson();
                                            receivers = gson.fromJson(re, new TypeToken<List<Receiver>>() {
                                            }.getType());
                                            if (receivers != null && receivers.size() != 0) {
                                                isNewAddr = false;
                                                // The first saved receiver becomes the default. Its
                                                // area is checked with getAreaLimit, and that
                                                // request's callback closes the loading dialog.
                                                selectReceiver = receivers.get(0);
                                                areaId = selectReceiver.getAreaId();
                                                tv_area.setText(selectReceiver.getAreaName() + selectReceiver.getAddress());
                                                getAreaLimit();
                                            } else if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }

                                        } else {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }
                        });
                    } else {
                        // A non-success type ends the chain early: the server's message is shown
                        // and none of the sections are filled.
                        Toast.makeText(ProductDetailActivity.this, object.getString("content"), Toast.LENGTH_SHORT).show();
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network error on the detail request closes the dialog and shows a generic
                // failure toast.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(ProductDetailActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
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
     * 获取评论
     */
    private void getEvaluates() {
        // Asks for the first page of two reviews as a preview; the full list lives in the reviews
        // tab. The path uses the productId field rather than product.getId().
        RequestParams params = new RequestParams("http://www.healthmall.example/app/review/detail/" + productId);
        params.addQueryStringParameter("pageNumber", "1");
        params.addQueryStringParameter("pageSize", "2");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if ("success".equals(object.getString("type"))) {
                        // The shared list is cleared before refilling, because the adapter holds
                        // this same list object. A reload must not append to the old product's
                        // reviews.
                        evaluates.clear();
                        JSONObject tObject = object.getJSONObject("t");
                        int negtaive = tObject.getInt("negativeCount");
                        int moderateCount = tObject.getInt("moderateCount");
                        int positiveCount = tObject.getInt("positiveCount");
                        // The title count is the sum of the three rating counts. For example, 10
                        // positive, 2 moderate and 1 negative gives 13, independent of the two
                        // reviews in the page.
                        tv_evaluate.setText("商品评价(" + (positiveCount + moderateCount + negtaive) + ")");
                        String info = tObject.getJSONObject("page").getString("content");
                        Gson gson = new Gson();
                        List<Evaluate> evl = gson.fromJson(info, new TypeToken<List<Evaluate>>() {
                        }.getType());
                        // Gson returns a new list, which is copied into the list the adapter was
                        // built with, and then the adapter is notified.
                        evaluates.addAll(evl);
                        evaluateAdapter.notifyDataSetChanged();
                        // With no reviews the "view all" links are hidden and the empty-state text
                        // is shown; otherwise the reverse.
                        if (evaluates.size() > 0) {
                            layout_all_evaluate.setVisibility(View.VISIBLE);
                            tv_all_evaluate.setVisibility(View.VISIBLE);
                            tv_no_evaluate.setVisibility(View.GONE);
                        } else {
                            layout_all_evaluate.setVisibility(View.GONE);
                            tv_all_evaluate.setVisibility(View.GONE);
                            tv_no_evaluate.setVisibility(View.VISIBLE);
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
     * 问答
     */
    private void getInterlocutions() {
        // Fetches a two-item preview of questions for the product. It runs from initData after
        // product is assigned, so product.getId() is available.
        RequestParams params = new RequestParams("http://www.healthmall.example/app/consultation/list");
        params.addQueryStringParameter("productId", product.getId());
        params.addQueryStringParameter("pageNumber", "1");
        params.addQueryStringParameter("pageSize", "2");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if ("success".equals(object.getString("type"))) {
                        interlocutions.clear();
                        String info = object.getString("t");
                        Gson gson = new Gson();
                        List<Interlocution> ils = gson.fromJson(info, new TypeToken<List<Interlocution>>() {
                        }.getType());
                        interlocutions.addAll(ils);
                        interlocutionAdapter.notifyDataSetChanged();
                        // An empty result switches the section title to the empty label and shows
                        // the ask-a-question block in place of the "view all" links.
                        if (interlocutions.size() > 0) {
                            tv_interlocution.setText("问答");
                            layout_all_interlocution.setVisibility(View.VISIBLE);
                            tv_all_interlocution.setVisibility(View.VISIBLE);
                            layout_no_interlocution.setVisibility(View.GONE);
                        } else {
                            tv_interlocution.setText("暂无问答");
                            layout_all_interlocution.setVisibility(View.GONE);
                            tv_all_interlocution.setVisibility(View.GONE);
                            layout_no_interlocution.setVisibility(View.VISIBLE);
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
     * 轮播图
     */
    private void imagePlay() {
        // Builds one page view and one dot per image. Dots are added to the cleared nav layout,
        // and the first dot starts lit because the pager begins at page 0.
        imageViews = new ArrayList<LinearLayout>();

        // The dot array is sized by the real image count, before any extra copies are added below.
        points = new ImageView[product.getProductImages().size()];
        // 清除上次加载留下的指示点
        layout_banner_nav.removeAllViews();

        for (int i = 0; i < product.getProductImages().size(); i++) {

            LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.banner_img, null);
            ImageView view = (ImageView) layout.findViewById(R.id.imageView);
            ImageOptions options = new ImageOptions.Builder()
                    .setLoadingDrawableId(R.drawable.default_img)
                    .setFailureDrawableId(R.drawable.default_img)
                    .setUseMemCache(true)
                    .build();
            // Each view gets its own ImageOptions with a placeholder and failure image; a relative
            // source gets the image host prefix.
            if (product.getProductImages().get(i).getSource().startsWith("http")) {
                x.image().bind(view, product.getProductImages().get(i).getSource(), options);
            } else {
                x.image().bind(view, "http://img14.360buyimg.com/n1/s410x410_" + product.getProductImages().get(i).getSource(), options);

            }
            imageViews.add(layout);
            points[i] = new ImageView(this);
            if (i == 0) {// 默认第一个图点是选中的
                points[i].setImageResource(R.drawable.detail_banner_circle_on);

            } else {
                points[i].setImageResource(R.drawable.detail_banner_circle_off);
            }

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            points[i].setLayoutParams(layoutParams);
            points[i].setPadding(CommonUtils.dip2px(this, 5), 0,
                    CommonUtils.dip2px(this, 5), 0);
            layout_banner_nav.addView(points[i]);
        }
        // Example: 2 images give 4 views but still 2 dots. Page 5 uses view 5 % 4 = 1 and dot 5 %
        // 2 = 1, both the second image, because 4 is a multiple of 2.
        if (imageViews.size() == 2) {// 两张时再建一组，相邻页不共用同一视图
            imageViews.add(createBannerView(0));
            imageViews.add(createBannerView(1));
        }
        // A new adapter is set each time, so the pager drops pages from a previous product.
        adapter = new MyBannnerAdapter();
        vp_banner.setAdapter(adapter);
    }

    /**
     * Builds one more banner page for image index i, in the same way as the loop in imagePlay. It
     * requires i to be a valid index into product's image list.
     */
    private LinearLayout createBannerView(int i) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.banner_img, null);
        ImageView view = (ImageView) layout.findViewById(R.id.imageView);
        ImageOptions options = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.default_img)
                .setFailureDrawableId(R.drawable.default_img)
                .setUseMemCache(true)
                .build();
        String source = product.getProductImages().get(i).getSource();
        x.image().bind(view, source.startsWith("http") ? source : "http://img14.360buyimg.com/n1/s410x410_" + source, options);
        return layout;
    }

    /**
     * 点击事件的处理逻辑
     */
    @Override
    public void onClick(View v) {

        // Dispatches by view id. Back, collect and "view all" pairs each have two views that
        // trigger the same action.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_back2:
                finish();
                break;
            case R.id.iv_minus:
                // The quantity floors at 1: pressing minus at 1 keeps 1 rather than going to 0.
                if (curNum > 1) {
                    curNum--;
                } else {
                    curNum = 1;
                }
                tv_num.setText(curNum + "");
                break;
            case R.id.iv_plus:
                curNum++;
                tv_num.setText(curNum + "");
                break;
            case R.id.layout_collect:
                checkLogin(1);
                break;
            case R.id.iv_collect2:
                checkLogin(1);
                break;
            case R.id.layout_cart:
                // Coming from the home cart, finishing returns to that cart instead of stacking a
                // second one. Otherwise the cart is opened for result 100, which onActivityResult
                // watches for a new product id.
                if (isHomeCart) {
                    finish();
                } else {
                    Intent cartIntent = new Intent(this, CartActivity.class);
                    cartIntent.putExtra("isNewAddr", isNewAddr);
                    cartIntent.putExtra("receiver", selectReceiver);
                    cartIntent.putExtra("isProDetail", true);
                    startActivityForResult(cartIntent, 100);
                }
                break;
            case R.id.tv_buy:
                checkLogin(0);
                break;
            case R.id.tv_add_cart:
                addCart();
                break;
            case R.id.layout_target:
                // The address dialog opens only when CommonUtils.isFastClick() returns true;
                // otherwise the click is dropped.
                if (!CommonUtils.isFastClick()) {
                    return;
                }
                selectAddr();
                break;
            case R.id.tv_appoint:
                checkLogin(2);
                break;
            case R.id.layout_all_interlocution:
                if (product != null) {
                    Intent it = new Intent(this, InterlocutionActivity.class);
                    it.putExtra("product", product);
                    startActivity(it);
                }
                break;
            case R.id.tv_all_interlocution:
                if (product != null) {
                    Intent it = new Intent(this, InterlocutionActivity.class);
                    it.putExtra("product", product);
                    startActivity(it);
                }
                break;
            case R.id.layout_all_evaluate:
                // "View all reviews" routes through the third tab's click, so styling, the title
                // bar and the reviews fragment all update as if that tab had been tapped.
                layout_tab3.callOnClick();
                break;
            case R.id.tv_all_evaluate:
                layout_tab3.callOnClick();
                break;
            case R.id.iv_go_ask:
                if (product != null) {
                    Intent it = new Intent(this, AskQuestionActivity.class);
                    it.putExtra("product", product);
                    startActivity(it);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 100 from the cart screen is handled, and only when it carries a non-empty
        // product id. The page is then reloaded for that product.
        if (resultCode == RESULT_OK && requestCode == 100) {
            String p_id = data.getStringExtra("productId");
            if (!TextUtils.isEmpty(p_id)) {
                productId = p_id;
                // Fragments are removed before initData so the tabs rebuild with the new product
                // rather than show the old one.
                removeAllFragments();
                initData();
            }
        }
    }

    /**
     * 加入购物车
     */
    private void addCart() {
        // Posts the default SKU and the chosen quantity without a login check. On success the
        // badge is raised locally instead of being fetched again.
        RequestParams params = new RequestParams("http://www.healthmall.example/app/cart/add");
        params.addBodyParameter("skuId", product.getDefaultSkuId());
        params.addBodyParameter("quantity", curNum + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object1 = new JSONObject(result);
                    if ("success".equals(object1.getString("type"))) {
                        // Example: with 2 in the cart and curNum = 3, the badge shows 5 after this
                        // success.
                        cartNum += curNum;
                        tv_cart_num.setVisibility(View.VISIBLE);
                        tv_cart_num.setText(cartNum + "");
                    } else {
                        Toast.makeText(ProductDetailActivity.this, object1.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(ProductDetailActivity.this, "加入购物车失败", Toast.LENGTH_SHORT).show();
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
     * 判断是否登陆
     */
    private void checkLogin(final int flag) {

        // Runs an action only if the session check succeeds. flag 0 means buy now, 1 means toggle
        // favourite and 2 means open the appointment screen; any non-success type opens the login
        // screen instead.
        RequestParams params = new RequestParams("http://www.healthmall.example/app/login/check");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if ("success".equals(object.getString("type"))) {
                        // The favourite toggle reads isFav at response time, so it reflects the
                        // last confirmed state rather than the state when the button was tapped.
                        if (flag == 0) {
                            buyNow();
                        } else if (1 == flag) { //更改收藏
                            if (isFav) {
                                cancleFavorite();
                            } else {
                                addFavorite();
                            }
                        } else if (2 == flag) {//预约上门服务
                            Intent it = new Intent(ProductDetailActivity.this, AppointOnlineActivity.class);
                            it.putExtra("id", productId);
                            startActivity(it);
                        }

                    } else {
                        Intent it = new Intent(ProductDetailActivity.this, LoginActivity.class);
                        startActivity(it);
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
     * 立即购买
     */
    private void buyNow() {
        // Asks the server to validate an immediate purchase of the default SKU. On success it
        // opens order confirmation with the current address choice and from = 3.
        RequestParams params = new RequestParams("http://www.healthmall.example/app/cart/buyNowCheck");
        params.addBodyParameter("skuId", product.getDefaultSkuId());
        params.addBodyParameter("quantity", curNum + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object1 = new JSONObject(result);
                    if ("success".equals(object1.getString("type"))) {
                        // The badge is raised here in the same way as after add-to-cart.
                        cartNum += curNum;
                        tv_cart_num.setVisibility(View.VISIBLE);
                        tv_cart_num.setText(cartNum + "");
                        Intent intent = new Intent(ProductDetailActivity.this, ConfirmOrderActivity.class);
                        intent.putExtra("isNewAddr", isNewAddr);
                        intent.putExtra("receiver", selectReceiver);
                        intent.putExtra("from", 3);
                        startActivity(intent);
                    } else {
                        Toast.makeText(ProductDetailActivity.this, object1.getString("content"), Toast.LENGTH_SHORT).show();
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
     * 取消收藏
     */
    private void cancleFavorite() {
        // Deletes the favourite by product id. Only a success response flips isFav and both icons,
        // so a failed call leaves the shown state matching the server.
        RequestParams params = new RequestParams("http://www.healthmall.example/app/member/favorite/delete");
        params.addBodyParameter("id", product.getId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if ("success".equals(object.getString("type"))) {
                        isFav = false;
                        iv_collect.setImageResource(R.drawable.ic_detail_collect_off);
                        iv_collect2.setImageResource(R.drawable.ic_detail_collect_off);
                    } else {
                        Toast.makeText(ProductDetailActivity.this, object.getString("content"), Toast.LENGTH_SHORT).show();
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
     * 加入收藏
     */
    private void addFavorite() {
        // Adds the favourite by product id, updating isFav and both icons only on success.
        RequestParams params = new RequestParams("http://www.healthmall.example/app/member/favorite/add");
        params.addBodyParameter("id", product.getId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if ("success".equals(object.getString("type"))) {
                        isFav = true;
                        iv_collect.setImageResource(R.drawable.ic_detail_collect_on);
                        iv_collect2.setImageResource(R.drawable.ic_detail_collect_on);
                    } else {
                        Toast.makeText(ProductDetailActivity.this, object.getString("content"), Toast.LENGTH_SHORT).show();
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
     * 选择地址
     */
    private void selectAddr() {

        // Builds the delivery-area dialog, but shows it only after the receiver list request
        // answers. The content depends on login and on whether saved receivers exist; a network
        // error shows nothing.
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_addr, null);
        // The content is stretched to the display width so the bottom sheet spans the screen.
        view.setMinimumWidth(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());

        final ImageView iv_dialog_back = (ImageView) view.findViewById(R.id.iv_dialog_back);
        ImageView iv_dialog_close = (ImageView) view.findViewById(R.id.iv_dialog_close);
        final LinearLayout layout_addr = (LinearLayout) view.findViewById(R.id.layout_addr);
        final ListView lv_addr = (ListView) view.findViewById(R.id.lv_addr);
        TextView tv_other_addr = (TextView) view.findViewById(R.id.tv_other_addr);
        final FrameLayout layout_other_addr = (FrameLayout) view.findViewById(R.id.layout_other_addr);
        // Back returns from the region picker to the saved-address list and hides itself again.
        iv_dialog_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_dialog_back.setVisibility(View.GONE);
                layout_addr.setVisibility(View.VISIBLE);
                layout_other_addr.setVisibility(View.GONE);
            }
        });
        iv_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addrDialog.dismiss();
            }
        });
        // Switches to the region picker. The old picker view is removed first, so repeated taps do
        // not stack selectors in the same frame.
        tv_other_addr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_dialog_back.setVisibility(View.VISIBLE);
                layout_addr.setVisibility(View.GONE);
                layout_other_addr.setVisibility(View.VISIBLE);
                layout_other_addr.removeAllViews();
                View v = getOtherAddrView();
                layout_other_addr.addView(v);
            }
        });
        lv_addr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Resets every row currently laid out (getChildCount covers only visible rows) to
                // the unselected style, then highlights the tapped row.
                for (int j = 0; j < lv_addr.getChildCount(); j++) {
                    View v = lv_addr.getChildAt(j);
                    ImageView iv_position = (ImageView) v.findViewById(R.id.iv_position);
                    TextView tv_addr = (TextView) v.findViewById(R.id.tv_addr);
                    ImageView iv_mark = (ImageView) v.findViewById(R.id.iv_mark);
                    iv_position.setImageResource(R.drawable.ic_position);
                    tv_addr.setTextColor(Color.parseColor("#333333"));
                    iv_mark.setVisibility(View.INVISIBLE);
                }
                ImageView iv_position_2 = (ImageView) view.findViewById(R.id.iv_position);
                TextView tv_addr_2 = (TextView) view.findViewById(R.id.tv_addr);
                ImageView iv_mark_2 = (ImageView) view.findViewById(R.id.iv_mark);
                iv_position_2.setImageResource(R.drawable.ic_position2);
                tv_addr_2.setTextColor(Color.parseColor("#df0000"));
                iv_mark_2.setVisibility(View.VISIBLE);

                // The row position indexes receivers. The list adapter was built from that same
                // list in the receiver-list callback below.
                Receiver re = receivers.get(i);
                areaId = re.getAreaId();
                tv_area.setText(re.getAreaName() + re.getAddress());
                isNewAddr = false;
                selectReceiver = re;
                //稍后关闭弹框
                new Thread() {
                    public void run() {
                        try {
                            // The dialog closes after half a second so the highlight is briefly
                            // visible. The dismiss is posted back to the UI thread because Dialog
                            // calls belong there.
                            Thread.sleep(500L);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addrDialog.dismiss();
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }

                    ;
                }.start();
                //获取该区域的销售限制,不可销售时购买或添加购物车为不可点击
                getAreaLimit();
            }
        });
        // The dialog uses a bottom-aligned window with zero offsets, giving a sheet pinned to the
        // lower left edge.
        addrDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        addrDialog.setContentView(view);
        Window dialogWindow = addrDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        RequestParams params = new RequestParams("http://www.healthmall.example/app/member/receiver/list");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);

                // Without a session, the saved list is skipped and the region picker is shown
                // directly.
                if (result.equals("请登录后操作")) {//未登录
                    layout_addr.setVisibility(View.GONE);
                    layout_other_addr.setVisibility(View.VISIBLE);
                    View v = getOtherAddrView();
                    layout_other_addr.addView(v);
                    addrDialog.show();
                } else {//已登录
                    try {
                        JSONObject object = new JSONObject(result);
                        if ("success".equals(object.getString("type"))) {
                            String re = object.getString("t");
                            Gson gson = new Gson();
                            receivers = gson.fromJson(re, new TypeToken<List<Receiver>>() {
                            }.getType());

                            // An empty or missing list also falls back to the region picker.
                            // Otherwise the saved receivers are listed and the picker stays hidden
                            // until requested.
                            if (receivers == null || receivers.size() == 0) {
                                layout_addr.setVisibility(View.GONE);
                                layout_other_addr.setVisibility(View.VISIBLE);
                                View v = getOtherAddrView();
                                layout_other_addr.addView(v);
                            } else {
                                layout_addr.setVisibility(View.VISIBLE);
                                layout_other_addr.setVisibility(View.GONE);
                                DialogAddrAdapter dialogAddrAdapter = new DialogAddrAdapter(ProductDetailActivity.this, receivers);
                                lv_addr.setAdapter(dialogAddrAdapter);
                            }
                        } else {
                            layout_addr.setVisibility(View.GONE);
                            layout_other_addr.setVisibility(View.VISIBLE);
                            View v = getOtherAddrView();
                            layout_other_addr.addView(v);
                        }
                        // The dialog is shown after any parsed response, success or not. A JSON
                        // error skips this call, so nothing appears.
                        addrDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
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

    private View getOtherAddrView() {
        // Returns a cascading region picker. Each level is loaded from the same endpoint, using
        // the chosen parent's id as parentId; provinces are requested without one. The selection
        // callback writes areaId and the label, closes the dialog and rechecks sales limits.
        AddressSelector selector = new AddressSelector(this);
        selector.setOnAddressSelectedListener(new OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(Province province, City city, County county, Street street, Area area) {
                // The deepest non-null level wins. For example, a province and city with no county
                // yields areaId = city.id and the label "province city".
                if (city == null) {
                    areaId = province.id + "";
                    tv_area.setText(province.name);
                } else if (county == null) {
                    areaId = city.id + "";
                    tv_area.setText(province.name + " " + city.name);
                } else if (street == null) {
                    areaId = county.id + "";
                    tv_area.setText(province.name + " " + city.name + " " + county.name);
                } else if (area == null) {
                    areaId = street.id + "";
                    tv_area.setText(province.name + " " + city.name + " " + county.name + " " + street.name);
                } else {
                    areaId = area.id + "";
                    tv_area.setText(province.name + " " + city.name + " " + county.name + " " + street.name + " " + area.name);
                }
                // A picked region is not a saved receiver, so selectReceiver is left unchanged and
                // only this flag tells the next screens a new address was chosen.
                isNewAddr = true;
                addrDialog.dismiss();
                getAreaLimit();
            }
        });
        selector.setAddressProvider(new AddressProvider() {
            @Override
            public void provideProvinces(final AddressReceiver<Province> addressReceiver) {
                // Top level: no parentId is sent. On a non-success type or parse error send is
                // never called, and the picker gets no list.
                RequestParams params = new RequestParams("http://www.healthmall.example/app/common/area_mobile");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("info", result);
                        try {
                            JSONObject object = new JSONObject(result);
                            if ("success".equals(object.getString("type"))) {
                                String info = object.getString("t");
                                Gson gson = new Gson();
                                List<Province> list = gson.fromJson(info, new TypeToken<List<Province>>() {
                                }.getType());
                                addressReceiver.send(list);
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

            @Override
            public void provideCitiesWith(int provinceId, final AddressReceiver<City> addressReceiver) {
                Log.i("provinceId", provinceId + "");
                RequestParams params = new RequestParams("http://www.healthmall.example/app/common/area_mobile");
                // Child levels pass the parent id as a string. The same pattern repeats for
                // counties, streets and areas below.
                params.addQueryStringParameter("parentId", provinceId + "");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("info", result);
                        try {
                            JSONObject object = new JSONObject(result);
                            if ("success".equals(object.getString("type"))) {
                                String info = object.getString("t");
                                Gson gson = new Gson();
                                List<City> list = gson.fromJson(info, new TypeToken<List<City>>() {
                                }.getType());
                                addressReceiver.send(list);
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

            @Override
            public void provideCountiesWith(int cityId, final AddressReceiver<County> addressReceiver) {
                Log.i("cityId", cityId + "");
                RequestParams params = new RequestParams("http://www.healthmall.example/app/common/area_mobile");
                params.addQueryStringParameter("parentId", cityId + "");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("info", result);
                        try {
                            JSONObject object = new JSONObject(result);
                            if ("success".equals(object.getString("type"))) {
                                String info = object.getString("t");
                                Gson gson = new Gson();
                                List<County> list = gson.fromJson(info, new TypeToken<List<County>>() {
                                }.getType());
                                addressReceiver.send(list);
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

            @Override
            public void provideStreetsWith(int countyId, final AddressReceiver<Street> addressReceiver) {
                RequestParams params = new RequestParams("http://www.healthmall.example/app/common/area_mobile");
                params.addQueryStringParameter("parentId", countyId + "");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("info", result);
                        try {
                            JSONObject object = new JSONObject(result);
                            if ("success".equals(object.getString("type"))) {
                                String info = object.getString("t");
                                Gson gson = new Gson();
                                List<Street> list = gson.fromJson(info, new TypeToken<List<Street>>() {
                                }.getType());
                                addressReceiver.send(list);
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

            @Override
            public void provideAreasWith(int streetId, final AddressReceiver<Area> addressReceiver) {
                RequestParams params = new RequestParams("http://www.healthmall.example/app/common/area_mobile");
                params.addQueryStringParameter("parentId", streetId + "");
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("info", result);
                        try {
                            JSONObject object = new JSONObject(result);
                            if ("success".equals(object.getString("type"))) {
                                String info = object.getString("t");
                                Gson gson = new Gson();
                                List<Area> list = gson.fromJson(info, new TypeToken<List<Area>>() {
                                }.getType());
                                addressReceiver.send(list);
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
        });
        // The selector's view is what gets placed into layout_other_addr; the selector object
        // itself is not kept.
        return selector.getView();
    }

    /**
     * 获取当前选择区域的配送情况
     */
    private void getAreaLimit() {
        // Checks whether the default SKU can be sold in areaId and enables or greys out the
        // add-to-cart and buy buttons. It also ends the loading chain, so the dialog is closed
        // here.
        RequestParams params = new RequestParams("http://www.healthmall.example/app/product/getAreaLimit");
        params.addBodyParameter("id", product.getDefaultSkuId());
        params.addBodyParameter("areaId", areaId);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    JSONObject tObject = object.getJSONObject("t");
                    // When isSale is false, both buttons are disabled and turned grey, and a
                    // no-stock toast is shown. A later check for another area can enable them
                    // again.
                    if (tObject.getBoolean("isSale")) {
                        tv_add_cart.setEnabled(true);
                        tv_buy.setEnabled(true);
                        tv_add_cart.setBackgroundColor(Color.parseColor("#fe9d00"));
                        tv_buy.setBackgroundColor(Color.parseColor("#2eb039"));
                    } else {
                        Toast.makeText(ProductDetailActivity.this, "商品暂无库存", Toast.LENGTH_SHORT).show();
                        tv_add_cart.setEnabled(false);
                        tv_buy.setEnabled(false);
                        tv_add_cart.setBackgroundColor(Color.parseColor("#cccccc"));
                        tv_buy.setBackgroundColor(Color.parseColor("#cccccc"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This sits outside the try block so the loading dialog closes even when the
                // response fails to parse.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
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
     * 自定义轮播图的适配器
     */
    class MyBannnerAdapter extends PagerAdapter {

        /**
         * Pages are the LinearLayouts from imageViews. The adapter claims Integer.MAX_VALUE pages,
         * and instantiateItem maps each position onto a view by modulo, which gives a practically
         * endless forward loop.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its view, so a plain identity check matches a view to its
            // page.
            return view == object;
        }

        @Override
        public int getCount() {
            // A huge count lets the auto-advance keep calling setCurrentItem(p + 1) without
            // running out of pages.
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 用取模的方式来确定每张图片的轮回
            if (imageViews.size() == 0) {
                return null;
            } else {
                // 去掉子布局中已有的父布局
                LinearLayout ll = imageViews.get(position
                        % imageViews.size());
                // A view may still be attached from an earlier position that maps to the same
                // index. It is removed from that parent before being added here, because a view
                // can have only one parent.
                ViewParent vp = ll.getParent();
                if (vp != null) {
                    ViewGroup parent = (ViewGroup) vp;
                    parent.removeView(ll);
                }
                // The view added to the container is also the returned key, which is what
                // isViewFromObject compares against.
                container.addView(imageViews.get(position
                        % imageViews.size()));
                return imageViews.get(position % imageViews.size());
            }
        }

        /**
         * Nothing is removed here. Detaching happens in instantiateItem when a view is reused, and
         * the views stay in imageViews for the adapter's lifetime.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }

    /**
     * tab点击事件
     */
    View.OnClickListener tabListener = new View.OnClickListener() {
        // Resets all four tabs to the unselected colour with no indicator, then highlights the
        // clicked one. The first tab shows the main scroll content with the scroll-based title
        // bar; the others show fl_container with a fully opaque bar.
        public void onClick(View v) {
            tv_tab1.setTextColor(Color.parseColor("#666666"));
            tv_tab2.setTextColor(Color.parseColor("#666666"));
            tv_tab3.setTextColor(Color.parseColor("#666666"));
            tv_tab4.setTextColor(Color.parseColor("#666666"));
            indicator_tab1.setVisibility(View.GONE);
            indicator_tab2.setVisibility(View.GONE);
            indicator_tab3.setVisibility(View.GONE);
            indicator_tab4.setVisibility(View.GONE);
            switch (v.getId()) {
                case R.id.layout_tab1:
                    tv_tab1.setTextColor(Color.parseColor("#333333"));
                    indicator_tab1.setVisibility(View.VISIBLE);
                    // Returning to the first tab reapplies the fade for the stored offset y,
                    // undoing the fully opaque bar the other tabs set.
                    setTitleBar();
                    fl_container.setVisibility(View.GONE);
                    break;
                case R.id.layout_tab2:
                    tv_tab2.setTextColor(Color.parseColor("#333333"));
                    indicator_tab2.setVisibility(View.VISIBLE);
                    setTitleBarShowAll();
                    fl_container.setVisibility(View.VISIBLE);
                    // Passes 0 for the image-and-text fragment. Tabs three and four pass 1 and 2,
                    // so tab numbers are one ahead of the setSelection ids.
                    setSelection(0);
                    break;
                case R.id.layout_tab3:
                    tv_tab3.setTextColor(Color.parseColor("#333333"));
                    indicator_tab3.setVisibility(View.VISIBLE);
                    setTitleBarShowAll();
                    fl_container.setVisibility(View.VISIBLE);
                    setSelection(1);
                    break;
                case R.id.layout_tab4:
                    tv_tab4.setTextColor(Color.parseColor("#333333"));
                    indicator_tab4.setVisibility(View.VISIBLE);
                    setTitleBarShowAll();
                    fl_container.setVisibility(View.VISIBLE);
                    setSelection(2);
                    break;
            }

        }
    };
}
