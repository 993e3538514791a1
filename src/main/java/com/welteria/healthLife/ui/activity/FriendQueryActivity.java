/*
 * Shows a list of friends fetched from the server and returns the chosen one to the caller as a
 * result. onCreate wires the list view to an adapter over the friends field, then initData loads
 * the data and fills that same list in place. Picking a row, or the all option, puts an mId and a
 * name into the result intent with RESULT_OK and finishes. The back button finishes without
 * setting a result.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.FriendQueryAdapter;
import com.welteria.healthLife.model.Friend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FriendQueryActivity extends Activity implements View.OnClickListener {

    private ListView listView;
    private ImageView iv_back;
    private TextView tv_all;
    /**
     * Given to the adapter at construction; it is only appended to and never reassigned, so the
     * loaded rows land in the list object the adapter was built with.
     */
    private List<Friend> friends = new ArrayList<Friend>();
    private FriendQueryAdapter adapter;
    /**
     * Read from the launching intent and passed to the adapter unchanged; this class does not
     * otherwise use it.
     */
    private String mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_query);

        mId = getIntent().getStringExtra("mId");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_all = (TextView) findViewById(R.id.tv_all);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new FriendQueryAdapter(this, friends, mId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("mId", friends.get(position).getmId());
                intent.putExtra("name", friends.get(position).getUsername());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        iv_back.setOnClickListener(this);
        tv_all.setOnClickListener(this);

        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams("http://www.app-server.example/app/member/member/invitationFriend");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("type");
                    if ("success".equals(code)) {
                        JSONObject tJson = jsonObject.getJSONObject("t");
                        String content = tJson.getString("content");
                        Gson gson = new Gson();
                        // t.content is read with getString, which returns a JSON array as its
                        // text, and Gson parses that text; for example a content array of two
                        // objects yields two Friend entries appended after any already present.
                        List<Friend> data = gson.fromJson(content, new TypeToken<List<Friend>>(){}.getType());
                        friends.addAll(data);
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
            case R.id.tv_all:
                Intent intent = new Intent();
                // An empty mId paired with the all-friends label is returned in place of a real
                // friend's id and username.
                intent.putExtra("mId", "");
                intent.putExtra("name", "全部好友");
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }

}
