/*
 * Shows the user's messages. onCreate wires a list view backed by msgs, and initData fetches the
 * message list once from the server, parses field t with Gson into Msg objects, appends them to
 * msgs and refreshes the adapter. Tapping a row opens TextActivity with that message's content,
 * and an empty-data layout appears when no messages were loaded.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.MessageAdapter;
import com.welteria.healthLife.model.Msg;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的消息
 */
public class MyMessageActivity extends Activity {


    private ImageView iv_back;
    private ListView listView;
    private MessageAdapter adapter;
    private LinearLayout layout_empty_data;
    /**
     * Passed to MessageAdapter and filled in place by initData with addAll before
     * notifyDataSetChanged; the click handler reads rows from this list by position.
     */
    private List<Msg> msgs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);
        listView = (ListView) findViewById(R.id.listView);

        adapter = new MessageAdapter(this, msgs);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyMessageActivity.this, TextActivity.class);
                intent.putExtra("text", msgs.get(position).getContent());
                startActivity(intent);
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Loaded once per creation, so the list stays empty until the response arrives.
        initData();


    }

    private void initData() {
        RequestParams params = new RequestParams("http://www.health-app.example/app/member/message/list");

        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if("success".equals(jsonObject.getString("type"))){
                        String tt = jsonObject.getString("t");
                        // org.json returns the text null for a JSON null value, so this check
                        // skips parsing when the server sends no list.
                        if(!"null".equals(tt)){
                            Gson gson = new Gson();
                            TypeToken<List<Msg>> token = new TypeToken<List<Msg>>() {
                            };
                            // Appends rather than replaces, so a second call to initData would add
                            // the same messages twice.
                            msgs.addAll((List<Msg>) gson.fromJson(tt, token.getType()));
                            adapter.notifyDataSetChanged();
                        }

                    }
                    // The empty view is updated only after a reply whose JSON parses, whatever its
                    // type; a network error leaves it as the layout set it.
                    if(msgs.size()>0) {
                        layout_empty_data.setVisibility(View.GONE);
                    }else {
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
}
