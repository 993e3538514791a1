/*
 * Shows an account ledger for a date range. onCreate sets a default range covering the past month,
 * binds an IncomeAdapter to accountDetails, and calls initData, which fetches records and totals
 * over HTTP and refills that shared list. Four fields shape every request: t chooses all, income
 * or expenditure; type narrows income; beginDate and endDate bound the range. The calendar
 * screen's result and the two drop-down filter popups change those fields and call initData again,
 * and requestSerial lets only the newest reply update the screen.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.IncomeAdapter;
import com.welteria.healthLife.adapter.IncomeExpendAdapter;
import com.welteria.healthLife.model.AccountDetail;
import com.welteria.healthLife.model.User;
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

/**
 * 账户明细
 */
public class AccountDetailActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back, iv_calendar, iv_income_expend, iv_my_income;
    private TextView tv_time, tv_expend, tv_income, tv_income_expend, tv_my_income;
    private LinearLayout layout_check, layout_income_expend, layout_my_income, layout_empty_data;
    private ListView listView;
    private PopupWindow pw_income_expend, pw_my_income;
    /**
     * Labels for the income/expenditure popup. A row's position i becomes t: 0 is all, 1 is income
     * and 2 is expenditure.
     */
    private String[] incomeExpends = {"全部明细", "收入明细", "支出明细"};
    private String[] myIncomes = {"全部收入", "充值收入", "劳务费收入"};
    /**
     * Labels bound to the income popup. Position 0 sends type "" and position 1 sends "recharge".
     */
    private String[] myIncomes2 = {"全部收入", "充值收入"};
    /**
     * Backing list shared with IncomeAdapter. initData clears it and the reply appends to it, so
     * it must stay the same instance the adapter was given.
     */
    private List<AccountDetail> accountDetails = new ArrayList<>();
    /**
     * Sent as the t query parameter and also picks the summary labels: "0" shows both totals, "1"
     * only income, "2" only expenditure.
     */
    private String t = "0";
    private String beginDate, endDate;
    private IncomeAdapter adapter;
    /**
     * Income subtype sent as the type query parameter; empty means no subtype filter.
     */
    private String type = "";
    private User user;
    /**
     * Increased by one for each request; a reply is only applied if it belongs to the latest one.
     */
    private int requestSerial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail);
        user = (User) getIntent().getSerializableExtra("user");
        iv_back = (ImageView) findViewById(R.id.iv_back);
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

        // The dates are kept as yyyy-MM-dd for the query and the calendar screen, while the label
        // uses yyyy.MM.dd. The start is one calendar month before today.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date myDate = new Date();
        endDate = sdf.format(myDate);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);// 获取一个月前的时间
        beginDate = sdf.format(c.getTime());
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd");
        tv_time.setText(sdf2.format(c.getTime()) + " 至 " + sdf2.format(myDate));

        // Must be set before initData, which calls notifyDataSetChanged on it at once.
        adapter = new IncomeAdapter(this, accountDetails);
        listView.setAdapter(adapter);

        layout_income_expend.setOnClickListener(tabListener);
        layout_my_income.setOnClickListener(tabListener);
        iv_back.setOnClickListener(this);
        iv_calendar.setOnClickListener(this);

        initData();
    }

    private void initData() {
        // Captures this request's number, which the callbacks compare to requestSerial. For
        // example, if request 3 starts while request 2 is still in flight, reply 2 no longer
        // matches the serial when it arrives and is ignored.
        final int serial = ++requestSerial;
        // Emptying the list before the reply arrives means the screen shows no rows while loading.
        // It also means the reply never appends to rows left from an earlier filter.
        accountDetails.clear();
        adapter.notifyDataSetChanged();

        String url = "https://www.health-service.example/app/member/member/balanceListV2";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("t", t);
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("startDate", beginDate);
        params.addQueryStringParameter("endDate", endDate);
        // Asks for one page of up to 10000 rows, so all records in the range are expected in a
        // single reply.
        params.addQueryStringParameter("pageNumber", "1");
        params.addQueryStringParameter("pageSize", "10000");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (serial != requestSerial) {
                    return;
                }
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Totals and rows are applied only when the reply's type is "success".
                    // Otherwise the list stays empty and the check below shows the empty view.
                    if ("success".equals(object.getString("type"))) {
                        JSONObject object1 = object.getJSONObject("t");

                        // debit feeds the expenditure label and credit the income label. Both are
                        // shown as plain decimal strings.
                        String debit = BigDecimal.valueOf(object1.getDouble("debit")).toPlainString();
                        // For both totals, BigDecimal.valueOf goes through Double.toString, so a
                        // total of 1.0E7 becomes "10000000" rather than "1.0E7", and 12.5 stays
                        // "12.5".
                        String credit = BigDecimal.valueOf(object1.getDouble("credit")).toPlainString();
                        // Label visibility follows t, so a one-direction filter hides the other
                        // total. A t outside "0" to "2" leaves the labels as they were.
                        if ("0".equals(t)) {
                            tv_expend.setVisibility(View.VISIBLE);
                            tv_income.setVisibility(View.VISIBLE);
                            tv_expend.setText("支出 ￥" + debit);
                            tv_income.setText("收入 ￥" + credit);
                        } else if ("1".equals(t)) {
                            tv_expend.setVisibility(View.GONE);
                            tv_income.setVisibility(View.VISIBLE);
                            tv_income.setText("收入 ￥" + credit);
                        } else if ("2".equals(t)) {
                            tv_expend.setVisibility(View.VISIBLE);
                            tv_income.setVisibility(View.GONE);
                            tv_expend.setText("支出 ￥" + debit);
                        }

                        Gson gson = new Gson();
                        TypeToken<List<AccountDetail>> typeToken = new TypeToken<List<AccountDetail>>() {
                        };
                        // Rows come from t.page.content, a JSON array string that Gson parses into
                        // AccountDetail objects and appends to the shared list.
                        accountDetails.addAll(gson.<List<AccountDetail>>fromJson(object1.getJSONObject("page").getString("content"), typeToken.getType()));
                        adapter.notifyDataSetChanged();
                    }
                    // Runs whether or not type was "success" and toggles the empty-state layout on
                    // the row count. A JSONException skips this step and leaves the layout
                    // unchanged.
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
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the latest request may touch the view. Because initData cleared the list, a
                // failed latest request shows the empty layout.
                if (serial == requestSerial) {
                    layout_empty_data.setVisibility(accountDetails.size() > 0 ? View.GONE : View.VISIBLE);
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_calendar:
                // Passes the current range in yyyy-MM-dd form. Request code 100 is matched in
                // onActivityResult.
                Intent intent = new Intent(this, SelectDateYMDActivity.class);
                intent.putExtra("beginDate", beginDate);
                intent.putExtra("endDate", endDate);
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // The returned strings are stored as they are for the query. They must be in
                // yyyy-MM-dd form for the label parsing below to succeed.
                beginDate = data.getStringExtra("beginDate");
                endDate = data.getStringExtra("endDate");
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date1 = sdf.parse(beginDate);
                    Date date2 = sdf.parse(endDate);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd");
                    tv_time.setText(sdf2.format(date1) + " 至 " + sdf2.format(date2));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                initData();
            }
        }
    }

    View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both tab titles are reset to grey first, then the tapped one is highlighted and the
            // other tab's arrow is reset, so only one tab looks active.
            tv_income_expend.setTextColor(Color.parseColor("#aaaaaa"));
            tv_my_income.setTextColor(Color.parseColor("#aaaaaa"));
            switch (view.getId()) {
                case R.id.layout_income_expend:
                    iv_my_income.setImageResource(R.drawable.ic_down2);
                    tv_income_expend.setTextColor(Color.parseColor("#2eb039"));
                    // The popup is built on the first tap. Later taps toggle it, and the dismiss
                    // listener set when it was built restores the down arrow.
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
                case R.id.layout_my_income:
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
     * Builds the income/expenditure popup, wires its rows to set t and reload, and shows it under
     * layout_check. pw_income_expend is assigned before any row can be tapped, so the listeners
     * can dismiss it.
     */
    private void showIncomeExpend() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_check_friend, null);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        View view_blank = view.findViewById(R.id.blank);
        final IncomeExpendAdapter adapter = new IncomeExpendAdapter(this, incomeExpends, 0);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adapter.setPosition(i);
                adapter.notifyDataSetChanged();
                // Choosing a direction clears the income subtype, so a subtype picked in the other
                // popup does not carry into the new query.
                type = "";
                if (i == 0) {
                    t = "0";
                } else if (i == 1) {
                    t = "1";
                } else if (i == 2) {
                    t = "2";
                }
                initData();
                pw_income_expend.dismiss();
            }
        });
        view_blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw_income_expend.dismiss();
            }
        });
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is the screen height minus the status bar and 89.5dp. The blank view inside
        // closes the popup when tapped outside the grid.
        int height = CommonUtils.getScreenHeight(this) - CommonUtils.getStatusBarHeight(this) - CommonUtils.dip2px(this, 89.5f);
        pw_income_expend = new PopupWindow(view, width, height, true);
        pw_income_expend.setOutsideTouchable(true);
        pw_income_expend.setFocusable(true);

        pw_income_expend.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_income_expend.setImageResource(R.drawable.ic_down3);
            }
        });

        // Shown here only when the popup is first created; later showings happen in tabListener.
        pw_income_expend.showAsDropDown(layout_check, 0, 0);
    }

    /**
     * Built the same way as showIncomeExpend, but its rows set the income subtype and fix t to
     * "1".
     */
    private void showMyIncome() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_check_friend, null);
        GridView gridView = (GridView) view.findViewById(R.id.gridView);
        View view_blank = view.findViewById(R.id.blank);
        final IncomeExpendAdapter adapter = new IncomeExpendAdapter(this, myIncomes2, 0);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adapter.setPosition(i);
                adapter.notifyDataSetChanged();
                // Any income subtype forces the income-only view, which hides the expenditure
                // total when the reply arrives.
                t = "1";
                if (i == 0) {
                    type = "";
                } else if (i == 1) {
                    type = "recharge";
                } else if (i == 2) {
                    type = "serviceRebate";
                }
                initData();
                pw_my_income.dismiss();
            }
        });
        view_blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw_my_income.dismiss();
            }
        });
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = CommonUtils.getScreenHeight(this) - CommonUtils.getStatusBarHeight(this) - CommonUtils.dip2px(this, 89.5f);
        pw_my_income = new PopupWindow(view, width, height, true);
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
