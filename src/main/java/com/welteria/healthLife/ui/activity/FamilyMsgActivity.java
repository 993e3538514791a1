/*
 * Lists family-binding invitations, fetched once from a requestList endpoint when the screen
 * opens. The adapter is built over familyMsgs, so the callback appends the parsed items to that
 * same list and notifies the adapter. On success it also saves the response's "date" and "fsize"
 * values in shared preferences under keys suffixed with the current username. After both success
 * and error, an empty-state layout is shown or hidden by list size.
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
import com.welteria.healthLife.adapter.FamilyMsgAdapter;
import com.welteria.healthLife.model.FamilyMsg;
import com.welteria.healthLife.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 家人绑定邀请通知
 */
public class FamilyMsgActivity extends Activity {
    private ImageView iv_back;
    private ListView listView;
    /**
     * Empty-state view, visible only while no messages are held.
     */
    public LinearLayout layout_no_data;
    private FamilyMsgAdapter adapter;
    /**
     * This instance is the adapter's backing data, so it must be changed in place; assigning a new
     * list would leave the adapter showing the old one.
     */
    private List<FamilyMsg> familyMsgs = new ArrayList<FamilyMsg>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_msg);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        listView = (ListView) findViewById(R.id.listView);
        layout_no_data = (LinearLayout) findViewById(R.id.layout_no_data);
        adapter = new FamilyMsgAdapter(this, familyMsgs);
        listView.setAdapter(adapter);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getData();
    }

    private void getData() {
        RequestParams params = new RequestParams("http://www.health-app.example/app/member/family/requestList");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        JSONObject tJson = jsonObject.getJSONObject("t");
                        // The username comes from preferences with "" as the default. For example,
                        // user "u1" gives the key "dateu1", while with no stored username the keys
                        // are plain "date" and "fsize".
                        String username = (String) SharedPreferenceUtils.get(FamilyMsgActivity.this, "username", "");
                        SharedPreferenceUtils.put(FamilyMsgActivity.this, "date" + username, tJson.getString("date"));
                        SharedPreferenceUtils.put(FamilyMsgActivity.this, "fsize" + username, tJson.getString("fsize"));
                        String content = tJson.getJSONObject("page").getString("content");
                        Gson gson = new Gson();
                        // The TypeToken keeps the generic element type, so Gson returns a
                        // List<FamilyMsg> parsed from the JSON text in t.page.content.
                        List<FamilyMsg> list = gson.fromJson(content, new TypeToken<List<FamilyMsg>>() {}.getType());
                        // Items are appended. getData runs once per onCreate, so the list starts
                        // empty; a second call would add duplicates.
                        familyMsgs.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    // This check runs whether or not the type was "success", so a server error
                    // with nothing loaded still shows the empty state.
                    if (familyMsgs.size() > 0) {
                        layout_no_data.setVisibility(View.GONE);
                    } else {
                        layout_no_data.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("info", "requestList failed", ex);
                // The same rule applies on a network error: the empty state appears only when
                // nothing has been loaded.
                layout_no_data.setVisibility(familyMsgs.size() > 0 ? View.GONE : View.VISIBLE);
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
