/*
 * Shows an account's income and expense history over a date range, with debit and credit totals
 * above the list. onCreate binds the views, sets a default range from one month ago to today and
 * calls initData. initData cancels any pending request, empties the list and fetches entries
 * filtered by the type code t and the fields beginDate and endDate. Two tabs open popups that are
 * built on first use: one picks the type code, the other picks the range through quick buttons or
 * year, month and day wheels. Both popups change these shared fields and call initData to reload.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelDayPicker;
import com.aigestudio.wheelpicker.widgets.WheelMonthPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.CashCouponAdapter;
import com.welteria.healthLife.adapter.IncomeExpendAdapter;
import com.welteria.healthLife.model.AccountDetail;
import com.welteria.healthLife.utils.CommonUtils;

import java.math.BigDecimal;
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

public class CashCouponDetailActivity extends Activity {
    private ImageView iv_back, iv_income_expend, iv_check_time;
    private LinearLayout layout_check, layout_income_expend, layout_check_time;
    private TextView tv_income_expend, tv_check_time, tv_time, tv_expend, tv_income;
    private PopupWindow pw_income_expend, pw_time;
    /**
     * Grid labels for the type popup. Their positions 0, 1 and 2 map to the t codes of the same
     * number in the item click handler, so reordering them changes which filter a label applies.
     */
    private String[] incomeExpends = new String[] {"全部明细", "收入明细", "支出明细"};
    private CashCouponAdapter adapter;
    /**
     * Backing list given to the adapter. It is cleared and refilled in place and never reassigned,
     * and each change is followed by notifyDataSetChanged.
     */
    private List<AccountDetail> accountDetails = new ArrayList<>();
    private ListView listView;
    private LinearLayout layout_empty_data;
    private String t = "0"; // 0:收入与支出,1收入,2支出
    /**
     * Range bounds as yyyy-MM-dd strings. They are sent as startDate and endDate on each request
     * and are also read and written by the date popup's wheels and buttons.
     */
    private String beginDate, endDate;
    /**
     * Handle to the request in flight, kept so that initData can cancel it before starting a new
     * one.
     */
    private Callback.Cancelable request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_coupon_detail);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        layout_check = (LinearLayout) findViewById(R.id.layout_check);
        layout_income_expend = (LinearLayout) findViewById(R.id.layout_income_expend);
        layout_check_time = (LinearLayout) findViewById(R.id.layout_check_time);
        tv_income_expend = (TextView) findViewById(R.id.tv_income_expend);
        tv_check_time = (TextView) findViewById(R.id.tv_check_time);
        iv_income_expend = (ImageView) findViewById(R.id.iv_income_expend);
        iv_check_time = (ImageView) findViewById(R.id.iv_check_time);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_expend = (TextView) findViewById(R.id.tv_expend);
        tv_income = (TextView) findViewById(R.id.tv_income);
        listView = (ListView) findViewById(R.id.listView);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);

        // Default range is one month before today through today. Calendar.add clamps the day, so
        // on the 31st the start falls on the last day of a shorter previous month.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        endDate = sdf.format(date);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        beginDate = sdf.format(calendar.getTime());
        // The header label uses dots instead of dashes. The dashed form stays in the fields for
        // the request and the pickers.
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd");
        tv_time.setText(sdf2.format(calendar.getTime()) + " 至 " + sdf2.format(date));

        // The adapter is created once over the shared list; later loads change only the list's
        // contents.
        adapter = new CashCouponAdapter(this, accountDetails);
        listView.setAdapter(adapter);

        // Both tabs share one listener, which tells them apart by view id.
        layout_income_expend.setOnClickListener(tabListener);
        layout_check_time.setOnClickListener(tabListener);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // First load runs with t at its default of 0, so both incomes and expenses are fetched.
        initData();
    }

    /**
     * Reloads the list for the current t, beginDate and endDate. Those fields are read while the
     * request parameters are built here, so any value set after this call does not reach this
     * request.
     */
    private void initData() {
        // Cancelling the previous request keeps a slow response for an older filter from being
        // appended to the list after the new request starts.
        if (request != null) {
            request.cancel();
        }
        // Clearing and notifying first empties the visible list at once, so rows from the old
        // filter are not shown while the new request runs.
        accountDetails.clear();
        adapter.notifyDataSetChanged();
        String url = "https://app.example/app/member/member/signingBonus";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("t", t);
        params.addQueryStringParameter("startDate", beginDate);
        params.addQueryStringParameter("endDate", endDate);
        // Page 1 with a page size of 10000 asks for the whole range in one response; no further
        // pages are requested.
        params.addQueryStringParameter("pageNumber", "1");
        params.addQueryStringParameter("pageSize", "10000");
        // The handle returned by the get call is stored so the next initData can cancel it.
        request = x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("info", s);
                try {
                    JSONObject json = new JSONObject(s);
                    // A reply whose type is not success leaves the list empty, and the size check
                    // below then shows the empty-data view.
                    if ("success".equals(json.getString("type"))) {
                        // This local t shadows the filter field t, which is why the branches below
                        // name the field through CashCouponDetailActivity.this.t.
                        JSONObject t = json.getJSONObject("t");
                        // The totals are printed as plain decimal strings. A value of 12.5
                        // prints as "12.5", and a whole 10 prints as "10.0".
                        String debit = BigDecimal.valueOf(t.getDouble("debit")).toPlainString();
                        String credit = BigDecimal.valueOf(t.getDouble("credit")).toPlainString();
                        // Which totals are shown follows the filter: 0 shows both, 1 hides the
                        // expense line and 2 hides the income line. debit fills the expense line
                        // and credit fills the income line.
                        if ("0".equals(CashCouponDetailActivity.this.t)) {
                            tv_expend.setVisibility(View.VISIBLE);
                            tv_income.setVisibility(View.VISIBLE);
                            tv_expend.setText("支出 ￥" + debit);
                            tv_income.setText("收入 ￥" + credit);
                        } else if ("1".equals(CashCouponDetailActivity.this.t)) {
                            tv_expend.setVisibility(View.GONE);
                            tv_income.setVisibility(View.VISIBLE);
                            tv_income.setText("收入 ￥" + credit);
                        } else if ("2".equals(CashCouponDetailActivity.this.t)) {
                            tv_expend.setVisibility(View.VISIBLE);
                            tv_income.setVisibility(View.GONE);
                            tv_expend.setText("支出 ￥" + debit);
                        }
                        // The entries are the content array inside t.page, read as a string and
                        // parsed by Gson into AccountDetail objects. The TypeToken keeps the
                        // generic list type that a plain class literal would lose.
                        JSONObject page = t.getJSONObject("page");
                        Gson gson = new Gson();
                        TypeToken<List<AccountDetail>> token = new TypeToken<List<AccountDetail>>(){};
                        accountDetails.addAll((List<AccountDetail>) gson.fromJson(page.getString("content"), token.getType()));
                        adapter.notifyDataSetChanged();
                    }
                    // Runs after both success and non-success replies and sets the empty view from
                    // the final list size.
                    if (accountDetails.size() > 0) {
                        layout_empty_data.setVisibility(View.GONE);
                    } else {
                        layout_empty_data.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A failed request shows the empty view and a short load-failure toast. The list
                // was already cleared by initData.
                layout_empty_data.setVisibility(View.VISIBLE);
                Toast.makeText(CashCouponDetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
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
     * Handles both tab headers. Both titles turn grey first, and then the tapped one turns green.
     * The other tab's arrow is reset to ic_down2, so only one tab looks active.
     */
    View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tv_income_expend.setTextColor(Color.parseColor("#aaaaaa"));
            tv_check_time.setTextColor(Color.parseColor("#aaaaaa"));
            switch (v.getId()) {
                case R.id.layout_income_expend:
                    iv_check_time.setImageResource(R.drawable.ic_down2);
                    tv_income_expend.setTextColor(Color.parseColor("#2eb039"));
                    // The popup is built on the first tap, and the build method also shows it.
                    // Later taps toggle it: a showing popup is dismissed, otherwise it is shown
                    // again below layout_check. The up arrow is set whenever the popup opens, and
                    // the dismiss listener restores the down arrow.
                    if (pw_income_expend == null) {
                        showIncomeExpend();
                        iv_income_expend.setImageResource(R.drawable.ic_up3);
                    } else if (pw_income_expend.isShowing()) {
                        pw_income_expend.dismiss();
                    } else {
                        pw_income_expend.showAsDropDown(layout_check, 0, 0);
                        iv_income_expend.setImageResource(R.drawable.ic_up3);
                    }
                    break;
                case R.id.layout_check_time:
                    iv_income_expend.setImageResource(R.drawable.ic_down2);
                    tv_check_time.setTextColor(Color.parseColor("#2eb039"));
                    // Same build-once-then-toggle pattern as the type popup, applied to the date
                    // popup.
                    if (pw_time == null) {
                        showTime();
                        iv_check_time.setImageResource(R.drawable.ic_up3);
                    } else if (pw_time.isShowing()) {
                        pw_time.dismiss();
                    } else {
                        pw_time.showAsDropDown(layout_check, 0, 0);
                        iv_check_time.setImageResource(R.drawable.ic_up3);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the type popup and stores it in pw_income_expend. The tab listener calls this only
     * while that field is null, so it runs once per activity.
     */
    private void showIncomeExpend() {
        View view = LayoutInflater.from(CashCouponDetailActivity.this).inflate(R.layout.pop_check_friend, null);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        View blank = view.findViewById(R.id.blank);

        final IncomeExpendAdapter incomeExpendAdapter = new IncomeExpendAdapter(CashCouponDetailActivity.this, incomeExpends, 0);
        gridView.setAdapter(incomeExpendAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is passed to the adapter and the grid is redrawn before the
                // filter changes.
                incomeExpendAdapter.setPosition(position);
                incomeExpendAdapter.notifyDataSetChanged();
                // Positions 0, 1 and 2 become t codes 0, 1 and 2. Any other position leaves t
                // unchanged but still triggers a reload.
                if (position == 0) {
                    t = "0";
                } else if (position == 1) {
                    t = "1";
                } else if (position == 2) {
                    t = "2";
                }
                // t is already set when initData builds its parameters, so the new filter applies
                // to this request. The popup closes afterwards.
                initData();
                pw_income_expend.dismiss();
            }
        });
        // The blank area below the grid closes the popup without changing the filter.
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_income_expend.dismiss();
            }
        });

        // Height is the screen height minus the status bar height and 89.5dp converted to pixels;
        // the width matches the parent.
        int height = CommonUtils.getScreenHeight(CashCouponDetailActivity.this) - CommonUtils.getStatusBarHeight(CashCouponDetailActivity.this) - CommonUtils.dip2px(CashCouponDetailActivity.this, 89.5f);
        pw_income_expend = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        // With focus and outside touch both enabled, a touch outside the popup dismisses it.
        pw_income_expend.setOutsideTouchable(true);
        pw_income_expend.setFocusable(true);
        // Restores the down arrow on every dismissal, whether it comes from a grid tap, the blank
        // area or an outside touch.
        pw_income_expend.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_income_expend.setImageResource(R.drawable.ic_down3);
            }
        });
        pw_income_expend.showAsDropDown(layout_check, 0, 0);
    }

    /**
     * Wheel state shared by all listeners in the date popup. isStart says whether the wheels edit
     * the start or the end bound. It starts true, which matches the start bound being loaded into
     * the wheels when the popup is built.
     */
    private int year, month, day;
    private boolean isStart = true;
    /**
     * Builds the date popup once and keeps it in pw_time. The popup holds the start and end text
     * fields, quick-range buttons for today and for the last 5, 10 or 15 days, three linked
     * wheels, a clear icon and a query button.
     */
    private void showTime() {
        View view = LayoutInflater.from(CashCouponDetailActivity.this).inflate(R.layout.pop_check_time, null);
        final TextView tv_day1 = (TextView) view.findViewById(R.id.tv_day1);
        final TextView tv_day5 = (TextView) view.findViewById(R.id.tv_day5);
        final TextView tv_day10 = (TextView) view.findViewById(R.id.tv_day10);
        final TextView tv_day15 = (TextView) view.findViewById(R.id.tv_day15);
        RelativeLayout layout_start = (RelativeLayout) view.findViewById(R.id.layout_start);
        RelativeLayout layout_end = (RelativeLayout) view.findViewById(R.id.layout_end);
        final TextView tv_start = (TextView) view.findViewById(R.id.tv_start);
        final TextView tv_end = (TextView) view.findViewById(R.id.tv_end);
        final View indicator_start = view.findViewById(R.id.indicator_start);
        final View indicator_end = view.findViewById(R.id.indicator_end);
        TextView tv_query = (TextView) view.findViewById(R.id.tv_query);
        ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        final WheelYearPicker wheel_year = (WheelYearPicker) view.findViewById(R.id.wheel_year);
        final WheelMonthPicker wheel_month = (WheelMonthPicker) view.findViewById(R.id.wheel_month);
        final WheelDayPicker wheel_day = (WheelDayPicker) view.findViewById(R.id.wheel_day);
        View blank = view.findViewById(R.id.blank);

        // The text fields start from the current range. The wheels are loaded from beginDate
        // because isStart defaults to true.
        tv_start.setText(beginDate);
        tv_end.setText(endDate);

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(beginDate);
            Calendar endCal = Calendar.getInstance();
            // The year wheel ends at the current year. Calendar months count from 0, hence the +1
            // before passing them to the month and day wheels. setYearAndMonth runs before
            // setSelectedDay so that the day wheel's range is set for that month before a day is
            // chosen.
            wheel_year.setYearEnd(endCal.get(Calendar.YEAR));
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            wheel_day.setYearAndMonth(year, month);
            wheel_year.setSelectedYear(year);
            wheel_month.setSelectedMonth(month);
            wheel_day.setSelectedDay(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The day wheel is given the new year and month before the current day is read, so the day
        // used comes from the updated range.
        wheel_year.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object o, int position) {
                Log.i("info", o.toString());
                year = wheel_year.getCurrentYear();
                month = wheel_month.getCurrentMonth();
                wheel_day.setYearAndMonth(year, month);
                day = wheel_day.getCurrentDay();
                // isStart picks which bound and which text field the wheels edit.
                if (isStart) {
                    // Months and days below 10 get a leading zero, so month 3 and day 7 become
                    // "03" and "07". This keeps the yyyy-MM-dd form that the parsers and the
                    // request expect.
                    beginDate = year + "-" + (month >= 10 ? month : ("0" + month)) + "-" + (day >= 10 ? day : ("0" + day));
                    tv_start.setText(beginDate);
                } else {
                    endDate = year + "-" + (month >= 10 ? month : ("0" + month)) + "-" + (day >= 10 ? day : ("0" + day));
                    tv_end.setText(endDate);
                }
            }
        });
        // Same steps as the year listener, applied to a month change.
        wheel_month.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object o, int position) {
                Log.i("info", o.toString());
                year = wheel_year.getCurrentYear();
                month = wheel_month.getCurrentMonth();
                wheel_day.setYearAndMonth(year, month);
                day = wheel_day.getCurrentDay();
                if (isStart) {
                    beginDate = year + "-" + (month >= 10 ? month : ("0" + month)) + "-" + (day >= 10 ? day : ("0" + day));
                    tv_start.setText(beginDate);
                } else {
                    endDate = year + "-" + (month >= 10 ? month : ("0" + month)) + "-" + (day >= 10 ? day : ("0" + day));
                    tv_end.setText(endDate);
                }
            }
        });
        // A day change cannot alter the month's length, so the day wheel is not reset here.
        wheel_day.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object o, int position) {
                Log.i("info", o.toString());
                year = wheel_year.getCurrentYear();
                month = wheel_month.getCurrentMonth();
                day = wheel_day.getCurrentDay();
                if (isStart) {
                    beginDate = year + "-" + (month >= 10 ? month : ("0" + month)) + "-" + (day >= 10 ? day : ("0" + day));
                    tv_start.setText(beginDate);
                } else {
                    endDate = year + "-" + (month >= 10 ? month : ("0" + month)) + "-" + (day >= 10 ? day : ("0" + day));
                    tv_end.setText(endDate);
                }
            }
        });

        // Quick-range buttons. Each one sets both bounds relative to now. tv_day1 makes both
        // bounds today; the others move the start back 5, 10 or 15 days with Calendar.add, which
        // crosses month and year ends as needed. Any other id keeps the current bounds.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_day1:
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                        Date date1 = new Date();
                        String todayStr = sdf1.format(date1);
                        beginDate = todayStr;
                        endDate = todayStr;
                        break;
                    case R.id.tv_day5:
                        SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy-MM-dd");
                        Date date5 = new Date();
                        String todayStr5 = sdf5.format(date5);
                        Calendar calendar5 = Calendar.getInstance();
                        calendar5.add(Calendar.DAY_OF_MONTH, -5);
                        String day5Ago = sdf5.format(calendar5.getTime());
                        beginDate = day5Ago;
                        endDate = todayStr5;
                        break;
                    case R.id.tv_day10:
                        SimpleDateFormat sdf10 = new SimpleDateFormat("yyyy-MM-dd");
                        Date date10 = new Date();
                        String todayStr10 = sdf10.format(date10);
                        Calendar calendar10 = Calendar.getInstance();
                        calendar10.add(Calendar.DAY_OF_MONTH, -10);
                        String day10Ago = sdf10.format(calendar10.getTime());
                        beginDate = day10Ago;
                        endDate = todayStr10;
                        break;
                    case R.id.tv_day15:
                        SimpleDateFormat sdf15 = new SimpleDateFormat("yyyy-MM-dd");
                        Date date15 = new Date();
                        String todayStr15 = sdf15.format(date15);
                        Calendar calendar15 = Calendar.getInstance();
                        calendar15.add(Calendar.DAY_OF_MONTH, -15);
                        String day15Ago = sdf15.format(calendar15.getTime());
                        beginDate = day15Ago;
                        endDate = todayStr15;
                        break;
                    default:
                        break;
                }
                // The bounds are set before initData, so the request uses the new range. The text
                // fields, the header label and the wheels are then updated to match.
                initData();
                tv_start.setText(beginDate);
                tv_end.setText(endDate);
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date beginTime = sdf.parse(beginDate);
                    Date endTime = sdf.parse(endDate);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd");
                    tv_time.setText(sdf2.format(beginTime) + " 至 " + sdf2.format(endTime));
                    // The wheels reload from whichever bound they are editing, using the same
                    // month conversion as when the popup was built.
                    if (isStart) {
                        Calendar endCal = Calendar.getInstance();
                        wheel_year.setYearEnd(endCal.get(Calendar.YEAR));
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(beginTime);
                        year = calendar.get(Calendar.YEAR);
                        month = calendar.get(Calendar.MONTH) + 1;
                        day = calendar.get(Calendar.DAY_OF_MONTH);
                        wheel_day.setYearAndMonth(year, month);
                        wheel_year.setSelectedYear(year);
                        wheel_month.setSelectedMonth(month);
                        wheel_day.setSelectedDay(day);
                    } else {
                        Calendar endCal = Calendar.getInstance();
                        wheel_year.setYearEnd(endCal.get(Calendar.YEAR));
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(endTime);
                        year = calendar.get(Calendar.YEAR);
                        month = calendar.get(Calendar.MONTH) + 1;
                        day = calendar.get(Calendar.DAY_OF_MONTH);
                        wheel_day.setYearAndMonth(year, month);
                        wheel_year.setSelectedYear(year);
                        wheel_month.setSelectedMonth(month);
                        wheel_day.setSelectedDay(day);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A quick range closes the popup at once, without the query button.
                pw_time.dismiss();
            }
        };
        tv_day1.setOnClickListener(listener);
        tv_day5.setOnClickListener(listener);
        tv_day10.setOnClickListener(listener);
        tv_day15.setOnClickListener(listener);

        // Switches the wheels between the start and end bounds. Both labels and indicators are
        // reset to neutral colors, and the tapped one is highlighted. The wheels are then loaded
        // from that bound if it is not empty.
        View.OnClickListener layoutListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_start.setTextColor(Color.parseColor("#333333"));
                tv_end.setTextColor(Color.parseColor("#333333"));
                indicator_start.setBackgroundColor(Color.parseColor("#dddddd"));
                indicator_end.setBackgroundColor(Color.parseColor("#dddddd"));
                switch (v.getId()) {
                    case R.id.layout_start:
                        isStart = true;
                        tv_start.setTextColor(Color.parseColor("#2eb039"));
                        indicator_start.setBackgroundColor(Color.parseColor("#2eb039"));
                        if (!TextUtils.isEmpty(beginDate)) {
                            try {
                                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                                Date date1 = sdf1.parse(beginDate);
                                Calendar endCal = Calendar.getInstance();
                                wheel_year.setYearEnd(endCal.get(Calendar.YEAR));
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date1);
                                year = calendar.get(Calendar.YEAR);
                                month = calendar.get(Calendar.MONTH) + 1;
                                day = calendar.get(Calendar.DAY_OF_MONTH);
                                wheel_day.setYearAndMonth(year, month);
                                wheel_year.setSelectedYear(year);
                                wheel_month.setSelectedMonth(month);
                                wheel_day.setSelectedDay(day);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case R.id.layout_end:
                        isStart = false;
                        tv_end.setTextColor(Color.parseColor("#2eb039"));
                        indicator_end.setBackgroundColor(Color.parseColor("#2eb039"));
                        if (!TextUtils.isEmpty(endDate)) {
                            try {
                                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                                Date date1 = sdf1.parse(endDate);
                                Calendar endCal = Calendar.getInstance();
                                wheel_year.setYearEnd(endCal.get(Calendar.YEAR));
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date1);
                                year = calendar.get(Calendar.YEAR);
                                month = calendar.get(Calendar.MONTH) + 1;
                                day = calendar.get(Calendar.DAY_OF_MONTH);
                                wheel_day.setYearAndMonth(year, month);
                                wheel_year.setSelectedYear(year);
                                wheel_month.setSelectedMonth(month);
                                wheel_day.setSelectedDay(day);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
        layout_start.setOnClickListener(layoutListener);
        layout_end.setOnClickListener(layoutListener);

        // Query reads the dates from the text fields rather than from beginDate and endDate. A
        // bound cleared with the delete icon is caught here, and the query is refused with a
        // toast.
        tv_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String startDate = tv_start.getText().toString();
                String endDate1 = tv_end.getText().toString();
                if (TextUtils.isEmpty(startDate)) {
                    Toast.makeText(CashCouponDetailActivity.this, "请选择开始日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(endDate1)) {
                    Toast.makeText(CashCouponDetailActivity.this, "请选择截止日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                initData();
                // The text field values are copied into the bounds, and the header label is
                // rebuilt from them in the dotted format.
                beginDate = startDate;
                endDate = endDate1;
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date beginTime = sdf.parse(beginDate);
                    Date endTime = sdf.parse(endDate);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd");
                    tv_time.setText(sdf2.format(beginTime) + " 至 " + sdf2.format(endTime));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                pw_time.dismiss();
            }
        });

        // Clears only the text of the bound being edited. beginDate and endDate keep their values
        // until the next wheel change or query.
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStart) {
                    tv_start.setText("");
                } else {
                    tv_end.setText("");
                }
            }
        });

        // Tapping the blank area closes the popup. Bounds already changed by the wheels stay
        // changed, because the wheel listeners write beginDate and endDate directly.
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_time.dismiss();
            }
        });

        // Sized and configured like the type popup, with its own dismiss listener that restores
        // the date tab's down arrow.
        int height = CommonUtils.getScreenHeight(CashCouponDetailActivity.this) - CommonUtils.getStatusBarHeight(CashCouponDetailActivity.this) - CommonUtils.dip2px(CashCouponDetailActivity.this, 89.5f);
        pw_time = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        pw_time.setOutsideTouchable(true);
        pw_time.setFocusable(true);
        pw_time.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_check_time.setImageResource(R.drawable.ic_down3);
            }
        });
        pw_time.showAsDropDown(layout_check, 0, 0);
    }
}
