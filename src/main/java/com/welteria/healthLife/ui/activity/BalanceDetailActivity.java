/*
 * Shows the member's balance and a paged list of account entries from the balance list endpoint,
 * filtered by a date range and by the t and type query values. onCreate sets a one-year range
 * ending today and loads page 1. Pull-down, the calendar screen and both filter popups reset to
 * page 1, clear accountDetails and call initData again, while pull-up asks for the next page and
 * appends it. initData's callback writes the income and expense totals, appends the page to the
 * accountDetails list behind IncomeAdapter, and toggles the footer and the empty view.
 * requestSerial lets only the newest request's reply count, and a failed page rolls pageNumber
 * back by one.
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
 * Handles clicks on the back and calendar icons; the two filter tabs use the separate tabListener
 * instead.
 */
public class BalanceDetailActivity extends Activity implements View.OnClickListener{

    private ImageView iv_back,iv_calendar,iv_income_expend,iv_my_income,iv_no_data_img;
    private TextView tv_enableBalance,tv_time,tv_expend,tv_income,tv_no_data_tip;
    private TextView tv_income_expend,tv_my_income;
    private ListView listView;
    private LinearLayout layout_check,layout_income_expend,layout_my_income,layout_empty_data;
    private PopupWindow pw_income_expend,pw_my_income;
    /**
     * Balance passed in by the caller under "enableBalance"; it is only displayed and is never
     * sent with a request.
     */
    private float enableBalance;
    /**
     * Labels of the first filter popup; showIncomeExpend maps the picked index to t and type.
     */
    private String[] incomeExpends={"收支明细","收入明细","支出明细","提现明细"};
    /**
     * Labels of the second filter popup; t is always "1" after a pick here.
     */
    private String[] myIncomes={"全部收入","充值收入"};
    /**
     * List behind IncomeAdapter: each successful page is appended to it, and every filter or date
     * change clears it before reloading.
     */
    private List<AccountDetail> accountDetails = new ArrayList<>();
    private IncomeAdapter adapter;
    private PullToRefreshView ptrv;
    /**
     * "All loaded" footer, added at most once when a page comes back empty and removed when a
     * non-empty page arrives.
     */
    private View footerView;
    /**
     * Query range in yyyy-MM-dd form, set in onCreate and replaced by the date picker result.
     */
    private String beginDate,endDate;
    /**
     * Sent as the t query value and also picks which totals are shown: "0" shows both, "1" only
     * income, "2" only expense.
     */
    private String t = "0";
    /**
     * Extra filter sent as type; empty by default, set by the popups to values such as
     * "balanceWithdrawals" or "recharge".
     */
    private String type = "";
    /**
     * 1-based page index, sent with a page size of 20; it moves back by one when a later page
     * fails.
     */
    private int pageNumber = 1;
    /**
     * Increased by one for each request; a reply is only applied if it belongs to the latest one.
     */
    private int requestSerial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_detail);
        // A missing extra gives 0, which is then shown through CommonUtils' two-decimal
        // formatting.
        enableBalance = getIntent().getFloatExtra("enableBalance",0);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_enableBalance = (TextView) findViewById(R.id.tv_enableBalance);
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

        // Inflated once and reused, so initData adds and removes the same instance.
        footerView = View.inflate(this,R.layout.foot_load_all,null);

        tv_enableBalance.setText(CommonUtils.getTwoDecimal(enableBalance));

        // The default range runs from the same day one year back to today; the server gets
        // yyyy-MM-dd, while the label uses yyyy.MM.dd joined by " 至 ".
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c1 = Calendar.getInstance();
        endDate = sdf1.format(c1.getTime());
        Calendar c2 = Calendar.getInstance();
        c2.add(Calendar.YEAR, -1);
        beginDate = sdf1.format(c2.getTime());
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd");
        tv_time.setText(sdf2.format(c2.getTime()) + " 至 "+ sdf2.format(c1.getTime()));

        // Built over accountDetails; every change to that list below is followed by
        // notifyDataSetChanged.
        adapter = new IncomeAdapter(this,accountDetails);
        listView.setAdapter(adapter);
        layout_income_expend.setOnClickListener(tabListener);
        layout_my_income.setOnClickListener(tabListener);
        ptrv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Pull-down starts over with page 1 and an empty list, so the reply replaces the
                // entries instead of being appended to them.
                pageNumber = 1;
                accountDetails.clear();
                adapter.notifyDataSetChanged();
                initData();
            }
        });
        ptrv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Pull-up asks for the next page; if that request fails, onError or the JSON catch
                // moves pageNumber back so the same page is requested next time.
                pageNumber ++;
                initData();
            }
        });
        iv_back.setOnClickListener(this);
        iv_calendar.setOnClickListener(this);


        initData();

    }
    private void initData(){
        // Each call takes a new serial, so if a filter changes while an older request is still
        // out, the older reply changes nothing, not even the refresh state.
        final int serial = ++requestSerial;
        // Filter values are read at call time, so callers set t, type, the dates and pageNumber
        // before calling.
        RequestParams params = new RequestParams("https://www.health-app.example/app/member/member/balanceListV2");
        params.addQueryStringParameter("t",t);
        params.addQueryStringParameter("type",type);
        params.addQueryStringParameter("startDate",beginDate);
        params.addQueryStringParameter("endDate",endDate);
        params.addQueryStringParameter("pageNumber",pageNumber + "");
        params.addQueryStringParameter("pageSize","20");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if(serial != requestSerial){
                    return;
                }
                Log.i("info",s);
                try {
                    JSONObject jsonObject1 = new JSONObject(s);
                    // This local holds the reply status and hides the field of the same name; only
                    // "success" updates the totals and entries.
                    String type = jsonObject1.getString("type");
                    if("success".equals(type)){
                        JSONObject jsonObject = jsonObject1.getJSONObject("t");
                        // debit feeds the expense label and credit feeds the income label; for
                        // example, t "2" hides income and shows only the expense total.
                        float debit = (float) jsonObject.getDouble("debit");
                        float credit = (float) jsonObject.getDouble("credit");

                        // t is only ever set to "0", "1" or "2", so exactly one of these branches
                        // runs.
                        if("0".equals(t)){
                            tv_expend.setVisibility(View.VISIBLE);
                            tv_income.setVisibility(View.VISIBLE);
                            tv_expend.setText("支出 ￥" + CommonUtils.getTwoDecimal(debit));
                            tv_income.setText("收入 ￥" + CommonUtils.getTwoDecimal(credit));
                        }else if("1".equals(t)){
                            tv_expend.setVisibility(View.GONE);
                            tv_income.setVisibility(View.VISIBLE);
                            tv_income.setText("收入 ￥" + CommonUtils.getTwoDecimal(credit));
                        }else if("2".equals(t)){
                            tv_expend.setVisibility(View.VISIBLE);
                            tv_income.setVisibility(View.GONE);
                            tv_expend.setText("支出 ￥" + CommonUtils.getTwoDecimal(debit));
                        }

                        Gson gson = new Gson();
                        TypeToken<List<AccountDetail>> typeToken = new TypeToken<List<AccountDetail>>(){};
                        // Entries sit at t.page.content as a JSON array string; a missing key
                        // throws JSONException and ends in the catch below.
                        List<AccountDetail> details = gson.fromJson(jsonObject.getJSONObject("page").getString("content"),typeToken.getType());

                        // an empty page means everything is loaded, so show the "all loaded" footer
                        if(details == null || details.size() == 0){
                            // Checking the count first keeps a second empty page from adding the
                            // same footer twice.
                            if(listView.getFooterViewsCount() == 0){
                                listView.addFooterView(footerView);
                            }
                        }else {
                            if(listView.getFooterViewsCount() > 0){
                                listView.removeFooterView(footerView);
                            }
                        }
                        // Gson returns null for a JSON null, so only a real list is appended.
                        if(details != null){
                            accountDetails.addAll(details);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // This also runs for a non-success status, so a cleared list then shows the
                    // empty view.
                    if(accountDetails.size() > 0){
                        layout_empty_data.setVisibility(View.GONE);
                        // Only a fresh first page scrolls back to the top; appended pages keep the
                        // scroll position.
                        if(pageNumber == 1){
                            listView.setSelection(0);
                        }
                    }else {
                        layout_empty_data.setVisibility(View.VISIBLE);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed page is dropped and its number given back, without going below
                    // 1.
                    if(pageNumber > 1){
                        pageNumber--;
                    }
                }
                // Both refresh indicators are stopped either way, since the reply may answer a
                // pull-down or a pull-up.
                ptrv.onHeaderRefreshComplete();
                ptrv.onFooterRefreshComplete();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if(serial != requestSerial){
                    return;
                }
                // A stale failure returns above, so it cannot roll back the page number of a newer
                // request.
                if(pageNumber > 1){
                    pageNumber--;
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
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            // The picker receives the current range and answers under request code 100, which
            // onActivityResult handles.
            case R.id.iv_calendar:
                Intent intent = new Intent(this,SelectDateYMDActivity.class);
                intent.putExtra("beginDate",beginDate);
                intent.putExtra("endDate",endDate);
                startActivityForResult(intent,100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == 100){
            // The picker must return both dates as yyyy-MM-dd; if parsing fails, the label keeps
            // the old range but the new strings are still sent.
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
            // Same reset as pull-down, so the new range starts from page 1 on an empty list.
            pageNumber= 1;
            accountDetails.clear();
            adapter.notifyDataSetChanged();
            initData();
        }
    }

    /**
     * Greys both tab labels, then highlights the tapped one. Each popup is built on the first tap
     * and toggled on later taps. Picking an item in the second tab's popup sets t to "1", and
     * picking one in the first tab's popup clears type first. Neither tap reloads data until a
     * grid item is picked.
     */
    View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tv_income_expend.setTextColor(Color.parseColor("#aaaaaa"));
            tv_my_income.setTextColor(Color.parseColor("#aaaaaa"));

            switch (v.getId()){
                case R.id.layout_income_expend:
                    // Puts the other tab's arrow back to the down icon.
                    iv_my_income.setImageResource(R.drawable.ic_down2);
                    tv_income_expend.setTextColor(Color.parseColor("#2eb039"));
                    if(pw_income_expend == null){
                        showIncomeExpend();
                        iv_income_expend.setImageResource(R.drawable.ic_up3);
                    }else {
                        if(pw_income_expend.isShowing()){
                            // Dismissing runs the popup's dismiss listener, which turns the arrow
                            // back down.
                            pw_income_expend.dismiss();
                        }else {
                            // Shown again under layout_check, at the same place as when it was
                            // first built.
                            pw_income_expend.showAsDropDown(layout_check,0,0);
                            iv_income_expend.setImageResource(R.drawable.ic_up3);
                        }
                    }
                    break;
                case R.id.layout_my_income:
                    iv_income_expend.setImageResource(R.drawable.ic_down2);
                    tv_my_income.setTextColor(Color.parseColor("#2eb039"));
                    if(pw_my_income == null){
                        showMyIncome();
                        iv_my_income.setImageResource(R.drawable.ic_up3);
                    }else {
                        if(pw_my_income.isShowing()){
                            pw_my_income.dismiss();
                        }else {
                            pw_my_income.showAsDropDown(layout_check,0,0);
                            iv_my_income.setImageResource(R.drawable.ic_up3);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds the first filter popup from pop_check_friend, a grid of the incomeExpends labels plus
     * a blank view, and drops it under layout_check. Picking a label sets t and type, resets
     * paging and reloads.
     */
    private void showIncomeExpend(){
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_check_friend, null);
        GridView gridView = (GridView) contentView.findViewById(R.id.gridView);
        View blank = contentView.findViewById(R.id.blank);
        final IncomeExpendAdapter incomeExpendAdapter = new IncomeExpendAdapter(this,incomeExpends,0);
        gridView.setAdapter(incomeExpendAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped index to the grid adapter and redraws it, then shows the
                // picked label on the tab.
                incomeExpendAdapter.setPosition(position);
                incomeExpendAdapter.notifyDataSetChanged();
                tv_income_expend.setText(incomeExpends[position]);
                // type is cleared first so an earlier withdrawals or income filter does not
                // linger; position 3 ends with t "2" and type "balanceWithdrawals", and position 1
                // ends with t "1" and type "".
                type = "";
                if(position == 0){
                    t = "0";
                }else if(position ==1){
                    t = "1";
                }else if(position ==2){
                    t = "2";
                }else if(position ==3){
                    t = "2";
                    type = "balanceWithdrawals";
                }
                // Same reset as pull-down; the popup closes after the request is sent.
                pageNumber= 1;
                accountDetails.clear();
                adapter.notifyDataSetChanged();
                initData();
                pw_income_expend.dismiss();

            }
        });
        // A tap on the blank view only closes the popup and leaves the filter as it was.
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_income_expend.dismiss();
            }
        });
        // Height is the screen height minus the status bar and 199 dp; a 1920 px screen with a 72
        // px status bar, where 199 dp converts to 597 px, gives a popup 1251 px tall.
        int height = CommonUtils.getScreenHeight(this) - CommonUtils.getStatusBarHeight(this) - CommonUtils.dip2px(this,199);
        pw_income_expend = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        // With outside touch and focus on, a touch outside the popup also closes it.
        pw_income_expend.setOutsideTouchable(true);
        pw_income_expend.setFocusable(true);
        // This listener runs on every dismiss path, so the arrow always returns to the down icon.
        pw_income_expend.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_income_expend.setImageResource(R.drawable.ic_down3);
            }
        });
        pw_income_expend.showAsDropDown(layout_check, 0, 0);

    }


    /**
     * Same popup layout and height rule, filled with the myIncomes labels; every pick sets t to
     * "1" and sets type from the index before reloading.
     */
    private void showMyIncome(){
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_check_friend, null);
        GridView gridView = (GridView) contentView.findViewById(R.id.gridView);
        View blank = contentView.findViewById(R.id.blank);
        final IncomeExpendAdapter incomeExpendAdapter = new IncomeExpendAdapter(this,myIncomes,0);
        gridView.setAdapter(incomeExpendAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                incomeExpendAdapter.setPosition(position);
                incomeExpendAdapter.notifyDataSetChanged();
                tv_my_income.setText(myIncomes[position]);
                // Income only, so the reply handler hides the expense label.
                t = "1";
                // Position 0 clears type and overwrites the label just set with a fixed tab title;
                // position 1 sends type "recharge".
                if(position == 0){
                    type = "";
                    tv_my_income.setText("我的收入");
                }else if(position ==1){
                    type = "recharge";
                }else if(position ==2){
                    type = "cash";
                }
                pageNumber= 1;
                accountDetails.clear();
                adapter.notifyDataSetChanged();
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
        int height = CommonUtils.getScreenHeight(this) - CommonUtils.getStatusBarHeight(this) - CommonUtils.dip2px(this,199);
        pw_my_income = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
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
