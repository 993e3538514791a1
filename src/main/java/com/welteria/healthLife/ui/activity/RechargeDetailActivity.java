/*
 * Shows the user's recharge records. onCreate wires the list and the back button, then makes one
 * GET request. The list in the response's t.page.content is parsed into AccountDetail objects and
 * appended to the list that RechargeAdapter shares, and the empty-state layout is then shown or
 * hidden.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.RechargeAdapter;
import com.welteria.healthLife.model.AccountDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 充值记录
 */
public class RechargeDetailActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private LinearLayout layout_empty_data;
    private ListView listView;
    private RechargeAdapter adapter;
    /**
     * The adapter holds this same list instance, so the list must be changed in place rather than
     * replaced for notifyDataSetChanged to show new rows.
     */
    private List<AccountDetail> accountDetails = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_detail);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new RechargeAdapter(this, accountDetails);
        listView.setAdapter(adapter);
        iv_back.setOnClickListener(this);
        initData();
    }

    private void initData() {
        // The request has no query parameters, so the screen shows only what one call returns.
        RequestParams params = new RequestParams("http://www.health-app.example/app/member/member/recharge");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String type = jsonObject.getString("type");
                    if ("success".equals(type)) {
                        // The content is read as raw JSON text and parsed again by Gson. The
                        // anonymous TypeToken subclass keeps the generic element type, so the
                        // result is a List of AccountDetail.
                        String content = jsonObject.getJSONObject("t").getJSONObject("page").getString("content");
                        Gson gson = new Gson();
                        TypeToken<List<AccountDetail>> typeToken = new TypeToken<List<AccountDetail>>() {};
                        List<AccountDetail> list = gson.fromJson(content, typeToken.getType());
                        // Rows are appended. initData runs only from onCreate, so the list starts
                        // empty and holds one response.
                        accountDetails.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    // This check also runs when the type is not "success". The list is then still
                    // empty, so the placeholder is shown.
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
        }
    }
}
