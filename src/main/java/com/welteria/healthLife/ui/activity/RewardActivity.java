/*
 * Lists equity reward entries fetched as StockInfo objects from the first page of a paged
 * endpoint. The back button finishes the screen, and tv_increment opens IncrementActivity. One GET
 * in onCreate parses t.page.content into the list shared with RewardAdapter, then shows or hides
 * the empty-state layout.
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
import com.welteria.healthLife.adapter.RewardAdapter;
import com.welteria.healthLife.model.StockInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 股权奖励
 */
public class RewardActivity extends Activity {

    /**
     * This is the same list instance given to RewardAdapter, so results are appended in place.
     */
    private List<StockInfo> stockInfos = new ArrayList<>();
    private RewardAdapter adapter;

    private ImageView iv_back;
    private TextView tv_increment;
    private ListView listView;
    private LinearLayout layout_empty_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_increment = (TextView) findViewById(R.id.tv_increment);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);

        listView = (ListView) findViewById(R.id.listView);
        adapter = new RewardAdapter(this, stockInfos);
        listView.setAdapter(adapter);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_increment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RewardActivity.this, IncrementActivity.class));
            }
        });
        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams("https://www.service.example/app/XstockInfo");
        // Only page 1 is requested, and this screen never loads more pages.
        params.addQueryStringParameter("pageNumber", "1");
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);

                    if ("success".equals(object.getString("type"))) {
                        JSONObject object2 = object.getJSONObject("t");

                        String content = object2.getJSONObject("page").getString("content");
                        Gson gson = new Gson();
                        // The TypeToken gives Gson the generic List element type, so the parsed
                        // entries are StockInfo objects.
                        Type type = new TypeToken<List<StockInfo>>() {}.getType();
                        stockInfos.addAll((List<StockInfo>) gson.fromJson(content, type));
                        adapter.notifyDataSetChanged();

                        // This check is inside the success branch, so a non-success response
                        // leaves the placeholder as the layout defines it.
                        if (stockInfos.size() > 0) {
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
            public void onFinished() {}

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure is logged and the placeholder is shown; the list keeps
                // whatever it already holds.
                Log.e("info", "load reward list failed", ex);
                layout_empty_data.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(CancelledException cex) {}
        });
    }

}
