/*
 * Shows the bonus amounts passed in by the caller above a paged, filterable list of account
 * entries loaded from a server endpoint. onCreate reads the three amounts, sets a default one-year
 * date range, binds the list adapter to accountDetails and calls initData. Pull-down refresh, the
 * two tab popups and the date picker result all reset pageNumber to 1, clear the list and call
 * initData again. Pull-up raises pageNumber and appends the next page. The fields t, type,
 * beginDate, endDate and pageNumber form the query, so they must be set before initData runs, and
 * requestSerial lets only the newest reply touch the screen.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.MyApplication;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.CashCouponAdapter;
import com.welteria.healthLife.adapter.IncomeExpendAdapter;
import com.welteria.healthLife.model.AccountDetail;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.view.PullToRefreshView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 收益明细
 */
public class BonusDetailActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back;
	private TextView tv_frozenBalance, tv_totalSigningBonus, tv_frozenSigningBonus;
	private LinearLayout layout_discount;
	private LinearLayout layout_check, layout_income_expend, layout_my_income;
	private TextView tv_income_expend, tv_my_income;
	private ImageView iv_income_expend, iv_my_income;
	private TextView tv_time, tv_expend, tv_income;
	private ImageView iv_calendar;
	private ListView listView;
	private LinearLayout layout_empty_data;
	private ImageView iv_no_data_img;
	private TextView tv_no_data_tip;
	private PullToRefreshView ptrv;
	private View footerView;
	/**
	 * The index of each label is the t value chosen for it in showIncomeExpend: position 0 gives
	 * "0", 1 gives "1", 2 gives "2".
	 */
	private String[] incomeExpends = {"收支明细", "收入明细", "支出明细"};
	/**
	 * Position 0 clears the type filter and position 1 sets type to "recharge".
	 */
	private String[] myIncomes = {"全部收入", "预支奖金收入"};
	/**
	 * Each popup is built on its first tap, then kept and toggled shown or hidden on later taps.
	 */
	private PopupWindow pw_income_expend, pw_my_income;

	private CashCouponAdapter adapter;
	/**
	 * The adapter is built with this list; it is cleared whenever a filter changes and grows by
	 * one page per successful reply, each change followed by notifyDataSetChanged.
	 */
	private List<AccountDetail> accountDetails = new ArrayList<>();
	private float frozenBalance;//冻结资金
	private float totalSigningBonus;//签约奖金
	private float frozenSigningBonus;//冻结奖金
	/**
	 * Both use "yyyy-MM-dd"; they are sent as startDate and endDate and handed to the date picker.
	 */
	private String beginDate, endDate;
	/**
	 * type is an extra filter set only by the my-income popup, and an empty string sends no
	 * sub-filter value.
	 */
	private String t = "0", type = "";//t 0:收支明细; 1:收入明细; 2:支出明细
	/**
	 * Starts at 1; pull-up raises it before the request and a failed reply lowers it back, so the
	 * next pull-up asks for the same page again.
	 */
	private int pageNumber = 1;//页码
	/**
	 * Increased by one for each request; a reply is only applied if it belongs to the latest one.
	 */
	private int requestSerial;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bouns_detail);


		Intent intent = getIntent();
		// A missing extra falls back to 0, which is then shown as a formatted amount.
		frozenBalance = intent.getFloatExtra("frozenBalance", 0);
		frozenSigningBonus = intent.getFloatExtra("frozenSigningBonus", 0);
		totalSigningBonus = intent.getFloatExtra("totalSigningBonus", 0);


		iv_back = (ImageView) findViewById(R.id.iv_back);

		tv_frozenBalance = (TextView) findViewById(R.id.tv_frozenBalance);
		tv_totalSigningBonus = (TextView) findViewById(R.id.tv_totalSigningBonus);
		tv_frozenSigningBonus = (TextView) findViewById(R.id.tv_frozenSigningBonus);

		layout_discount = (LinearLayout) findViewById(R.id.layout_discount);

		layout_check = (LinearLayout) findViewById(R.id.layout_check);

		layout_income_expend = (LinearLayout) findViewById(R.id.layout_income_expend);
		layout_my_income = (LinearLayout) findViewById(R.id.layout_my_income);

		tv_income_expend = (TextView) findViewById(R.id.tv_income_expend);
		tv_my_income = (TextView) findViewById(R.id.tv_my_income);

		iv_income_expend = (ImageView) findViewById(R.id.iv_income_expend);
		iv_my_income = (ImageView) findViewById(R.id.iv_my_income);

		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_expend = (TextView) findViewById(R.id.tv_expend);
		tv_income = (TextView) findViewById(R.id.tv_income);
		iv_calendar = (ImageView) findViewById(R.id.iv_calendar);

		listView = (ListView) findViewById(R.id.listView);

		layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);
		iv_no_data_img = (ImageView) findViewById(R.id.iv_no_data_img);
		tv_no_data_tip = (TextView) findViewById(R.id.tv_no_data_tip);

		ptrv = (PullToRefreshView) findViewById(R.id.ptrv);

		// Inflated once; initData adds it to the list when a page comes back empty and removes it
		// when rows arrive.
		footerView = View.inflate(this, R.layout.foot_load_all, null);

		//========初始化数据========


		//是否签约会员
		if (MyApplication.isSign) {
			// The empty-state text is chosen once here and is shown only when the list is still
			// empty after a reply.
			iv_no_data_img.setImageResource(R.drawable.ic_empty_data);//空数据
			tv_no_data_tip.setText("暂无数据");
		} else {
			iv_no_data_img.setImageResource(R.drawable.ic_my_share_empty);
			tv_no_data_tip.setText("您还不是签约会员哦~");
		}

		//冻结资金
		tv_frozenBalance.setText(CommonUtils.getTwoDecimal(frozenBalance));
		//签约奖金
		tv_totalSigningBonus.setText(CommonUtils.getTwoDecimal(totalSigningBonus));

		tv_frozenSigningBonus.setText("抵扣奖金总额:  " + CommonUtils.getTwoDecimal(frozenSigningBonus) + "元");


		//得到默认的开始日期
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		//结束日期
		Calendar c2 = Calendar.getInstance();
		// The end date is today.
		endDate = df.format(c2.getTime());

		//开始日期
		Calendar c1 = Calendar.getInstance();
		//往前推一年
		c1.add(Calendar.YEAR, -1);
		// The begin date is the same day one year earlier; Calendar clamps a leap day to the last
		// day of February.
		beginDate = df.format(c1.getTime());

		//显示时间
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
		// The label uses dots while the query keeps the dashed form.
		tv_time.setText(dateFormat.format(c1.getTime()) + " 至 " + dateFormat.format(c2.getTime()));


		adapter = new CashCouponAdapter(this, accountDetails);
		listView.setAdapter(adapter);


		//========================================================================


		//tabListener
		layout_income_expend.setOnClickListener(tabListener);
		layout_my_income.setOnClickListener(tabListener);


		//刷新事件
		ptrv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {

				// Page 1 and an empty list first, so the reply replaces the rows instead of adding
				// to them.
				pageNumber = 1;

				accountDetails.clear();
				adapter.notifyDataSetChanged();

				initData();

			}
		});

		//加载更多
		ptrv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Raised before the request; initData lowers it again if the load fails.
				pageNumber++;

				initData();

			}
		});

		iv_back.setOnClickListener(this);
		layout_discount.setOnClickListener(this);
		iv_calendar.setOnClickListener(this);

		initData();
	}

	private void initData() {
		// Any later initData call raises requestSerial, so replies to this one are dropped.
		// Example: the user switches tab while request 3 is loading; request 4 starts, and request
		// 3's reply sees 3 != 4 and returns without adding stale rows to the freshly cleared list.
		final int serial = ++requestSerial;
		RequestParams params = new RequestParams("https://www.api.example/app/member/member/signingBonus");
		params.addQueryStringParameter("t", t);
		params.addQueryStringParameter("type", type);
		params.addQueryStringParameter("startDate", beginDate);
		params.addQueryStringParameter("endDate", endDate);
		params.addQueryStringParameter("pageNumber", pageNumber + "");
		params.addQueryStringParameter("pageSize", "20");

		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// A stale reply returns before the refresh-complete calls; the newer request ends
				// the indicators instead.
				if (serial != requestSerial) {
					return;
				}
				Log.i("info", result);
				try {
					JSONObject jsonObject = new JSONObject(result);

					// The reply's "type" key carries the status and is separate from the type
					// query parameter.
					String code = jsonObject.getString("type");
					if ("success".equals(code)) {
						//成功

						JSONObject jo = jsonObject.getJSONObject("t");

						float debit = (float) jo.getDouble("debit");

						float credit = (float) jo.getDouble("credit");

						// Which totals are shown follows t: "1" hides the expense total and "2"
						// hides the income total.
						if ("0".equals(t)) {
							tv_expend.setVisibility(View.VISIBLE);
							tv_income.setVisibility(View.VISIBLE);
							tv_expend.setText("支出 ￥" + CommonUtils.getTwoDecimal(debit));
							tv_income.setText("收入 ￥" + CommonUtils.getTwoDecimal(credit));
						} else if ("1".equals(t)) {
							tv_expend.setVisibility(View.GONE);
							tv_income.setVisibility(View.VISIBLE);
							tv_income.setText("收入 ￥" + CommonUtils.getTwoDecimal(credit));

						} else if ("2".equals(t)) {
							tv_expend.setVisibility(View.VISIBLE);
							tv_income.setVisibility(View.GONE);
							tv_expend.setText("支出 ￥" + CommonUtils.getTwoDecimal(debit));
						}

						Gson gson = new Gson();
						TypeToken<List<AccountDetail>> typeToken = new TypeToken<List<AccountDetail>>() {
						};
						// The page's content array is parsed by Gson; a missing "page" or
						// "content" key throws JSONException, which the catch below handles.
						List<AccountDetail> list = gson.fromJson(jo.getJSONObject("page").getString("content"), typeToken.getType());

						//加载全部
						if (list == null || list.size() == 0) {
							if (listView.getFooterViewsCount() == 0) {
								listView.addFooterView(footerView);
							}
						} else {
							if (listView.getFooterViewsCount() > 0) {
								listView.removeFooterView(footerView);
							}
						}
						if (list != null) {
							accountDetails.addAll(list);
						}

						adapter.notifyDataSetChanged();

					}


					// Runs even when the status is not "success", so the empty view always matches
					// the current list; only a first page jumps to the top.
					if (accountDetails.size() > 0) {
						layout_empty_data.setVisibility(View.GONE);

						//跳到顶部
						if (pageNumber == 1) {
							listView.setSelection(0);
						}
					} else {
						layout_empty_data.setVisibility(View.VISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// Rolls back a failed later page: if page 3 fails, pageNumber returns to 2 and
					// the next pull-up asks for 3 again. Page 1 is never lowered.
					if (pageNumber > 1) {
						pageNumber--;
					}
				}

				// Both indicators are ended whichever gesture started the load.
				ptrv.onHeaderRefreshComplete();
				ptrv.onFooterRefreshComplete();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (serial != requestSerial) {
					return;
				}
				// The same rollback as a parse failure; the list is left as it was.
				if (pageNumber > 1) {
					pageNumber--;
				}
				ptrv.onHeaderRefreshComplete();
				ptrv.onFooterRefreshComplete();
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
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back://返回
				finish();
				break;

			case R.id.iv_calendar://选择日期
				// Request code 100 is the one onActivityResult checks, and the current range goes
				// to the picker.
				Intent intent = new Intent(this, SelectDateYMDActivity.class);
				intent.putExtra("beginDate", beginDate);
				intent.putExtra("endDate", endDate);
				startActivityForResult(intent, 100);
				break;

			case R.id.layout_discount://签约奖金折扣明细
				// The discount screen gets the two bonus amounts this screen received.
				Intent intent1 = new Intent(this, DiscountDetailActivity.class);
				intent1.putExtra("frozenSigningBonus", frozenSigningBonus);
				intent1.putExtra("totalSigningBonus", totalSigningBonus);
				startActivity(intent1);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 100 changes the range; a cancelled pick keeps the old one.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				beginDate = data.getStringExtra("beginDate");
				endDate = data.getStringExtra("endDate");

				//显示日期
				try {
					// The strings are re-parsed only to rebuild the label; if parsing fails the
					// old label stays, but the reload below still uses the new strings.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					Date date1 = df.parse(beginDate);
					Date date2 = df.parse(endDate);
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
					tv_time.setText(dateFormat.format(date1) + " 至 " + dateFormat.format(date2));
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// A new range restarts at page 1 with an empty list.
				pageNumber = 1;

				accountDetails.clear();
				adapter.notifyDataSetChanged();

				initData();
			}
		}
	}

	/**
	 * Both tab titles are greyed first, then the tapped one is made green and the other tab's
	 * arrow is set down.
	 */
	View.OnClickListener tabListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			tv_income_expend.setTextColor(Color.parseColor("#aaaaaa"));
			tv_my_income.setTextColor(Color.parseColor("#aaaaaa"));
			switch (v.getId()) {
				case R.id.layout_income_expend://收支明细
					iv_my_income.setImageResource(R.drawable.ic_down2);
					tv_income_expend.setTextColor(Color.parseColor("#2eb039"));
					// The first tap builds and shows the popup; later taps toggle it. The arrow
					// points up while the popup is shown, and the dismiss listener points it down
					// again.
					if (pw_income_expend == null) {
						showIncomeExpend();

						iv_income_expend.setImageResource(R.drawable.ic_up3);
					} else {
						if (pw_income_expend.isShowing()) {
							pw_income_expend.dismiss();
						} else {
							pw_income_expend.showAsDropDown(layout_check, 0, 0);

							iv_income_expend.setImageResource(R.drawable.ic_up3);
						}
					}
					break;

				case R.id.layout_my_income://我的收入
					iv_income_expend.setImageResource(R.drawable.ic_down2);
					tv_my_income.setTextColor(Color.parseColor("#2eb039"));
					if (pw_my_income == null) {
						showMyIncome();

						iv_my_income.setImageResource(R.drawable.ic_up3);
					} else {
						if (pw_my_income.isShowing()) {
							pw_my_income.dismiss();
						} else {
							pw_my_income.showAsDropDown(layout_check, 0, 0);

							iv_my_income.setImageResource(R.drawable.ic_up3);
						}
					}
					break;
			}
		}
	};

	/**
	 * Builds the three-option popup; picking an option sets t, clears type and reloads from page
	 * 1.
	 */
	private void showIncomeExpend() {
		View view = LayoutInflater.from(BonusDetailActivity.this).inflate(R.layout.pop_check_friend, null);

		GridView gridView = (GridView) view.findViewById(R.id.gridView);

		View blank = view.findViewById(R.id.blank);

		final IncomeExpendAdapter adapter = new IncomeExpendAdapter(this, incomeExpends, 0);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				adapter.setPosition(position);
				adapter.notifyDataSetChanged();
				tv_income_expend.setText(incomeExpends[position]);
				// Clears any sub-filter picked in the my-income popup so it does not carry over to
				// this filter.
				type = "";

				if (position == 0) {
					t = "0";
				} else if (position == 1) {
					t = "1";
				} else if (position == 2) {
					t = "2";
				}

				pageNumber = 1;

				accountDetails.clear();
				// Uses the activity's list adapter, not the popup's local grid adapter of the same
				// name.
				BonusDetailActivity.this.adapter.notifyDataSetChanged();

				initData();

				pw_income_expend.dismiss();
			}
		});

		blank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw_income_expend.dismiss();
			}
		});


		// The height is the screen height minus the status bar height minus what
		// CommonUtils.dip2px returns for 220.
		int height = CommonUtils.getScreenHeight(BonusDetailActivity.this) - CommonUtils.getStatusBarHeight(BonusDetailActivity.this) - CommonUtils.dip2px(BonusDetailActivity.this, 220);
		pw_income_expend = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, height, true);
		// Focusable and outside-touchable together let a tap outside the popup close it, and the
		// blank view closes it too.
		pw_income_expend.setOutsideTouchable(true);
		pw_income_expend.setFocusable(true);

		pw_income_expend.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				iv_income_expend.setImageResource(R.drawable.ic_down3);
			}
		});

		// Anchored just below layout_check with no offset.
		pw_income_expend.showAsDropDown(layout_check, 0, 0);
	}

	/**
	 * Same layout as showIncomeExpend, but every choice forces t to "1" so only income is queried,
	 * with type as the sub-filter.
	 */
	private void showMyIncome() {
		View view = LayoutInflater.from(BonusDetailActivity.this).inflate(R.layout.pop_check_friend, null);

		GridView gridView = (GridView) view.findViewById(R.id.gridView);

		View blank = view.findViewById(R.id.blank);

		final IncomeExpendAdapter adapter = new IncomeExpendAdapter(this, myIncomes, 0);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setPosition(position);
				adapter.notifyDataSetChanged();
				tv_my_income.setText(myIncomes[position]);
				t = "1";

				if (position == 0) {
					type = "";
					// For "all income" the tab shows its general title instead of the option label
					// set just above.
					tv_my_income.setText("我的收入");
				} else if (position == 1) {
					type = "recharge";
				} else if (position == 2) {
					type = "serviceRebate";
				}

				pageNumber = 1;

				accountDetails.clear();
				BonusDetailActivity.this.adapter.notifyDataSetChanged();

				initData();

				pw_my_income.dismiss();
			}
		});

		blank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw_my_income.dismiss();
			}
		});

		int height = CommonUtils.getScreenHeight(BonusDetailActivity.this) - CommonUtils.getStatusBarHeight(BonusDetailActivity.this) - CommonUtils.dip2px(BonusDetailActivity.this, 220);
		// Same height rule as the other popup, so both drop down to the same size under
		// layout_check.
		pw_my_income = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, height, true);
		pw_my_income.setOutsideTouchable(true);
		pw_my_income.setFocusable(true);

		pw_my_income.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				iv_my_income.setImageResource(R.drawable.ic_down3);
			}
		});

		pw_my_income.showAsDropDown(layout_check, 0, 0);
	}
}
