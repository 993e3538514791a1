/*
 * Shows one year's summary of a member's share earnings: a bonus total, a signer count and a list
 * of StockInfo rows. The year starts as the current calendar year. Tapping the calendar icon opens
 * a year picker under request code 100, and its result updates the label and reruns initData. Each
 * initData call captures the year it asked for, and its callbacks drop any response whose year no
 * longer matches, so switching years quickly cannot show an older year's rows. The empty-data
 * image and tip depend on MyApplication.isSign, checked once in onCreate.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.MyApplication;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.MyShareAdapter;
import com.welteria.healthLife.model.StockInfo;
import com.welteria.healthLife.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyShareActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back, iv_calendar,iv_no_data_img;
    private TextView tv_totalSigningBonus, tv_signerSize, tv_time,tv_no_data_tip;
    private LinearLayout layout_jjze, layout_jthys,layout_empty_data;
    private ListView listView;
    private List<StockInfo> stockInfos = new ArrayList<>();
    private MyShareAdapter adapter;
    private int year;
    /**
     * Stays 0 until a success response arrives, and is the value handed to the bonus-total screen.
     */
    private float totalSigningBonus;
    /**
     * Stays null until a success response arrives, and is forwarded as-is to the signer screen.
     */
    private String signerSize;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_share);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_totalSigningBonus = (TextView) findViewById(R.id.tv_totalSigningBonus);
        tv_signerSize = (TextView) findViewById(R.id.tv_signerSize);
        layout_jjze = (LinearLayout) findViewById(R.id.layout_jjze);
        layout_jthys = (LinearLayout) findViewById(R.id.layout_jthys);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_calendar = (ImageView) findViewById(R.id.iv_calendar);
        listView = (ListView) findViewById(R.id.listView);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);
        iv_no_data_img = (ImageView) findViewById(R.id.iv_no_data_img);
        tv_no_data_tip = (TextView) findViewById(R.id.tv_no_data_tip);
        // This check runs only at creation, so a later change of isSign does not alter the
        // empty-state image or tip on this screen.
        if(MyApplication.isSign){
            iv_no_data_img.setImageResource(R.drawable.ic_empty_data);
            tv_no_data_tip.setText("暂无数据");
        }else{
            iv_no_data_img.setImageResource(R.drawable.ic_my_share_empty);
            tv_no_data_tip.setText("您还不是签约会员哦~");
        }
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        tv_time.setText(year + "年");
        adapter = new MyShareAdapter(MyShareActivity.this, stockInfos);
        listView.setAdapter(adapter);
        iv_back.setOnClickListener(this);
        layout_jjze.setOnClickListener(this);
        layout_jthys.setOnClickListener(this);
        iv_calendar.setOnClickListener(this);
        initData();
    }

    private void initData() {
        stockInfos.clear();
        // The list is emptied before the request so the previous year's rows disappear while the
        // new year loads.
        adapter.notifyDataSetChanged();
        // Each call captures its own year so the callbacks can tell whether year has changed
        // since. For example, a 2019 request followed by picking 2020 leaves requestYear at 2019
        // and year at 2020, so the late 2019 reply is dropped.
        final int requestYear = year;
        RequestParams params = new RequestParams("https://www.app-host.example/app/member/expandInfoNew");
        params.addQueryStringParameter("year", "" + year);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                if (requestYear != year) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    String type = object.getString("type");
                    if ("success".equals(type)) {
                        JSONObject jsonObject = object.getJSONObject("t");
                        // The server's frozenSigningBonus is narrowed from double to float and
                        // becomes the total that is shown and passed on.
                        totalSigningBonus = (float) jsonObject.getDouble("frozenSigningBonus");
                        signerSize = jsonObject.getString("signerSize");
                        tv_totalSigningBonus.setText(CommonUtils.getTwoDecimal(totalSigningBonus));
                        tv_signerSize.setText(signerSize);
                        String stockServiceChargeJson = jsonObject.getString("stockServiceChargeDtos");
                        Gson gson = new Gson();
                        TypeToken<List<StockInfo>> typeToken = new TypeToken<List<StockInfo>>() {
                        };
                        // Two requests for the same year both pass the year check, so clearing
                        // again keeps the second reply from appending its rows after the first
                        // one's.
                        stockInfos.clear();
                        stockInfos.addAll((List<StockInfo>) gson.fromJson(stockServiceChargeJson, typeToken.getType()));
                        adapter.notifyDataSetChanged();
                        // The empty layout is hidden only when a successful response has rows.
                        if (stockInfos.size() > 0) {
                            layout_empty_data.setVisibility(View.GONE);
                        } else {
                            layout_empty_data.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A reply whose type is not success, or whose JSON is malformed, empties
                        // the list and shows the empty layout. The header figures keep their
                        // earlier values.
                        showNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showNoData();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures of a superseded request are skipped so they cannot blank the current
                // year's list.
                if (requestYear == year) {
                    showNoData();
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
     * The non-success, parse-failure and error paths all end here.
     */
    private void showNoData() {
        stockInfos.clear();
        adapter.notifyDataSetChanged();
        layout_empty_data.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: //返回
                finish();
                break;
            case R.id.layout_jjze: //奖金总额
                Intent intent1 = new Intent(this,ShareBounsActivity.class);
                // Sends the total from the latest accepted reply, or 0 if none has arrived yet.
                intent1.putExtra("totalSigningBonus",totalSigningBonus);
                startActivity(intent1);
                break;
            case R.id.layout_jthys:
                Intent intent2 = new Intent(this,SignFamilyActivity.class);
                intent2.putExtra("signerSize",signerSize);
                startActivity(intent2);
                break;
            case R.id.iv_calendar: //日历点击
                Intent intent = new Intent(this, SelectDateYActivity.class);
                // The picker receives the current year, and its reply returns through
                // onActivityResult under request code 100.
                intent.putExtra("year", year);
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // 2018 is the fallback when the reply has no year extra. The label and the data are
            // then refreshed for that year.
            year = data.getIntExtra("year", 2018);
            tv_time.setText(year + "年");
            initData();
        }
    }
}
