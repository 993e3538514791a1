/*
 * Lists the user's withdrawal records, fetched once from the server in onCreate. The ListView's
 * adapter shares the transfers list, which initData clears and the GET callback refills from the
 * t.content JSON array before notifying the adapter. The empty-state layout is shown when the list
 * ends up empty or the request fails. The back button is the only click this activity handles.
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
import com.welteria.healthLife.adapter.TransferAdapter;
import com.welteria.healthLife.model.Transfer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TransferDetailActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private LinearLayout layout_empty_data;
    private ListView listView;
    private TransferAdapter adapter;
    /**
     * Shared by reference with the adapter, so changes here appear once notifyDataSetChanged is
     * called.
     */
    private List<Transfer> transfers = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_detail);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        layout_empty_data = (LinearLayout)findViewById(R.id.layout_empty_data);
        listView = (ListView)findViewById(R.id.listView);
        adapter = new TransferAdapter(this,transfers);
        listView.setAdapter(adapter);
        iv_back.setOnClickListener(this);
        initData();
    }

    private void initData() {
        // Cleared before the request so a repeated call does not duplicate rows; the adapter is
        // not notified until the reply or error arrives.
        transfers.clear();
        RequestParams params = new RequestParams("https://www.shop.example/app/member/withdrawal/list");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info",result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    String type = jsonObject.getString("type");
                    // Replies whose type is not success skip parsing and fall through to the
                    // empty-state check.
                    if("success".equals(type)){
                        String jsonStr = jsonObject.getJSONObject("t").getString("content");
                        Gson gson = new Gson();
                        TypeToken<List<Transfer>> typeToken = new TypeToken<List<Transfer>>(){};
                        // The TypeToken keeps the Transfer element type so Gson builds Transfer
                        // objects.
                        transfers.addAll(gson.fromJson(jsonStr,typeToken.getType()));
                        adapter.notifyDataSetChanged();
                    }
                    if(transfers.size()>0){
                        layout_empty_data.setVisibility(View.GONE);
                    }else {
                        layout_empty_data.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // Parse errors only print the stack trace, leaving the empty-state view as it
                    // was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("info", "withdrawal list request failed", ex);
                // On failure the adapter is refreshed against the cleared list, and the
                // empty-state view is shown whatever the list size.
                adapter.notifyDataSetChanged();
                layout_empty_data.setVisibility(View.VISIBLE);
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
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
