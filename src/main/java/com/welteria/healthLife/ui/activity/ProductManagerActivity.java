/*
 * Shows the member's product rebate summary and a per-year list of performance records, with links
 * to signed products, the rule description and a year picker. onCreate binds the views, sets the
 * year to the current calendar year and sends two independent GET requests. One request fills the
 * rebate totals. The other fills the yearly totals and the performance list that the adapter
 * displays. A year chosen in SelectDateYActivity comes back through onActivityResult, which stores
 * it and reruns only the yearly request.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.ProductManagerAdapter;
import com.welteria.healthLife.model.Performance;
import com.welteria.healthLife.view.MyListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 产品管理
 */
public class ProductManagerActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_sign_good;//已签约产品
    private LinearLayout layout_rule_desc;//规则说明

    private ScrollView scrollView;
    private TextView tv_productRebate;//累计本人推荐产品返利
    private TextView tv_dateProductRebate;//可提现金额
    private TextView tv_notRebate;//未提现金额
    private TextView tv_totalAmount;//年度本人推荐总销
    private TextView tv_totalRebate;//年度本人推荐产品总返利
    private TextView tv_time;
    private ImageView iv_calendar;

    private MyListView listView;
    /**
     * Rows for the adapter, passed to it in onCreate; the code clears and refills this list in
     * place and calls notifyDataSetChanged after each change.
     */
    private List<Performance> performances = new ArrayList<>();
    private ProductManagerAdapter adapter;

    /**
     * Year whose statistics are shown: the label prefix and the year query parameter of
     * getProductManager2. It starts at the current calendar year and is replaced by the picker's
     * reply.
     */
    private int year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_manager);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        layout_rule_desc = (LinearLayout) findViewById(R.id.layout_rule_desc);
        tv_sign_good = (TextView) findViewById(R.id.tv_sign_good);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        tv_productRebate = (TextView) findViewById(R.id.tv_productRebate);
        tv_dateProductRebate = (TextView) findViewById(R.id.tv_dateProductRebate);
        tv_notRebate = (TextView) findViewById(R.id.tv_notRebate);
        tv_totalAmount = (TextView) findViewById(R.id.tv_totalAmount);
        tv_totalRebate = (TextView) findViewById(R.id.tv_totalRebate);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_calendar = (ImageView) findViewById(R.id.iv_calendar);

        listView = (MyListView) findViewById(R.id.listView);

        year = Calendar.getInstance().get(Calendar.YEAR);
        tv_time.setText(year + "年业绩统计");

        // The adapter must exist before initData runs, because getProductManager2 calls
        // notifyDataSetChanged on it before sending its request.
        adapter = new ProductManagerAdapter(this, performances);
        listView.setAdapter(adapter);

        iv_back.setOnClickListener(this);
        layout_rule_desc.setOnClickListener(this);
        tv_sign_good.setOnClickListener(this);
        iv_calendar.setOnClickListener(this);

        // The two requests run independently and may answer in either order; each one writes only
        // its own views.
        initData();
        // Puts the scroll view back at its top after the views are bound.
        scrollView.smoothScrollTo(0, 0);
    }

    private void initData() {
        getProductManager();
        getProductManager2();
    }

    /**
     * Fetches the cumulative rebate summary. Only a reply whose type is "success" updates the
     * views, reading productRebate, trueProductRebate and dateProductRebate from its t object. Any
     * other type leaves the views as they were, and a malformed body is only printed.
     */
    private void getProductManager() {
        RequestParams params = new RequestParams("http://www.healthlife.example/app/member/member/productManager");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if ("success".equals(object.getString("type"))) {
                        JSONObject jsonObject = object.getJSONObject("t");
                        // Both values are read as floats so that the not-withdrawn amount can be
                        // computed from them: productRebate 120.5 and trueProductRebate 100 show
                        // "￥20.5".
                        float productRebate = (float) jsonObject.getDouble("productRebate");
                        float trueProductRebate = (float) jsonObject.getDouble("trueProductRebate");
                        // Shown in float string form with no currency sign, so 100 appears as
                        // "100.0".
                        tv_productRebate.setText(productRebate + "");
                        // The withdrawable amount is displayed as the server's string, without
                        // reformatting.
                        tv_dateProductRebate.setText("￥" + jsonObject.getString("dateProductRebate"));
                        tv_notRebate.setText("￥" + (productRebate - trueProductRebate));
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
     * Loads the yearly totals and the performance list for the current year field. The list is
     * emptied and the view refreshed before the request, so rows for the previous year do not stay
     * on screen while the new ones load or if the reply is not a success.
     */
    private void getProductManager2() {
        performances.clear();
        adapter.notifyDataSetChanged();
        RequestParams params = new RequestParams("http://www.healthlife.example/app/member/member/productManager/infoList");
        // With pageNumber 1 and pageSize 10000, the whole year is asked for in one page; no
        // further pages are requested.
        params.addQueryStringParameter("year", year + "");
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
                        // page.content is taken as a raw JSON string and handed to Gson. The
                        // TypeToken supplies the List<Performance> element type, which a plain
                        // class literal cannot carry.
                        String content = jsonObject.getJSONObject("page").getString("content");
                        tv_totalAmount.setText(jsonObject.getString("totalAmount"));
                        tv_totalRebate.setText(jsonObject.getString("totalRebate"));
                        Gson gson = new Gson();
                        TypeToken<List<Performance>> token = new TypeToken<List<Performance>>() {
                        };
                        // Appends to the list that was cleared at the start of this method, so
                        // rows from repeated calls do not pile up.
                        performances.addAll((List<Performance>) gson.fromJson(content, token.getType()));
                        adapter.notifyDataSetChanged();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_sign_good:
                startActivity(new Intent(this, SignedGoodActivity.class));
                break;
            case R.id.layout_rule_desc:
                startActivity(new Intent(this, RuleDescActivity.class));
                break;
            case R.id.iv_calendar:
                // The current year is passed so the picker can start from it; request code 100 is
                // how onActivityResult recognises the reply.
                Intent intent = new Intent(this, SelectDateYActivity.class);
                intent.putExtra("year", year);
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                // A reply without a year extra gives 0 from getIntExtra. Only the label and the
                // yearly list are refreshed, because the rebate summary request takes no year.
                year = data.getIntExtra("year", 0);
                tv_time.setText(year + "年业绩统计");
                getProductManager2();
            }
        }
    }
}
