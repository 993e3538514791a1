/*
 * Builds an invitation screen: a header with a bonus figure, a friend count and an invitation
 * entry, above a list of invited friends. onCreate binds views, records the current year and
 * month, attaches the adapter to the shared friendDetails list and starts two independent GET
 * requests through initData. One request fills the header and stores the invitation code and link.
 * The other clears and refills the list. Tapping the invitation entry forwards the stored code and
 * link, so both are null until the first request has succeeded.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.ServiceChargeAdapter;
import com.welteria.healthLife.model.FriendDetail;
import com.welteria.healthLife.utils.CompleteInfoUtil;
import com.welteria.healthLife.utils.SharedPreferenceUtils;
import com.welteria.healthLife.view.MyListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyServiceChargeActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private ScrollView scrollView;
    private TextView tv_allRebate, tv_friendSize, tv_invitation, tv_no_data;
    private MyListView listView;
    private LinearLayout layout_content;
    private List<FriendDetail> friendDetails = new ArrayList<>();
    private ServiceChargeAdapter adapter;
    /**
     * Set from the header request's response and forwarded to the invitation screen; both stay
     * null until that response arrives.
     */
    private String code, codeUrl;
    private int year, month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_service_charge);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        tv_allRebate = (TextView) findViewById(R.id.tv_allRebate);
        tv_friendSize = (TextView) findViewById(R.id.tv_friendSize);
        tv_invitation = (TextView) findViewById(R.id.tv_invitation);
        listView = (MyListView) findViewById(R.id.listView);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so March reads 2 here and is stored as 3, giving a 1 to 12
        // range.
        month = calendar.get(Calendar.MONTH) + 1;
        adapter = new ServiceChargeAdapter(MyServiceChargeActivity.this, friendDetails);
        listView.setAdapter(adapter);
        iv_back.setOnClickListener(this);
        tv_invitation.setOnClickListener(this);
        tv_friendSize.setOnClickListener(this);
        initData();
        // Runs after both requests are queued but before their data arrives, so the scroll view
        // starts at its top.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * The two requests are not ordered. Either response may arrive first, and each writes only its
     * own views and fields.
     */
    private void initData() {
        getServiceCharge();
        getServiceCharge2();
    }

    private void getServiceCharge() {
        RequestParams params = new RequestParams("https://www.app-host.example/app/member/member/invitation");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    String type = object.getString("type");
                    if ("success".equals(type)) {
                        JSONObject jsonObject = object.getJSONObject("t");
                        // getString throws if a key is absent, so a response missing any of these
                        // four keys leaves the header and the stored code as they were before.
                        code = jsonObject.getString("code");
                        codeUrl = jsonObject.getString("codeUrl");
                        // The bonus and the friend count are shown as the server sent them, with
                        // no number formatting.
                        tv_allRebate.setText(jsonObject.getString("signingBonus"));
                        tv_friendSize.setText(jsonObject.getString("friendSize"));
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

    private void getServiceCharge2() {
        // Clearing and notifying first means a reload from onActivityResult replaces the rows
        // instead of appending a second copy after the old ones.
        friendDetails.clear();
        adapter.notifyDataSetChanged();
        RequestParams params = new RequestParams("https://www.app-host.example/app/member/member/invitationList");
        params.addQueryStringParameter("pageNumber", "1");
        // Page 1 with a size of 10000 asks for the whole list in one page, so this screen has no
        // paging logic.
        params.addQueryStringParameter("pageSize", "10000");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    String type = object.getString("type");
                    if ("success".equals(type)) {
                        // This uses the same t.page.content path and Gson parse as the rights
                        // list, appending to the list that was cleared before the request.
                        String content = object.getJSONObject("t").getJSONObject("page").getString("content");
                        Gson gson = new Gson();
                        TypeToken<List<FriendDetail>> typeToken = new TypeToken<List<FriendDetail>>() {
                        };
                        friendDetails.addAll((List<FriendDetail>) gson.fromJson(content, typeToken.getType()));
                        adapter.notifyDataSetChanged();
                        // The list and the no-data text are swapped so that exactly one of them is
                        // visible after a success response.
                        if (friendDetails.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            tv_no_data.setVisibility(View.GONE);
                        } else {
                            listView.setVisibility(View.GONE);
                            tv_no_data.setVisibility(View.VISIBLE);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_friendSize:
                Intent friendIntent = new Intent(this, AllFriendActivity.class);
                // The friend screen receives an empty mId and a fixed title string.
                friendIntent.putExtra("mId", "");
                friendIntent.putExtra("name", "全部好友");
                startActivity(friendIntent);
                break;
            case R.id.tv_invitation:
                // A missing key returns the "" default. Only a non-empty idcard opens the
                // invitation screen; otherwise control passes to CompleteInfoUtil.goCompleteInfo.
                String idcard = (String) SharedPreferenceUtils.get(MyServiceChargeActivity.this, "idcard", "");
                if (TextUtils.isEmpty(idcard)) {
                    CompleteInfoUtil.goCompleteInfo(MyServiceChargeActivity.this);
                } else {
                    Intent intent = new Intent(this, MyInvitationActivity.class);
                    intent.putExtra("code", code);
                    intent.putExtra("codeUrl", codeUrl);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request code 100 is handled. Year and month default to 0 when
        // the reply lacks them, and the friend list is then cleared and refetched.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            year = data.getIntExtra("year", 0);
            month = data.getIntExtra("month", 0);
            getServiceCharge2();
        }
    }
}
