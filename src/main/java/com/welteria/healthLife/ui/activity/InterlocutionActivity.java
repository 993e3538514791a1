/*
 * Lists the questions and answers for one product passed in the intent, and opens a screen for
 * asking a new question. onCreate reads the product, binds InterlocutionAdapter to the
 * interlocutions field and calls initData once, which requests the first page and appends the
 * parsed items. The product object supplies the query's productId and is also the extra passed on
 * to AskQuestionActivity, so it must be present in the launching intent.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.InterlocutionAdapter;
import com.welteria.healthLife.model.Interlocution;
import com.welteria.healthLife.model.Product;
import com.welteria.healthLife.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class InterlocutionActivity extends Activity implements View.OnClickListener{

    private ImageView iv_back;
    private LinearLayout layout_empty_data;
    private MyListView listView;
    private TextView tv_ask;
    /**
     * Required: initData calls getId on it inside onCreate, so launching without the product extra
     * fails before the screen shows.
     */
    private Product product;

    private List<Interlocution> interlocutions = new ArrayList<Interlocution>();
    /**
     * Sent as the page number and stays at 1. Together with a page size of 10000, the request asks
     * for the whole list in one page.
     */
    private int pageNumber = 1;
    private InterlocutionAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interlocution);

        product = (Product) getIntent().getSerializableExtra("product");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);
        listView = (MyListView) findViewById(R.id.listView);
        tv_ask = (TextView) findViewById(R.id.tv_ask);
        adapter = new InterlocutionAdapter(this, interlocutions, true);
        listView.setAdapter(adapter);

        iv_back.setOnClickListener(this);
        tv_ask.setOnClickListener(this);

        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_ask:
                Intent intent = new Intent(this, AskQuestionActivity.class);
                intent.putExtra("product", product);
                // The asking screen is started without expecting a result, and this list is loaded
                // only from onCreate, so it is not refreshed when the user comes back.
                startActivity(intent);
                break;
        }
    }

    private void initData() {
        RequestParams params = new RequestParams("http://www.app-server.example/app/consultation/list");
        params.addQueryStringParameter("productId", product.getId());
        params.addQueryStringParameter("pageNumber", pageNumber + "");
        params.addQueryStringParameter("pageSize", "10000");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("type");
                    if ("success".equals(code)) {
                        // Here t holds the array itself rather than an object with a content
                        // field; it is read as text and parsed by Gson into Interlocution objects.
                        String content = jsonObject.getString("t");
                        Gson gson = new Gson();
                        List<Interlocution> list = gson.fromJson(content, new TypeToken<List<Interlocution>>(){}.getType());
                        interlocutions.addAll(list);
                        adapter.notifyDataSetChanged();
                        // The empty-data panel is shown only when the list is still empty after
                        // appending; a non-success type leaves the panel as the layout defines it.
                        if (interlocutions.size() > 0) {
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
