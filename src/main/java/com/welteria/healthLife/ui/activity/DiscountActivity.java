/*
 * Shows records for a chosen date range, with income and expense totals, loaded from the server as
 * JSON. onCreate sets the default range from one month back to today, binds the adapter to the
 * discounts list and fetches. Tapping the calendar opens SelectDateYMDActivity with the current
 * range under request code 100, and onActivityResult takes the new range back, updates the label
 * and fetches again. beginDate and endDate are shared by these steps and go into the query in
 * yyyy-MM-dd form.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.DiscountAdapter;
import com.welteria.healthLife.model.Discount;

import java.lang.reflect.Type;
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
 * 赠金
 */

public class DiscountActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back,iv_calendar;
    private LinearLayout layout_empty_data;
    private TextView tv_time, tv_expend, tv_income;
    private ListView listView;
    private DiscountAdapter adapter;
    /**
     * Owned by the activity and given to DiscountAdapter, which reads it directly; it is changed
     * in place, so every change must be followed by notifyDataSetChanged.
     */
    private List<Discount> discounts = new ArrayList<>();
    /**
     * Query-format start date (yyyy-MM-dd); the on-screen label uses a dotted format built
     * separately.
     */
    private String beginDate;
    private String endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_expend = (TextView) findViewById(R.id.tv_expend);
        tv_income = (TextView) findViewById(R.id.tv_income);
        iv_calendar = (ImageView) findViewById(R.id.iv_calendar);
        listView = (ListView) findViewById(R.id.listView);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);

        //初始化日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date endDateD = new Date();
        endDate = sdf.format(endDateD);
        Calendar beginDateCa = Calendar.getInstance();
        // Calendar clamps the day when the previous month is shorter, so day 31 becomes the last
        // day of that shorter month rather than rolling over.
        beginDateCa.add(Calendar.MONTH, -1);
        Date beginDateD = beginDateCa.getTime();
        beginDate = sdf.format(beginDateD);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd");
        // The label is built from the same instants as the query strings, so label and request
        // always describe the same range.
        tv_time.setText(sdf1.format(beginDateCa.getTime()) + " 至 " + sdf1.format(endDateD));
        adapter = new DiscountAdapter(DiscountActivity.this, discounts);
        listView.setAdapter(adapter);

        iv_back.setOnClickListener(this);
        iv_calendar.setOnClickListener(this);

        initData();
    }

    /**
     * Replaces the whole list with one request: page 1 with a page size of 10000 asks for the full
     * range at once, so there is no paging state to track.
     */
    private void initData() {
        discounts.clear();
        // Clearing and notifying first removes rows from the previous range while the new request
        // is in flight.
        adapter.notifyDataSetChanged();
        String url = "https://www.service.example/app/member/XcapitalList";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("startDate",beginDate);
        params.addQueryStringParameter("endDate",endDate);
        params.addQueryStringParameter("pageNumber","1");
        params.addQueryStringParameter("pageSize","10000");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Only a "success" type updates the totals and the list; any other type leaves
                    // the totals as they were and the list empty, so the empty view appears.
                    if ("success".equals(object.getString("type"))) {
                        JSONObject t = object.getJSONObject("t");
                        // BigDecimal.valueOf uses the double's shortest string form, and
                        // toPlainString avoids exponent notation, so 1.0E7 shows as 10000000 and
                        // 12.5 stays 12.5.
                        String inputPoint = BigDecimal.valueOf(t.getDouble("inputPoint")).toPlainString();
                        String outputPoint = BigDecimal.valueOf(t.getDouble("outputPoint")).toPlainString();
                        tv_expend.setText("支出 ￥" + outputPoint);
                        tv_income.setText("收入 ￥" + inputPoint );

                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic List<Discount> type
                        // at runtime, so Gson builds Discount elements rather than maps.
                        Type pageType=new TypeToken<List<Discount>>(){}.getType();
                        JSONObject tPage = t.getJSONObject("page");
                        // content is taken as a raw JSON array string and handed to Gson, since
                        // org.json and Gson are not combined directly.
                        String tList=tPage.getString("content");
                        discounts.addAll((List<Discount>) gson.fromJson(tList, pageType));

                        adapter.notifyDataSetChanged();
                    }
                    // Runs for success and non-success types alike, so the empty view matches
                    // whatever the list now holds.
                    if(discounts.size() > 0){
                        layout_empty_data.setVisibility(View.GONE);
                    }else{
                        layout_empty_data.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // initData cleared the list before sending, so after a failed request this
                // normally shows the empty view.
                layout_empty_data.setVisibility(discounts.size() > 0 ? View.GONE : View.VISIBLE);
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
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_calendar:
                // The current range is passed so the picker can start from it; the chosen range
                // comes back in onActivityResult under the same code 100.
                Intent intent = new Intent(this, SelectDateYMDActivity.class);
                intent.putExtra("beginDate",beginDate);
                intent.putExtra("endDate", endDate);
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the picker is cancelled, the range, label and list stay as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                beginDate=data.getStringExtra("beginDate");
                endDate=data.getStringExtra("endDate");
                // A parse failure only skips the label update; the new strings are still sent in
                // the query by initData below.
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date beginDateD = sdf.parse(beginDate);
                    Date endDateD = sdf.parse(endDate);
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd");
                    tv_time.setText(sdf1.format(beginDateD) + " 至 " + sdf1.format(endDateD));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                initData();
            }
        }
    }
}
