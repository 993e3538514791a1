/*
 * Fetches the member's profile and rank list when the screen opens, then shows the avatar, name
 * and account and fills a list of ranks. The list shown by MemberRightAdapter is the rankInfos
 * field itself, so the network callback appends to it and then notifies the adapter. recharge
 * posts one deposit payment item and shows the server's message only when the reply is not a
 * success.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.MemberRightAdapter;
import com.welteria.healthLife.model.RankInfo;
import com.welteria.healthLife.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 会员展示界面
 */
public class MemberRightActivity extends Activity{

    private ImageView iv_back;
    private ImageView image;
    private TextView tv_name;
    private TextView tv_account;
    private MyListView listView;
    private MemberRightAdapter adapter;
    /**
     * Passed to the adapter by reference in onCreate; the callback adds to this same list, and the
     * adapter must be notified after each change.
     */
    private List<RankInfo> rankInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_right);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        image = (ImageView) findViewById(R.id.image);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_account = (TextView) findViewById(R.id.tv_account);
        listView = (MyListView) findViewById(R.id.listView);
        adapter = new MemberRightAdapter(this, rankInfos);
        listView.setAdapter(adapter);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after the adapter is attached, so the callback's notifyDataSetChanged refreshes a
        // list that is already showing.
        memberRight();
    }

    private void memberRight() {
        RequestParams params = new RequestParams("https://www.shop.example/app/member/member/membersRights");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Only a "success" reply updates the screen; any other type is ignored without
                    // a message.
                    if ("success".equals(object.getString("type"))) {
                        JSONObject jsonObject = object.getJSONObject("t");
                        // Any missing key throws JSONException, which is caught below, so views
                        // already set before that key stay filled and the list stays unchanged.
                        String rankInfo = jsonObject.getString("rankInfo");
                        String image2 = jsonObject.getString("image");
                        x.image().bind(image, image2);
                        tv_name.setText(jsonObject.getString("name"));
                        tv_account.setText(jsonObject.getString("account"));
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds RankInfo objects instead of untyped maps.
                        TypeToken<List<RankInfo>> token = new TypeToken<List<RankInfo>>(){};
                        // Appends rather than replaces, so each successful response adds its ranks
                        // after any rows already in the list.
                        rankInfos.addAll((List<RankInfo>) gson.fromJson(rankInfo, token.getType()));
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors and cancellation do nothing, leaving the header blank and the list
            // empty.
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

    private void recharge() {
        RequestParams params = new RequestParams("https://www.shop.example/app/payment/appPayment");
        // The indexed keys send a single-element paymentItemList: one deposit item with a fixed
        // amount, paid through the named plugin.
        params.addBodyParameter("paymentItemList[0].type", "DEPOSIT_RECHARGE");
        params.addBodyParameter("paymentItemList[0].amount", "0.1");
        params.addBodyParameter("paymentPluginId", "alipayAppPlugin");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Only a failed reply gives feedback, a short toast showing the server's
                    // "content" text; a success reply takes no further action here.
                    if (!"success".equals(object.getString("type"))) {
                        Toast.makeText(MemberRightActivity.this, object.getString("content"), Toast.LENGTH_SHORT).show();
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
