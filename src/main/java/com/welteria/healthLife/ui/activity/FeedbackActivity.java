/*
 * Shows one page of feedback records. Page 1 is requested when the screen opens, and the parsed
 * Feedback list is appended to the list that backs the adapter. The empty-state layout is updated
 * after a successful response, and on a network error it is shown only if the list is still empty.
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
import com.welteria.healthLife.adapter.FeedbackAdapter;
import com.welteria.healthLife.model.Feedback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 回馈记录
 */
public class FeedbackActivity extends Activity {

    /**
     * Backing list shared with the adapter. It is changed in place, followed by
     * notifyDataSetChanged.
     */
    private List<Feedback> feedbacks = new ArrayList<>();
    private FeedbackAdapter adapter;

    private ImageView iv_back;
    private ListView listView;
    private LinearLayout layout_empty_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);

        listView = (ListView) findViewById(R.id.listView);
        adapter = new FeedbackAdapter(this, feedbacks);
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
        RequestParams params = new RequestParams("https://www.service.example/app/member/Xcapital");
        // Only the first page is requested; this class never fetches later pages.
        params.addQueryStringParameter("pageNumber", "1");
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);

                    if ("success".equals(object.getString("type"))) {
                        JSONObject object2 = object.getJSONObject("t");

                        // The records arrive as JSON array text in t.page.content. The unchecked
                        // cast below relies on the TypeToken producing List<Feedback>.
                        String content = object2.getJSONObject("page").getString("content");
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Feedback>>() {}.getType();
                        feedbacks.addAll((List<Feedback>) gson.fromJson(content, type));
                        adapter.notifyDataSetChanged();

                        // This check happens only inside the success branch. A non-success type
                        // leaves the empty view as laid out.
                        if (feedbacks.size() > 0) {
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
                Log.e("info", "feedback request failed", ex);
                // A network failure shows the empty state only when there are no rows; a list that
                // is already filled stays visible.
                if (feedbacks.size() == 0) {
                    layout_empty_data.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {}
        });
    }

}
