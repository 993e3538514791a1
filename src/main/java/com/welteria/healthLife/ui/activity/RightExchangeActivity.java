/*
 * Lets the user trade part of the balance passed in by the caller for one of the exchange projects
 * loaded from the server. onCreate shows the balance, attaches the grid adapter to the shared
 * exchangeProjects list and starts initData, which fills that list asynchronously. A tap on a grid
 * cell stores its index in checkPos and in the adapter. Submit checks that projects exist and a
 * quantity was typed, then exchange posts the selected project's id with the quantity. The screen
 * closes only when the server reports success.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.RightExchangeAdapter;
import com.welteria.healthLife.model.ExchangeProject;
import com.welteria.healthLife.view.MyGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 权益兑换
 */
public class RightExchangeActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_balanceRights;
    private EditText et_quantity;
    private TextView tv_submit;

    private MyGridView gridView;
    private RightExchangeAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so initData fills it in place and only has
     * to call notifyDataSetChanged.
     */
    private List<ExchangeProject> exchangeProjects = new ArrayList<ExchangeProject>();
    /**
     * Index into exchangeProjects of the chosen project. It starts at 0, so if the user never taps
     * the grid, the first loaded project is the one submitted.
     */
    private int checkPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_right_exchange);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_balanceRights = (TextView) findViewById(R.id.tv_balanceRights);
        et_quantity = (EditText) findViewById(R.id.et_quantity);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        // The balance string comes from the caller's "balanceRights" extra and is shown as given.
        tv_balanceRights.setText(getIntent().getStringExtra("balanceRights"));

        gridView = (MyGridView) findViewById(R.id.gridView);
        adapter = new RightExchangeAdapter(this, exchangeProjects);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is kept twice: the field feeds exchange(), and the adapter uses
                // its copy to draw the highlight. notifyDataSetChanged redraws every cell, which
                // clears the old highlight.
                checkPos = position;
                adapter.setCheckPos(position);
                adapter.notifyDataSetChanged();
            }
        });

        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        // The GET runs asynchronously, so the grid stays empty until onSuccess adds items.
        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams("https://www.shop.example/app/member/exchangeProject");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Replies share one envelope: "type" marks success, "t" holds the payload
                    // (here a JSON array string) and "content" holds a message. Any other type,
                    // and any network error, leaves the grid empty without a message.
                    if ("success".equals(jsonObject.getString("type"))) {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds ExchangeProject objects and not plain maps.
                        Type listType = new TypeToken<List<ExchangeProject>>() {
                        }.getType();
                        // addAll appends to what is already there. initData is called only from
                        // onCreate, so the list is filled once.
                        exchangeProjects.addAll((List<ExchangeProject>) gson.fromJson(jsonObject.getString("t"), listType));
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

    /**
     * Posts the selected project's id and the trimmed quantity text unparsed, leaving validation
     * to the server. onClick only calls this when the list is non-empty, so get(checkPos) has an
     * element to read.
     */
    private void exchange(String quantity) {
        RequestParams params = new RequestParams("https://www.shop.example/app/member/buyBack");
        params.addBodyParameter("exchangeProjectId", exchangeProjects.get(checkPos).getId());
        params.addBodyParameter("quantity", quantity);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        Toast.makeText(RightExchangeActivity.this, "兑换成功", Toast.LENGTH_SHORT).show();
                        // On success the activity closes without setting a result.
                        finish();
                    } else {
                        // On a refusal the server's "content" message is shown and the screen
                        // stays open, so the user can retry.
                        Toast.makeText(RightExchangeActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(RightExchangeActivity.this, "兑换失败", Toast.LENGTH_SHORT).show();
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
            case R.id.tv_submit:
                String quantity = et_quantity.getText().toString().trim();
                // The empty-list check comes first, so exchange() is never reached with nothing to
                // index. After that, a blank quantity is rejected.
                if (exchangeProjects.size() == 0) {
                    Toast.makeText(this, "暂无兑换项目", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(quantity)) {
                    Toast.makeText(this, "请输入兑换数量", Toast.LENGTH_SHORT).show();
                } else {
                    exchange(quantity);
                }
                break;
        }
    }

}
