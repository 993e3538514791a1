/*
 * Shows a member's three rights totals, passed in by the launching screen, above a list of rights
 * entries fetched from the server. onCreate binds the views, writes the totals, attaches an
 * adapter that shares the rights list, and then calls initData. initData sends one GET request.
 * Its success callback appends the parsed entries to that same list and notifies the adapter, so
 * the adapter must be attached before the request starts. The empty-data layout is shown or hidden
 * only after a response whose type is success.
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
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.MyRightAdapter;
import com.welteria.healthLife.model.Right;
import com.welteria.healthLife.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyRightActivity extends Activity {
    private ImageView iv_back;
    private TextView tv_rightsAmount, tv_cashedRights, tv_restRights;
    private ListView listView;
    private LinearLayout layout_empty_data;
    private float rightsAmount, cashedRights, restRights;
    private List<Right> rights = new ArrayList<>();
    private MyRightAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_right);
        Intent intent = getIntent();
        // Each total falls back to 0 when the launching intent lacks its extra, so a bare start
        // still shows three formatted zeros.
        rightsAmount = intent.getFloatExtra("rightsAmount", 0);
        cashedRights = intent.getFloatExtra("cashedRights", 0);
        restRights = intent.getFloatExtra("restRights", 0);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_rightsAmount = (TextView) findViewById(R.id.tv_rightsAmount);
        tv_cashedRights = (TextView) findViewById(R.id.tv_cashedRights);
        tv_restRights = (TextView) findViewById(R.id.tv_restRights);
        listView = (ListView) findViewById(R.id.listView);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);
        tv_rightsAmount.setText(CommonUtils.getTwoDecimal(rightsAmount));
        tv_cashedRights.setText(CommonUtils.getTwoDecimal(cashedRights));
        tv_restRights.setText(CommonUtils.getTwoDecimal(restRights));
        // The adapter holds the same list instance that initData later fills, which is why the
        // callback changes rights in place instead of replacing it.
        adapter = new MyRightAdapter(MyRightActivity.this, rights);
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
        // No query parameters are sent, so the server decides which rights to return.
        RequestParams params = new RequestParams("https://www.app-host.example/app/member/quanyi");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info",result);
                try {
                    JSONObject object = new JSONObject(result);
                    String type = object.getString("type");
                    if ("success".equals(type)) {
                        // The path is t.page.content, and getString yields that value as JSON
                        // text, which Gson then reads as a list of Right. A missing key at any
                        // level throws JSONException, which is caught below and leaves the list
                        // and empty layout as they were.
                        String content = object.getJSONObject("t").getJSONObject("page").getString("content");
                        Gson gson = new Gson();
                        TypeToken<List<Right>> typeToken = new TypeToken<List<Right>>() {
                        };
                        // Entries are appended, not replaced, and initData runs once per activity
                        // instance.
                        rights.addAll((List<Right>) gson.fromJson(content, typeToken.getType()));
                        adapter.notifyDataSetChanged();
                        // An empty array gives size 0 and shows the empty-data layout.
                        if (rights.size() > 0) {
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
