/*
 * Lists the product performance details of one calendar month. The caller passes a Date as the
 * "date" extra, and onCreate reduces it to a year and a 1-based month for the title. initData
 * sends the year and month as query parameters and asks for a single page of up to 10000 rows. On
 * success the rows from t.page.content are appended to the adapter's list and the empty layout is
 * toggled; on a request error the empty layout is shown.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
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
import com.welteria.healthLife.adapter.PerformanceQueryAdapter;
import com.welteria.healthLife.model.PerformanceDetail;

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
 * 业绩查询：某月的产品业绩明细
 */
public class PerformanceQueryActivity extends Activity {

    private ImageView iv_back;
    private TextView tv_time;
    private ListView listView;
    private LinearLayout layout_empty_data;
    private List<PerformanceDetail> performanceDetails = new ArrayList<>();
    private PerformanceQueryAdapter adapter;

    /**
     * Set in onCreate before initData reads them for the query.
     */
    private int year;
    private int month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_query);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_time = (TextView) findViewById(R.id.tv_time);
        listView = (ListView) findViewById(R.id.listView);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);

        // The extra must be present, because Calendar.setTime fails on a null date before anything
        // is loaded.
        Date date = (Date) getIntent().getSerializableExtra("date");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so a date in March gives 2 and month becomes 3, showing
        // "3月业绩明细" after the year.
        month = calendar.get(Calendar.MONTH) + 1;
        tv_time.setText(year + "年" + month + "月业绩明细");

        adapter = new PerformanceQueryAdapter(this, performanceDetails);
        listView.setAdapter(adapter);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams("http://www.healthlife.example/app/member/member/productManager/monthInfo");
        params.addQueryStringParameter("year", year + "");
        params.addQueryStringParameter("month", month + "");
        // Page 1 with a size of 10000 fetches the month in one request; rows beyond the first
        // 10000 are never requested.
        params.addQueryStringParameter("pageNumber", "1");
        params.addQueryStringParameter("pageSize", "10000");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if ("success".equals(object.getString("type"))) {
                        JSONObject jsonObject = object.getJSONObject("t");
                        String content = jsonObject.getJSONObject("page").getString("content");
                        Gson gson = new Gson();
                        TypeToken<List<PerformanceDetail>> token = new TypeToken<List<PerformanceDetail>>() {
                        };
                        performanceDetails.addAll((List<PerformanceDetail>) gson.fromJson(content, token.getType()));
                        adapter.notifyDataSetChanged();

                        // Unlike the other list screens, this toggle sits inside the success
                        // branch, so a non-success reply leaves the empty layout as it was.
                        if (performanceDetails.size() > 0) {
                            layout_empty_data.setVisibility(View.GONE);
                        } else {
                            layout_empty_data.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Logs the failure and shows the empty state so the screen is not left blank.
                Log.e("info", "monthInfo request failed", ex);
                layout_empty_data.setVisibility(View.VISIBLE);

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
