/*
 * Read-only list of family members. onCreate binds FamilyMemberAdapter2 to familyAccounts and
 * calls getFamilyList once. That call appends the accounts parsed from t.page.content and
 * refreshes the adapter. The empty-data layout is shown when the list is still empty after a
 * response that parses, even when its type is not "success".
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
import com.welteria.healthLife.adapter.FamilyMemberAdapter2;
import com.welteria.healthLife.model.FamilyAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 家庭账户（家庭成员查看）
 */
public class MyFamilyAccountActivity2 extends Activity {
    private ImageView iv_back;
    private ListView listView;
    private LinearLayout layout_empty_data;
    private FamilyMemberAdapter2 adapter;
    /**
     * Shared with the adapter and only appended to, so it must not be replaced with a new list.
     */
    private List<FamilyAccount> familyAccounts = new ArrayList<FamilyAccount>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_family_account2);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        listView = (ListView) findViewById(R.id.listView);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);
        adapter = new FamilyMemberAdapter2(this, familyAccounts);
        listView.setAdapter(adapter);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getFamilyList();
    }

    private void getFamilyList() {
        RequestParams params = new RequestParams("http://www.health-app.example/app/member/family/list");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        // Walks t.page.content; a missing level throws JSONException, which is
                        // caught and skips the visibility toggle below.
                        String content = jsonObject.getJSONObject("t").getJSONObject("page").getString("content");
                        Gson gson = new Gson();
                        List<FamilyAccount> list = gson.fromJson(content, new TypeToken<List<FamilyAccount>>() {}.getType());
                        familyAccounts.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    // Checked outside the success branch, so a non-success reply also reveals the
                    // empty layout when nothing has been loaded.
                    if (familyAccounts.size() > 0) {
                        layout_empty_data.setVisibility(View.GONE);
                    } else {
                        layout_empty_data.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure leaves the list and the empty layout unchanged.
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
