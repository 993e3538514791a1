/*
 * Shows one product's detail page and lets the user buy it, add it to the cart, favourite it or
 * book it, and choose a delivery area. onCreate shows a loading dialog and calls initData, which
 * fills the page from the product response and then chains further requests: reviews, Q&A, the
 * user's saved receivers, and a stock check for the chosen area that finally dismisses the dialog.
 * The scroll offset fades the title bar, and four tabs switch between the scrolling page and three
 * fragments that are added to fl_container the first time they are needed. Actions other than
 * add-to-cart first pass a server login check before posting. Fields such as product, curNum,
 * cartNum, areaId, selectReceiver and isNewAddr are written by network callbacks and read by later
 * requests and outgoing intents.
 */
package com.welteria.healthLife.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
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
import android.view.Display;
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
 * One onClick switch handles every plain button registered in onCreate; the four tabs use the
 * separate tabListener instead.
 */
public class ProductDetailActivity2 extends FragmentActivity implements View.OnClickListener {

	private RelativeLayout layout_title_bar;
	private ImageView iv_back;
	private ImageView iv_back2;
	private LinearLayout layout_tab_container;
	private FrameLayout fl_container;
	private MyScrollView scrollView;

	private TextView tv_name;
	private TextView tv_caption;
	private LinearLayout layout_price;
	private TextView tv_price;
	private TextView tv_member_price;
	private TextView tv_mianyi;

	/**
	 * Banner pager; its adapter reports Integer.MAX_VALUE pages, so every page index is mapped
	 * back to a real view by modulo.
	 */
	private MyViewPager vp_banner;
	private LinearLayout layout_banner_nav;
	private ImageView iv_plus;
	private TextView tv_num;
	private ImageView iv_minus;

	private RelativeLayout layout_collect;
	private ImageView iv_collect;
	private RelativeLayout layout_cart;
	private TextView tv_cart_num;
	private TextView tv_add_cart;
	private TextView tv_buy;

	private TextView tv_sn;
	private TextView tv_provider;
	private TextView tv_fright;
	private LinearLayout layout_target;
	private TextView tv_area;

	private RelativeLayout layout_more_img;
	private ImageView iv_single_img;

	private LinearLayout layout_bottom;
	private TextView tv_appoint;

	private LinearLayout layout_seller;
	private LinearLayout layout_seller_phone;
	private LinearLayout layout_seller_addr;
	private TextView tv_seller_phone;
	private TextView tv_seller_addr;

	private LinearLayout layout_privilege;
	private TextView tv_privilege;

	private RelativeLayout layout_tab1;
	private RelativeLayout layout_tab2;
	private RelativeLayout layout_tab3;
	private RelativeLayout layout_tab4;
	private TextView tv_tab1;
	private TextView tv_tab2;
	private TextView tv_tab3;
	private TextView tv_tab4;
	private View indicator_tab1;
	private View indicator_tab2;
	private View indicator_tab3;
	private View indicator_tab4;
	private TextView tv_evaluate;
	private LinearLayout layout_all_evaluate;
	private TextView tv_all_evaluate;
	private TextView tv_no_evaluate;
	private MyListView lv_evaluate;
	private TextView tv_interlocution;
	private LinearLayout layout_all_interlocution;
	private TextView tv_all_interlocution;
	private LinearLayout layout_no_interlocution;
	private ImageView iv_go_ask;
	private MyListView lv_interlocution;

	/**
	 * One inflated banner_img layout per product image, plus two extra copies when there are
	 * exactly two images; page position maps to index position % size().
	 */
	private List<LinearLayout> imageViews;
	/**
	 * One dot per real product image, so its length can be smaller than imageViews after the
	 * two-image copies are added; null until imagePlay runs.
	 */
	private ImageView[] points;//小圆点数组


	/**
	 * Taken from the "productId" intent extra; onActivityResult replaces it when the cart returns
	 * another product, and getEvaluates and checkLogin(2) read it directly.
	 */
	private String productId;
	/**
	 * Set from the detail response and flipped by addFavorite/cancleFavorite; checkLogin(1) reads
	 * it to decide which of the two requests to send.
	 */
	private boolean isFav;
	/**
	 * Null until initData parses the detail response; setSelection, getInterlocutions, imagePlay,
	 * addCart, buyNow, the favourite calls and getAreaLimit all dereference it, so they depend on
	 * that response having arrived.
	 */
	private Product product;
	/**
	 * Last offset reported by MyScrollView, kept so setTitleBar can be rerun when tab 1 is
	 * selected again.
	 */
	private int scrollY;
	/**
	 * Region id sent to getAreaLimit; it comes from the first saved receiver, a tapped receiver in
	 * the dialog, or the deepest level picked in the address selector.
	 */
	private String areaId;
	/**
	 * False when a saved receiver is chosen and true when an area is picked from the selector;
	 * passed to CartActivity and ConfirmOrderActivity together with selectReceiver.
	 */
	private boolean isNewAddr;
	/**
	 * When true, tapping the cart icon finishes this screen instead of opening CartActivity.
	 */
	private boolean isHomeCart = false;
	/**
	 * Quantity for add-to-cart and buy-now; the minus button never lets it drop below 1.
	 */
	private int curNum = 1;
	/**
	 * Badge value; setCartNum loads it from the server, while addCart and buyNow add curNum to it
	 * locally without refetching.
	 */
	private int cartNum = 0;
	/**
	 * Banner index; the handler passes it to the pager and post-increments it, and onPageSelected
	 * overwrites it with the page actually shown.
	 */
	private int currentPage = 0;
	/**
	 * Written on the UI thread in onDestroy and read in the auto-scroll thread's loop; volatile
	 * makes the write visible to that thread.
	 */
	private volatile boolean isStop = false;
	/**
	 * Receiver passed on to the cart and order screens; stays null until a saved address is loaded
	 * or tapped.
	 */
	private Receiver selectReceiver;
	/**
	 * Last receiver list loaded, either by initData or by selectAddr; the dialog's item clicks
	 * index into it by list position.
	 */
	private List<Receiver> receivers;
	private MyBannnerAdapter adapter;//轮循图adapter
	private EvaluateAdapter evaluateAdapter;
	private InterlocutionAdapter interlocutionAdapter;
	/**
	 * Rebuilt on each selectAddr call; its close button, the delayed dismiss and the selector
	 * listener all refer to the current instance.
	 */
	private Dialog addrDialog;
	private FragmentManager fm;
	/**
	 * The three tab fragments stay null until setSelection creates them or onAttachFragment picks
	 * up existing ones, and onActivityResult resets them to null.
	 */
	private EvaluateFragment evaluateFragment;
	private ImageTextFragment imageTextFragment;
	private RecommendFragment recommendFragment;

	/**
	 * A Handler built with no looper binds to the thread that constructs the activity, the main
	 * thread, so handleMessage can change views for the background ticker thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Shows the page at currentPage, then increments the field; onPageSelected runs when
			// the page changes and rewrites currentPage to that page.
			vp_banner.setCurrentItem(currentPage++);

		}
	};
	/**
	 * Loading dialog shown at the end of onCreate; each terminal branch of the initData request
	 * chain checks isShowing() before dismissing it.
	 */
	private ToastDialog dialog;
	/**
	 * Both lists are cleared and refilled in place by their requests, followed by
	 * notifyDataSetChanged on the adapter built over them in onCreate.
	 */
	private List<Evaluate> evaluates = new ArrayList<Evaluate>();
	private List<Interlocution> interlocutions = new ArrayList<Interlocution>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);

		// A missing isHomeCart extra defaults to false, so the cart icon opens CartActivity.
		Intent intent = getIntent();
		productId = intent.getStringExtra("productId");
		isHomeCart = intent.getBooleanExtra("isHomeCart", false);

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
		indicator_tab1 = findViewById(R.id.indicator_tab1);
		indicator_tab2 = findViewById(R.id.indicator_tab2);
		indicator_tab3 = findViewById(R.id.indicator_tab3);
		indicator_tab4 = findViewById(R.id.indicator_tab4);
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

		// Scroll distance over which the title bar fades in; 360 dp is 1080 px on a density-3
		// screen.
		scrollHeight = CommonUtils.dip2px(this, 360);
		fm = getSupportFragmentManager();
		// The adapters receive the field lists once here, which is why the request callbacks
		// mutate those lists instead of assigning new ones.
		evaluateAdapter = new EvaluateAdapter(this, evaluates);
		lv_evaluate.setAdapter(evaluateAdapter);
		interlocutionAdapter = new InterlocutionAdapter(this, interlocutions, false);
		lv_interlocution.setAdapter(interlocutionAdapter);
		//设置下划线
		tv_caption.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Keeps the dot indicator in step with the endless banner: position % points.length picks
		// the lit dot, e.g. with three images page 7 lights dot 1; with two images, page 5 shows
		// view 5 % 4 = 1 and lights dot 5 % 2 = 1.
		vp_banner.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				currentPage = position;

				// points is only built when the product has more than one image, so page changes
				// before that are ignored.
				if (points != null) {
					for (int i = 0; i < points.length; i++) {
						if (position % points.length == i) {
							points[i].setImageResource(R.drawable.detail_banner_circle_on);
						} else {
							points[i].setImageResource(R.drawable.detail_banner_circle_off);
						}
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
			                           int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Ticker thread that posts an empty message every 3000 ms until isStop is set; an
		// InterruptedException is only logged and the loop keeps running.
		new Thread() {
			@Override
			public void run() {
				while (!isStop) {
					try {
						handler.sendEmptyMessage(0);
						sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		// Each scroll updates the stored offset and recomputes the title bar's opacity and icons.
		scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
			@Override
			public void onScroll(int scrollY) {
				ProductDetailActivity2.this.scrollY = scrollY;
				setTitleBar();
			}

		});
		// Both back icons, quantity buttons, favourite, cart, buy, area, appointment and
		// Q&A/review links share the activity's onClick.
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

		// Tabs need their own listener because it restyles all four tabs before acting on the
		// clicked one.
		layout_tab1.setOnClickListener(tabListener);
		layout_tab2.setOnClickListener(tabListener);
		layout_tab3.setOnClickListener(tabListener);
		layout_tab4.setOnClickListener(tabListener);

		// The dialog is shown before initData starts so it covers the whole request chain; the
		// chain's last step or any failure dismisses it.
		dialog.show();
		initData();
	}

	/**
	 * Once the flag is set the ticker loop exits on its next check, which can be up to 3 seconds
	 * later and after one more posted message.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop the banner auto-scroll thread
		isStop = true;
	}

	/**
	 * Zero until onCreate converts 360 dp to pixels; setTitleBar divides by it, which only happens
	 * after onCreate has assigned it.
	 */
	private int scrollHeight = 0;
	/**
	 * Greys all four tab titles and hides every indicator, then highlights the clicked tab; tab 1
	 * reveals the scrolling page, tabs 2 to 4 show fragment index 0 to 2 over it.
	 */
	View.OnClickListener tabListener = new View.OnClickListener() {
		@Override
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
					// Tabs 2 to 4 force the title bar fully opaque, so returning to tab 1
					// recomputes it from the saved scroll offset.
					setTitleBar();
					fl_container.setVisibility(View.GONE);
					break;
				case R.id.layout_tab2:
					tv_tab2.setTextColor(Color.parseColor("#333333"));
					indicator_tab2.setVisibility(View.VISIBLE);
					setTitleBarShowAll();
					// Making fl_container visible covers the scrolling page with the chosen
					// fragment.
					fl_container.setVisibility(View.VISIBLE);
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

	/**
	 * Maps scrollY onto title bar opacity, tab visibility and which back icon shows; past
	 * scrollHeight everything is fully shown.
	 */
	private void setTitleBar() {
		// Worked example with scrollHeight 1080: scrollY 270 gives percent 0.25, so the background
		// alpha is (int)(255 * 0.25) = 63.
		if (scrollY <= scrollHeight) {
			float percent = (float) scrollY / scrollHeight;
			layout_title_bar.setBackgroundColor(Color.argb((int) (255 * percent), 255, 255, 255));
			// Tabs appear only after more than 5 dp of scrolling, e.g. 15 px on a density-3
			// screen, and then take the same fade fraction as the background.
			if (scrollY > CommonUtils.dip2px(this, 5)) {
				layout_tab_container.setVisibility(View.VISIBLE);
				layout_tab_container.setAlpha(percent);
			} else {
				layout_tab_container.setVisibility(View.GONE);
			}
			// The first half crossfades out iv_back and the second half fades in iv_back2; half is
			// an integer division, 540 for 1080.
			if (scrollY <= scrollHeight / 2) {
				iv_back.setVisibility(View.VISIBLE);
				iv_back2.setVisibility(View.GONE);
				// e.g. scrollY 270 with half 540 gives alpha 1 - 270/540 = 0.5 for iv_back.
				float alpha = 1 - (float) scrollY / (scrollHeight / 2);
				iv_back.setAlpha(alpha);
			} else {
				iv_back.setVisibility(View.GONE);
				iv_back2.setVisibility(View.VISIBLE);
				// e.g. scrollY 810 gives (810 - 540) / 540 = 0.5 for iv_back2.
				float alpha = (float) (scrollY - (scrollHeight / 2)) / (scrollHeight / 2);
				iv_back2.setAlpha(alpha);
			}
		} else {
			setTitleBarShowAll();
		}
	}

	/**
	 * Fully opaque state used past scrollHeight and whenever a fragment tab is selected.
	 */
	private void setTitleBarShowAll() {
		layout_title_bar.setBackgroundColor(Color.argb(255, 255, 255, 255));
		layout_tab_container.setVisibility(View.VISIBLE);
		layout_tab_container.setAlpha(1);
		iv_back.setVisibility(View.GONE);
		iv_back2.setVisibility(View.VISIBLE);
		iv_back2.setAlpha(1);
	}

	/**
	 * Endless banner adapter: each page position maps to imageViews.get(position % size), so the
	 * same few views are moved between page slots.
	 */
	class MyBannnerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// An effectively unbounded count lets the user keep swiping in either direction
			// without reaching an end.
			return Integer.MAX_VALUE;
		}


		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// No views yet means no page object; instantiateItem returns null instead of dividing
			// by zero in the modulo below.
			if (imageViews.size() == 0) {
				return null;
			}
			LinearLayout layout = imageViews.get(position % imageViews.size());
			// A View can have only one parent, so the mapped layout is detached from wherever it
			// sits before being added again for this position.
			ViewParent parent = layout.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(layout);
			}
			// The same modulo index as above, so the view added and returned is the one just
			// detached.
			container.addView(imageViews.get(position % imageViews.size()));
			return imageViews.get(position % imageViews.size());
		}

		/**
		 * Nothing is removed here; a view stays in the container until instantiateItem detaches it
		 * for another position.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

	}

	/**
	 * Refreshing on every start updates the badge after returning from the cart or other screens.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		setCartNum();
	}


	/**
	 * @param index 选中的page
	 */
	private void setSelection(int index) {
		// Hides every existing fragment, then adds the chosen one on first use or shows it again,
		// so only one fragment is visible in fl_container; the first-use branch reads product, so
		// it needs initData to have finished.
		FragmentTransaction transaction = fm.beginTransaction();
		hideAllFragments(transaction);
		switch (index) {
			case 0:
				// A new fragment receives its product data as arguments once; later reloads remove
				// it in onActivityResult so it is rebuilt with fresh arguments.
				if (imageTextFragment == null) {
					imageTextFragment = new ImageTextFragment();
					Bundle bundle = new Bundle();
					bundle.putString("introduction", product.getIntroduction());
					bundle.putString("introduction1", product.getIntroduction1());
					imageTextFragment.setArguments(bundle);
					transaction.add(R.id.fl_container, imageTextFragment);
				} else {
					transaction.show(imageTextFragment);
				}
				break;
			case 1:
				if (evaluateFragment == null) {
					evaluateFragment = new EvaluateFragment();
					Bundle bundle = new Bundle();
					bundle.putString("productId", product.getId());
					evaluateFragment.setArguments(bundle);
					transaction.add(R.id.fl_container, evaluateFragment);
				} else {
					transaction.show(evaluateFragment);
				}
				break;
			case 2:
				if (recommendFragment == null) {
					recommendFragment = new RecommendFragment();
					Bundle bundle = new Bundle();
					bundle.putString("categoryId", product.getProductCategoryId());
					recommendFragment.setArguments(bundle);
					transaction.add(R.id.fl_container, recommendFragment);
				} else {
					transaction.show(recommendFragment);
				}
				break;
		}
		// Hide, add and show are applied together in one commit, so the switch happens at once.
		transaction.commit();
	}

	/**
	 * Only fragments that already exist are hidden; null fields are skipped.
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
	 * Refills the fragment fields when the fragment manager attaches instances, e.g. ones restored
	 * after the activity is recreated, so setSelection shows them instead of adding duplicates.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// A field that is already set is left alone, so freshly added fragments, whose field was
		// assigned in setSelection, do not overwrite anything.
		if (imageTextFragment == null && fragment instanceof ImageTextFragment) {
			imageTextFragment = (ImageTextFragment) fragment;
		} else if (evaluateFragment == null && fragment instanceof EvaluateFragment) {
			evaluateFragment = (EvaluateFragment) fragment;
		} else if (recommendFragment == null && fragment instanceof RecommendFragment) {
			recommendFragment = (RecommendFragment) fragment;
		}

	}

	/**
	 * Requests a translucent status bar and lets the decor view fit system windows; the flag needs
	 * API 19.
	 */
	@TargetApi(19)
	private void highApiEffects() {
		getWindow().getDecorView().setFitsSystemWindows(true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	/**
	 * Second favourite icon, visible only in the layout used for tag id 51; it mirrors
	 * iv_collect's image.
	 */
	private ImageView iv_collect2;

	/**
	 * Loads the cart count; on a "success" type it reads t.num and shows the badge only when the
	 * count is above zero, while errors leave the badge as it was.
	 */
	private void setCartNum() {
		RequestParams params = new RequestParams("http://www.shop.example/app/cart/cartNum");
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Log.i("info", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String type = jsonObject.getString("type");
					if ("success".equals(type)) {
						// getJSONObject and getInt throw JSONException on a missing field, which
						// is caught below and leaves the badge unchanged.
						cartNum = jsonObject.getJSONObject("t").getInt("num");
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

	/**
	 * Fetches the product by productId and fills the page; on success it also starts the review
	 * and Q&A requests and then, inside the same callback, the receiver request whose first
	 * address triggers getAreaLimit.
	 */
	private void initData() {
		RequestParams params = new RequestParams("http://www.shop.example/app/product/detail");
		params.addQueryStringParameter("productId", productId);
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.i("info", result);
				try {
					JSONObject json = new JSONObject(result);
					String type = json.getString("type");
					if ("success".equals(type)) {
						// Android's org.json getString returns the JSON text even when "product"
						// is an object, and Gson then parses that text into Product.
						String productJson = json.getJSONObject("t").getString("product");
						isFav = json.getJSONObject("t").getBoolean("isFav");

						Gson gson = new Gson();
						product = gson.fromJson(productJson, Product.class);
						// Both requests start only after product is set, because getInterlocutions
						// reads product.getId(); they run in parallel and do not affect the
						// loading dialog.
						getEvaluates();
						getInterlocutions();
						// Both favourite icons are set together so whichever layout is active
						// shows the same state.
						if (isFav) {
							iv_collect.setImageResource(R.drawable.ic_detail_collect_on);
							iv_collect2.setImageResource(R.drawable.ic_detail_collect_on);
						} else {
							iv_collect.setImageResource(R.drawable.ic_detail_collect_off);
							iv_collect2.setImageResource(R.drawable.ic_detail_collect_off);
						}
						tv_name.setText(product.getName());
						tv_caption.setText(product.getCaption());
						tv_member_price.setText("￥" + product.getMemberPrice());
						tv_price.setText("市场价:￥" + product.getPrice());
						tv_sn.setText(product.getSn());
						tv_provider.setText("此产品由 " + product.getProviderName() + " 提供服务并发货");
						// A freight value of 0 shows the free-shipping label; any other value
						// shows the amount followed by the yuan unit.
						if (product.getFright() == 0) {
							tv_fright.setText("包邮");
						} else {
							tv_fright.setText(product.getFright() + "元");
						}
						// The seller block is hidden only when both address and phone are empty;
						// otherwise each row's visibility follows its own field.
						if (TextUtils.isEmpty(product.getAddress()) && TextUtils.isEmpty(product.getTelePhone())) {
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
						// Tag ids are compared as strings through List.contains, so "51" must
						// match exactly.
						List<String> ids = Arrays.asList(product.getTagIds());
						// Tag id 51 switches to the appointment layout: appointment button, second
						// favourite icon and tv_mianyi are shown, while the purchase bar and price
						// row are hidden.
						if (ids.contains("51")) {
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
							// Without a member price the member-price text falls back to the
							// market price, e.g. member price 0 and price 99 shows the currency
							// sign followed by 99.
							if (0 == product.getMemberPrice()) {
								tv_member_price.setText("￥" + product.getPrice());
							}
						}
						// Tag id 151 shows the privilege row, whose text includes the member
						// price.
						if (ids.contains("151")) {
							layout_privilege.setVisibility(View.VISIBLE);
							tv_privilege.setText("签约会员最高可用预支奖金支付 " + product.getMemberPrice() + " 元");
						} else {
							layout_privilege.setVisibility(View.GONE);
						}

						// More than one image builds the endless banner; otherwise a single static
						// image is shown and the banner area is hidden.
						if (product.getProductImages().size() > 1) {
							iv_single_img.setVisibility(View.GONE);
							layout_more_img.setVisibility(View.VISIBLE);
							imagePlay();
						} else {
							iv_single_img.setVisibility(View.VISIBLE);
							layout_more_img.setVisibility(View.GONE);
							ImageOptions options = new ImageOptions.Builder()
									.setImageScaleType(ImageView.ScaleType.FIT_XY)
									.setLoadingDrawableId(R.drawable.default_img_big)
									.setFailureDrawableId(R.drawable.default_img_big).setUseMemCache(true).build();
							// Exactly one product image is used directly; with none, the product's
							// main image field is used instead.
							if (product.getProductImages().size() == 1) {
								// Sources that do not start with "http" are treated as relative
								// and joined to a fixed image-host prefix, e.g. "a.jpg" becomes
								// that prefix followed by "a.jpg".
								if (product.getProductImages().get(0).getSource().startsWith("http")) {
									x.image().bind(iv_single_img, product.getProductImages().get(0).getSource(),
											options);
								} else {
									x.image().bind(iv_single_img, "http://img14.360buyimg.com/n1/s410x410_"
											+ product.getProductImages().get(0).getSource(), options);
								}
							} else {
								if (product.getImage().startsWith("http")) {
									x.image().bind(iv_single_img, product.getImage(), options);
								} else {
									x.image().bind(iv_single_img, "http://img14.360buyimg.com/n1/s410x410_" + product.getImage(),
											options);
								}
							}

						}
						// Returns to the top so a reload for a different product does not keep the
						// old scroll position.
						scrollView.smoothScrollTo(0, 0);

						// The receiver request is nested here because its follow-up, getAreaLimit,
						// needs product's default SKU id.
						RequestParams params2 = new RequestParams("http://www.shop.example/app/member/receiver/list");
						x.http().get(params2, new Callback.CommonCallback<String>() {

							@Override
							public void onSuccess(String result) {
								Log.i("info", result);
								// The server answers with a plain-text login prompt instead of
								// JSON when no one is logged in; there is then no address to
								// check, so the dialog is dismissed here.
								if (result.equals("请登录后操作")) {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
								} else {
									try {
										JSONObject json = new JSONObject(result);
										String type = json.getString("type");
										if ("success".equals(type)) {
											String receiversJson = json.getString("t");
											Gson gson = new Gson();
											receivers = gson.fromJson(receiversJson, new TypeToken<List<Receiver>>() {
											}.getType());
											// The first saved receiver becomes the default
											// delivery address, and getAreaLimit then dismisses
											// the loading dialog when it returns.
											if (receivers != null && receivers.size() != 0) {
												isNewAddr = false;
												selectReceiver = receivers.get(0);
												areaId = selectReceiver.getAreaId();
												tv_area.setText(selectReceiver.getAreaName() + selectReceiver.getAddress());
												// Stock is checked for the default area straight
												// away so the buy and cart buttons reflect it.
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
						// A non-success detail response carries a readable message in "content",
						// which is shown as a toast.
						String content = json.getString("content");
						Toast.makeText(ProductDetailActivity2.this, content, Toast.LENGTH_SHORT).show();
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				} catch (JSONException e) {
					// A malformed detail response still dismisses the loading dialog so the screen
					// is not left blocked.
					e.printStackTrace();
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}

			// Network failure of the detail request dismisses the dialog and shows a generic retry
			// toast.
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(ProductDetailActivity2.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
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
	 * Loads a two-item review preview from page 1; the heading count is the sum of the three
	 * rating counts, e.g. 10 + 2 + 1 shows 13.
	 */
	private void getEvaluates() {
		RequestParams params = new RequestParams("http://www.shop.example/app/review/detail/" + productId);
		params.addQueryStringParameter("pageNumber", "1");
		params.addQueryStringParameter("pageSize", "2");
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.i("info", result);
				try {
					JSONObject json = new JSONObject(result);
					String type = json.getString("type");
					if ("success".equals(type)) {
						// Cleared only on success, so a failed reload keeps the previous preview.
						evaluates.clear();

						JSONObject obj = json.getJSONObject("t");
						int negativeCount = obj.getInt("negativeCount");
						int moderateCount = obj.getInt("moderateCount");
						int positiveCount = obj.getInt("positiveCount");
						tv_evaluate.setText("商品评价(" + (positiveCount + moderateCount + negativeCount) + ")");
						String json2 = obj.getJSONObject("page")
								.getString("content");
						Gson gson = new Gson();
						List<Evaluate> list = gson.fromJson(json2, new TypeToken<List<Evaluate>>() {
						}.getType());
						// The parsed page content is appended to the cleared shared list, then the
						// adapter is notified.
						evaluates.addAll(list);
						evaluateAdapter.notifyDataSetChanged();

						// An empty preview hides both "all reviews" links and shows the no-reviews
						// text instead.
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
	 * Loads a two-item Q&A preview for product.getId(), so it must run after product is parsed.
	 */
	private void getInterlocutions() {
		RequestParams params = new RequestParams("http://www.shop.example/app/consultation/list");
		params.addQueryStringParameter("productId", product.getId());
		params.addQueryStringParameter("pageNumber", "1");
		params.addQueryStringParameter("pageSize", "2");
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.i("info", result);
				try {
					JSONObject json = new JSONObject(result);
					String type = json.getString("type");
					if ("success".equals(type)) {
						// As with reviews, the list is cleared only when the response type is
						// "success".
						interlocutions.clear();

						String json2 = json.getString("t");
						Gson gson = new Gson();
						List<Interlocution> list = gson.fromJson(json2, new TypeToken<List<Interlocution>>() {
						}.getType());
						interlocutions.addAll(list);
						interlocutionAdapter.notifyDataSetChanged();

						// The section heading switches between the Q&A title and the empty text
						// depending on whether any entries came back.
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
	 * Builds one banner view and one dot per product image, lights the first dot, then installs a
	 * new adapter on the pager.
	 */
	private void imagePlay() {
		imageViews = new ArrayList<LinearLayout>();
		// points is sized to the real image count, matching the modulo used in onPageSelected.
		points = new ImageView[product.getProductImages().size()];
		// Old dots are removed first so a reload for another product does not append to the
		// previous set.
		layout_banner_nav.removeAllViews();
		for (int i = 0; i < product.getProductImages().size(); i++) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.banner_img, null);
			ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);
			ImageOptions.Builder builder = new ImageOptions.Builder();
			ImageOptions options = builder.setLoadingDrawableId(R.drawable.default_img)
					.setFailureDrawableId(R.drawable.default_img).setUseMemCache(true).build();
			if (product.getProductImages().get(i).getSource().startsWith("http")) {
				x.image().bind(imageView, product.getProductImages().get(i).getSource(), options);
			} else {
				x.image().bind(imageView, "http://img14.360buyimg.com/n1/s410x410_" + product.getProductImages().get(i).getSource(),
						options);
			}
			imageViews.add(layout);

			// Dots are plain ImageViews with 5 dp of side padding, added to layout_banner_nav in
			// image order.
			points[i] = new ImageView(this);
			if (i == 0) {
				points[i].setImageResource(R.drawable.detail_banner_circle_on);
			} else {
				points[i].setImageResource(R.drawable.detail_banner_circle_off);
			}

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			points[i].setLayoutParams(params);
			points[i].setPadding(CommonUtils.dip2px(this, 5), 0, CommonUtils.dip2px(this, 5), 0);
			layout_banner_nav.addView(points[i]);
		}
		// With exactly two views the pager needs one view in more than one slot at once, e.g.
		// pages 2, 3 and 4 map to views 0, 1, 0; adding copies makes them 2, 3, 0, all distinct.
		if (imageViews.size() == 2) {
			imageViews.add(createBannerView(0));
			imageViews.add(createBannerView(1));
		}
		// A fresh adapter makes the pager rebuild its pages from the new imageViews list.
		adapter = new MyBannnerAdapter();
		vp_banner.setAdapter(adapter);
	}

	/**
	 * Inflates a separate layout for image i, so the copy is a different View object that can be
	 * attached alongside the original.
	 */
	private LinearLayout createBannerView(int i) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.banner_img, null);
		ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);
		ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.default_img)
				.setFailureDrawableId(R.drawable.default_img).setUseMemCache(true).build();
		String source = product.getProductImages().get(i).getSource();
		// Uses the same rule as imagePlay: sources starting with "http" are loaded as is, others
		// get the fixed image-host prefix.
		x.image().bind(imageView, source.startsWith("http") ? source : "http://img14.360buyimg.com/n1/s410x410_" + source, options);
		return layout;
	}

	/**
	 * Routes every plain button; favourite, buy and appointment go through checkLogin with flags
	 * 1, 0 and 2, while add-to-cart posts directly.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.iv_back2:
				finish();
				break;
			case R.id.iv_plus:
				curNum++;
				tv_num.setText("" + curNum);
				break;
			case R.id.iv_minus:
				// Keeps the quantity at least 1: with curNum 1 a tap leaves it at 1.
				if (curNum > 1) {
					curNum--;
				} else {
					curNum = 1;
				}
				tv_num.setText("" + curNum);
				break;
			// Both favourite controls share flag 1, so they toggle the same isFav state.
			case R.id.layout_collect:
				checkLogin(1);
				break;
			case R.id.iv_collect2:
				checkLogin(1);
				break;
			// Request code 100 lets onActivityResult reload this page when the cart returns a
			// different product id.
			case R.id.layout_cart:
				if (isHomeCart) {
					finish();
				} else {
					Intent intentCart = new Intent(this, CartActivity.class);
					intentCart.putExtra("isNewAddr", isNewAddr);
					intentCart.putExtra("receiver", selectReceiver);
					intentCart.putExtra("isProDetail", true);
					startActivityForResult(intentCart, 100);
				}
				break;
			// Adding to the cart does not run the login check; the server response decides, and
			// failures show its message.
			case R.id.tv_add_cart:
				addCart();
				break;
			case R.id.tv_buy:
				checkLogin(0);
				break;
			// selectAddr runs only when CommonUtils.isFastClick() returns true; otherwise the tap
			// is ignored.
			case R.id.layout_target:
				if (!CommonUtils.isFastClick()) {
					return;
				}
				selectAddr();
				break;
			case R.id.tv_appoint:
				checkLogin(2);
				break;
			case R.id.layout_all_interlocution:
				Intent intent = new Intent(this, InterlocutionActivity.class);
				intent.putExtra("product", product);
				startActivity(intent);
				break;
			case R.id.tv_all_interlocution:
				Intent intent2 = new Intent(this, InterlocutionActivity.class);
				intent2.putExtra("product", product);
				startActivity(intent2);
				break;
			// Both "all reviews" links reuse the tab 3 listener through callOnClick, so they take
			// the same path as tapping the tab.
			case R.id.layout_all_evaluate:
				layout_tab3.callOnClick();
				break;
			case R.id.tv_all_evaluate:
				layout_tab3.callOnClick();
				break;
			case R.id.iv_go_ask:
				Intent intent3 = new Intent(this, AskQuestionActivity.class);
				intent3.putExtra("product", product);
				startActivity(intent3);
				break;
		}
	}

	/**
	 * When the cart returns RESULT_OK for request 100 with a non-empty productId, the page is
	 * reloaded for that product.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 100) {
			String productId = data.getStringExtra("productId");
			if (!TextUtils.isEmpty(productId)) {
				this.productId = productId;
				// The old fragments hold the previous product's arguments, so they are removed and
				// their fields cleared, which makes setSelection create new ones.
				FragmentTransaction transaction = fm.beginTransaction();
				if (imageTextFragment != null) {
					transaction.remove(imageTextFragment);
				}
				if (evaluateFragment != null) {
					transaction.remove(evaluateFragment);
				}
				if (recommendFragment != null) {
					transaction.remove(recommendFragment);
				}
				// commitAllowingStateLoss lets the commit go through even if the activity's state
				// has already been saved when this result arrives.
				transaction.commitAllowingStateLoss();
				imageTextFragment = null;
				evaluateFragment = null;
				recommendFragment = null;
				// Selecting tab 1 hides fl_container and restores the scroll-driven title bar
				// before the new data loads.
				layout_tab1.callOnClick();
				initData();
			}
		}
	}

	/**
	 * Posts the default SKU and current quantity; on success the badge is raised locally, e.g. 3
	 * in the cart plus curNum 2 shows 5.
	 */
	private void addCart() {
		RequestParams params = new RequestParams("http://www.shop.example/app/cart/add");
		params.addBodyParameter("skuId", product.getDefaultSkuId());
		params.addBodyParameter("quantity", "" + curNum);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.i("info", result);
				try {
					JSONObject json = new JSONObject(result);
					String type = json.getString("type");
					if ("success".equals(type)) {
						// The local sum is replaced by the server's count the next time onStart
						// calls setCartNum.
						cartNum = cartNum + curNum;
						tv_cart_num.setVisibility(View.VISIBLE);
						tv_cart_num.setText("" + cartNum);
					} else {
						String content = json.getString("content");
						Toast.makeText(ProductDetailActivity2.this, content, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(ProductDetailActivity2.this, "加入购物车失败", Toast.LENGTH_SHORT).show();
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
	 * Asks the server whether a user is logged in, then runs the action chosen by flag: 0 buy now,
	 * 1 toggle favourite, 2 open appointment; any non-success type opens LoginActivity.
	 */
	private void checkLogin(final int flag) {
		RequestParams params = new RequestParams("http://www.shop.example/app/login/check");
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.i("info", result);
				try {
					JSONObject json = new JSONObject(result);
					String type = json.getString("type");
					if ("success".equals(type)) {
						// Network errors and malformed replies run no action and open no screen.
						if (flag == 0) {
							buyNow();
						} else if (1 == flag) {
							if (isFav) {
								cancleFavorite();
							} else {
								addFavorite();
							}
						} else if (2 == flag) {
							Intent intent = new Intent(ProductDetailActivity2.this, AppointOnlineActivity.class);
							intent.putExtra("id", productId);
							startActivity(intent);
						}
					} else {
						// Opens the login screen without waiting for a result, so the user taps
						// the action again after logging in.
						Intent intent = new Intent(ProductDetailActivity2.this, LoginActivity.class);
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

	/**
	 * Posts the SKU and quantity for a buy-now check; on success it raises the badge like addCart
	 * and opens order confirmation with the chosen receiver.
	 */
	private void buyNow() {
		RequestParams params = new RequestParams("http://www.shop.example/app/cart/buyNowCheck");
		params.addBodyParameter("skuId", product.getDefaultSkuId());
		params.addBodyParameter("quantity", "" + curNum);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.i("info", result);
				try {
					JSONObject json = new JSONObject(result);
					String type = json.getString("type");
					if ("success".equals(type)) {
						// The badge grows by curNum here too, e.g. 3 becomes 4 for a quantity of
						// 1.
						cartNum = cartNum + curNum;
						tv_cart_num.setVisibility(View.VISIBLE);
						tv_cart_num.setText("" + cartNum);

						// from = 3 is passed to ConfirmOrderActivity together with isNewAddr and
						// selectReceiver, which may still be null if no address was loaded.
						Intent intent = new Intent(ProductDetailActivity2.this, ConfirmOrderActivity.class);
						intent.putExtra("isNewAddr", isNewAddr);
						intent.putExtra("receiver", selectReceiver);
						intent.putExtra("from", 3);
						startActivity(intent);
					} else {
						String content = json.getString("content");
						Toast.makeText(ProductDetailActivity2.this, content, Toast.LENGTH_SHORT).show();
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
	 * Removes the product from favourites and, on success only, clears isFav and switches both
	 * icons to the off image.
	 */
	private void cancleFavorite() {
		RequestParams params = new RequestParams("http://www.shop.example/app/member/favorite/delete");
		params.addBodyParameter("id", product.getId());
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.i("info", result);
				try {
					JSONObject json = new JSONObject(result);
					String type = json.getString("type");
					if ("success".equals(type)) {
						// isFav changes only after the server confirms, so a failed request leaves
						// the next toggle sending the same request.
						isFav = false;
						iv_collect.setImageResource(R.drawable.ic_detail_collect_off);
						iv_collect2.setImageResource(R.drawable.ic_detail_collect_off);
					} else {
						String content = json.getString("content");
						Toast.makeText(ProductDetailActivity2.this, content, Toast.LENGTH_SHORT).show();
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
	 * Adds the product to favourites; on success isFav becomes true and both icons show the on
	 * image.
	 */
	private void addFavorite() {
		RequestParams params = new RequestParams("http://www.shop.example/app/member/favorite/add");
		params.addBodyParameter("id", product.getId());
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.i("info", result);
				try {
					JSONObject json = new JSONObject(result);
					String type = json.getString("type");
					if ("success".equals(type)) {
						isFav = true;
						iv_collect.setImageResource(R.drawable.ic_detail_collect_on);
						iv_collect2.setImageResource(R.drawable.ic_detail_collect_on);
					} else {
						String content = json.getString("content");
						Toast.makeText(ProductDetailActivity2.this, content, Toast.LENGTH_SHORT).show();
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
		// Builds a bottom-sheet dialog with two panes, saved addresses (layout_addr) and the area
		// selector (layout_other_addr); the dialog is shown only after the receiver list response
		// arrives.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_addr, null);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		// The minimum width is set to the display width so the sheet spans the whole screen.
		view.setMinimumWidth(width);
		final ImageView iv_dialog_back = (ImageView) view.findViewById(R.id.iv_dialog_back);
		ImageView iv_dialog_close = (ImageView) view.findViewById(R.id.iv_dialog_close);
		final LinearLayout layout_addr = (LinearLayout) view.findViewById(R.id.layout_addr);
		final ListView lv_addr = (ListView) view.findViewById(R.id.lv_addr);
		TextView tv_other_addr = (TextView) view.findViewById(R.id.tv_other_addr);
		final FrameLayout layout_other_addr = (FrameLayout) view.findViewById(R.id.layout_other_addr);

		// Back returns from the selector pane to the saved-address pane and hides itself again.
		iv_dialog_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_dialog_back.setVisibility(View.GONE);
				layout_addr.setVisibility(View.VISIBLE);
				layout_other_addr.setVisibility(View.GONE);
			}
		});
		iv_dialog_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addrDialog.dismiss();
			}
		});
		// Switches to the selector pane; old content is removed first so repeated taps do not
		// stack selectors.
		tv_other_addr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_dialog_back.setVisibility(View.VISIBLE);
				layout_addr.setVisibility(View.GONE);
				layout_other_addr.setVisibility(View.VISIBLE);
				layout_other_addr.removeAllViews();
				layout_other_addr.addView(getOtherAddrView());
			}
		});
		// Resets every visible row's icon, colour and mark, then highlights the tapped row and
		// makes its receiver the selection.
		lv_addr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// getChildCount and getChildAt cover only the rows currently on screen.
				for (int i = 0; i < lv_addr.getChildCount(); i++) {
					View v = lv_addr.getChildAt(i);
					ImageView iv_position = (ImageView) v.findViewById(R.id.iv_position);
					TextView tv_addr = (TextView) v.findViewById(R.id.tv_addr);
					ImageView iv_mark = (ImageView) v.findViewById(R.id.iv_mark);

					iv_position.setImageResource(R.drawable.ic_position);
					tv_addr.setTextColor(Color.parseColor("#333333"));
					iv_mark.setVisibility(View.INVISIBLE);
				}
				ImageView iv_position = (ImageView) view.findViewById(R.id.iv_position);
				TextView tv_addr = (TextView) view.findViewById(R.id.tv_addr);
				ImageView iv_mark = (ImageView) view.findViewById(R.id.iv_mark);

				iv_position.setImageResource(R.drawable.ic_position2);
				tv_addr.setTextColor(Color.parseColor("#df0000"));
				iv_mark.setVisibility(View.VISIBLE);
				// The list position indexes receivers, the same list the DialogAddrAdapter was
				// built from.
				Receiver receiver = receivers.get(position);
				areaId = receiver.getAreaId();
				tv_area.setText(receiver.getAreaName() + receiver.getAddress());
				isNewAddr = false;
				selectReceiver = receiver;

				// Waits 500 ms so the highlight can be seen, then dismisses on the UI thread,
				// because dialogs must be touched from the main thread.
				new Thread() {
					public void run() {
						try {
							sleep(500);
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
				}.start();
				// The stock check starts at once, without waiting for the dialog to close.
				getAreaLimit();
			}
		});

		// Anchored to the bottom-left with zero offsets so the sheet sits flush with the screen's
		// bottom edge.
		addrDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		addrDialog.setContentView(view);
		Window window = addrDialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标

		window.setAttributes(lp);

		//获取收货地址列表
		RequestParams params = new RequestParams("http://www.shop.example/app/member/receiver/list");
		// A login prompt, an empty list or a non-success type opens the dialog straight on the
		// selector pane; otherwise the saved-address list is shown.
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.i("info", result);
				// A logged-out user has no saved addresses, so the selector pane is shown at once.
				if (result.equals("请登录后操作")) {
					layout_addr.setVisibility(View.GONE);
					layout_other_addr.setVisibility(View.VISIBLE);
					layout_other_addr.addView(getOtherAddrView());
					addrDialog.show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						String type = jsonObject.getString("type");
						if ("success".equals(type)) {
							String receiversJson = jsonObject.getString("t");
							Gson gson = new Gson();
							receivers = gson.fromJson(receiversJson, new TypeToken<List<Receiver>>() {
							}.getType());
							// Gson can yield null for a missing list, so null and empty are
							// handled alike.
							if (receivers == null || receivers.size() == 0) {
								layout_addr.setVisibility(View.GONE);
								layout_other_addr.setVisibility(View.VISIBLE);
								layout_other_addr.addView(getOtherAddrView());
							} else {
								layout_addr.setVisibility(View.VISIBLE);
								layout_other_addr.setVisibility(View.GONE);

								DialogAddrAdapter adapter = new DialogAddrAdapter(ProductDetailActivity2.this, receivers);
								lv_addr.setAdapter(adapter);
							}
						} else {
							layout_addr.setVisibility(View.GONE);
							layout_other_addr.setVisibility(View.VISIBLE);
							layout_other_addr.addView(getOtherAddrView());
						}
						// A JSON parse failure skips this show call, and network errors run no
						// code, so in both cases no dialog appears.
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

	/**
	 * Creates an AddressSelector whose levels are each loaded from the same area endpoint:
	 * provinces with no parentId, and every lower level with the chosen parent's id.
	 */
	private View getOtherAddrView() {
		AddressSelector selector = new AddressSelector(this);
		// The deepest non-null level supplies areaId and the label, e.g. province and city chosen
		// with county null gives the city's id and "province city".
		selector.setOnAddressSelectedListener(new OnAddressSelectedListener() {
			@Override
			public void onAddressSelected(Province province, City city, County county, Street street, Area area) {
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
				// A picked area is not one of the saved receivers, so isNewAddr becomes true;
				// selectReceiver keeps its previous value.
				isNewAddr = true;
				addrDialog.dismiss();
				getAreaLimit();
			}
		});
		// Each provide method sends a list to the selector only on a "success" response; errors
		// and parse failures send nothing, so that level stays empty.
		selector.setAddressProvider(new AddressProvider() {
			@Override
			public void provideProvinces(final AddressReceiver<Province> addressReceiver) {
				// Provinces are requested with no parentId; the lower levels add parentId below.
				RequestParams params = new RequestParams("http://www.shop.example/app/common/area_mobile");
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						Log.i("info", result);
						try {
							JSONObject json = new JSONObject(result);
							String type = json.getString("type");
							if ("success".equals(type)) {
								String areaJson = json.getString("t");
								Gson gson = new Gson();
								List<Province> provinces = gson.fromJson(areaJson, new TypeToken<List<Province>>() {
								}.getType());
								addressReceiver.send(provinces);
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
				Log.i("provinceId", "" + provinceId);
				RequestParams params = new RequestParams("http://www.shop.example/app/common/area_mobile");
				// The parentId is the id of the chosen province; counties, streets and areas
				// follow the same pattern with their own parent id.
				params.addQueryStringParameter("parentId", "" + provinceId);
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						Log.i("info", result);
						try {
							JSONObject json = new JSONObject(result);
							String type = json.getString("type");
							if ("success".equals(type)) {
								String areaJson = json.getString("t");
								Gson gson = new Gson();
								List<City> citys = gson.fromJson(areaJson, new TypeToken<List<City>>() {
								}.getType());
								addressReceiver.send(citys);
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
				Log.i("cityId", "" + cityId);
				RequestParams params = new RequestParams("http://www.shop.example/app/common/area_mobile");
				params.addQueryStringParameter("parentId", "" + cityId);
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						Log.i("info", result);
						try {
							JSONObject json = new JSONObject(result);
							String type = json.getString("type");
							if ("success".equals(type)) {
								String areaJson = json.getString("t");
								Gson gson = new Gson();
								List<County> countys = gson.fromJson(areaJson, new TypeToken<List<County>>() {
								}.getType());
								addressReceiver.send(countys);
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
				RequestParams params = new RequestParams("http://www.shop.example/app/common/area_mobile");
				params.addQueryStringParameter("parentId", "" + countyId);
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						Log.i("info", result);
						try {
							JSONObject json = new JSONObject(result);
							String type = json.getString("type");
							if ("success".equals(type)) {
								String areaJson = json.getString("t");
								Gson gson = new Gson();
								List<Street> streets = gson.fromJson(areaJson, new TypeToken<List<Street>>() {
								}.getType());
								addressReceiver.send(streets);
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
				RequestParams params = new RequestParams("http://www.shop.example/app/common/area_mobile");
				params.addQueryStringParameter("parentId", "" + streetId);
				x.http().get(params, new Callback.CommonCallback<String>() {
					@Override
					public void onSuccess(String result) {
						Log.i("info", result);
						try {
							JSONObject json = new JSONObject(result);
							String type = json.getString("type");
							if ("success".equals(type)) {
								String areaJson = json.getString("t");
								Gson gson = new Gson();
								List<Area> areas = gson.fromJson(areaJson, new TypeToken<List<Area>>() {
								}.getType());
								addressReceiver.send(areas);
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
		// The selector's view is returned for the caller to insert into layout_other_addr.
		return selector.getView();
	}

	/**
	 * 判断区域是否有货
	 */
	private void getAreaLimit() {
		// Asks whether the default SKU is on sale in areaId and enables or greys out the
		// add-to-cart and buy buttons to match.
		RequestParams params = new RequestParams("http://www.shop.example/app/product/getAreaLimit");
		params.addBodyParameter("id", product.getDefaultSkuId());
		params.addBodyParameter("areaId", areaId);
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Log.i("info", result);
				try {
					JSONObject json = new JSONObject(result);
					// A missing t.isSale field throws JSONException, which leaves the buttons in
					// their previous state.
					boolean isSale = json.getJSONObject("t").getBoolean("isSale");
					// On sale, the buttons get their orange and green backgrounds; otherwise a
					// no-stock toast is shown and both are disabled and greyed.
					if (isSale) {
						tv_add_cart.setEnabled(true);
						tv_buy.setEnabled(true);
						tv_add_cart.setBackgroundColor(Color.parseColor("#fe9d00"));
						tv_buy.setBackgroundColor(Color.parseColor("#2eb039"));
					} else {
						Toast.makeText(ProductDetailActivity2.this, "商品暂无库存", Toast.LENGTH_SHORT).show();
						tv_add_cart.setEnabled(false);
						tv_buy.setEnabled(false);
						tv_add_cart.setBackgroundColor(Color.parseColor("#cccccc"));
						tv_buy.setBackgroundColor(Color.parseColor("#cccccc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The loading dialog is dismissed whether or not parsing worked, which ends the
				// initData chain; isShowing() guards calls made later from address selection.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			// Network errors only dismiss the dialog and leave the buttons as they were.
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
}
