/*
 * Lets a member see the family accounts and invite a relative by mobile number and relation.
 * onCreate starts two independent GET requests: getFamilyList fills familyAccounts for
 * FamilyMemberAdapter and shows or hides layout_family_member, and getRelations fills relations.
 * showRelations turns the loaded relations into a choice dialog, and the pick is stored in
 * relationId. The invite button checks relationId and the typed mobile and then posts both through
 * saveFamily. The dialog reads relations at tap time, so before getRelations succeeds it lists no
 * items.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.FamilyMemberAdapter;
import com.welteria.healthLife.model.FamilyAccount;
import com.welteria.healthLife.model.Relation;
import com.welteria.healthLife.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的家庭账户（签约会员）：家庭成员列表，邀请家人
 */
public class MyFamilyAccountActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_record, tv_relation, tv_invite;
    private EditText et_mobile;
    private MyListView lv_family;
    public LinearLayout layout_family_member;

    private FamilyMemberAdapter adapter;
    /**
     * Shared with the adapter; only appended to, and filled once, from the getFamilyList call in
     * onCreate.
     */
    private List<FamilyAccount> familyAccounts = new ArrayList<FamilyAccount>();
    private List<Relation> relations = new ArrayList<Relation>();
    /**
     * Stays null until a relation is picked in the dialog; the invite check relies on that empty
     * state.
     */
    private String relationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_family_account);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_record = (TextView) findViewById(R.id.tv_record);
        layout_family_member = (LinearLayout) findViewById(R.id.layout_family_member);
        lv_family = (MyListView) findViewById(R.id.lv_family);
        tv_relation = (TextView) findViewById(R.id.tv_relation);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        tv_invite = (TextView) findViewById(R.id.tv_invite);

        adapter = new FamilyMemberAdapter(this, familyAccounts);
        lv_family.setAdapter(adapter);

        iv_back.setOnClickListener(this);
        tv_record.setOnClickListener(this);
        tv_relation.setOnClickListener(this);
        tv_invite.setOnClickListener(this);

        // The two requests run independently; neither callback depends on the other.
        getFamilyList();
        getRelations();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_record:
                startActivity(new Intent(this, InvitationRecordActivity.class));
                break;
            case R.id.tv_relation:
                showRelations();
                break;
            case R.id.tv_invite:
                // The text is not trimmed before the emptiness check.
                String mobile = et_mobile.getText().toString();
                // The relation is checked first, so when both fields are missing only the relation
                // prompt appears.
                if (TextUtils.isEmpty(relationId)) {
                    Toast.makeText(this, "请选择与家人的关系", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(this, "请输入家人的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    saveFamily(mobile);
                }
                break;
        }
    }

    /**
     * 选择关系
     */
    private void showRelations() {
        // names is built in the same order as relations, so the dialog's "which" index maps back
        // to the same Relation.
        String[] names = new String[relations.size()];
        for (int i = 0; i < relations.size(); i++) {
            names[i] = relations.get(i).getNameParenet();
        }
        new AlertDialog.Builder(this)
                .setTitle("选择关系")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the id that saveFamily posts and shows the chosen name on the
                        // button.
                        relationId = relations.get(which).getId();
                        tv_relation.setText(relations.get(which).getNameParenet());
                    }
                })
                .show();
    }

    /**
     * 家庭成员列表
     */
    private void getFamilyList() {
        RequestParams params = new RequestParams("http://www.health-app.example/app/member/family/list");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        // Expects a JSON array at t.page.content; if any level is missing,
                        // getJSONObject throws, the exception is caught, and the visibility update
                        // below is skipped.
                        String content = jsonObject.getJSONObject("t").getJSONObject("page").getString("content");
                        Gson gson = new Gson();
                        List<FamilyAccount> list = gson.fromJson(content, new TypeToken<List<FamilyAccount>>() {}.getType());
                        familyAccounts.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    // Runs for a non-success type as well, hiding the member section whenever
                    // nothing has been loaded.
                    if (familyAccounts.size() > 0) {
                        layout_family_member.setVisibility(View.VISIBLE);
                    } else {
                        layout_family_member.setVisibility(View.GONE);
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

    /**
     * 关系列表
     */
    private void getRelations() {
        RequestParams params = new RequestParams("http://www.health-app.example/app/member/family/familyAttribute");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        // "t" is parsed directly as the array of relations; a non-success type
                        // leaves relations empty, so the dialog then has no entries.
                        String t = jsonObject.getString("t");
                        Gson gson = new Gson();
                        List<Relation> list = gson.fromJson(t, new TypeToken<List<Relation>>() {}.getType());
                        relations.addAll(list);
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

    /**
     * 邀请家人
     */
    private void saveFamily(String mobile) {
        RequestParams params = new RequestParams("http://www.health-app.example/app/member/family/save");
        // Posts the mobile exactly as typed together with the relationId chosen in the dialog.
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("relationId", relationId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server's message is shown for both outcomes, before the type is checked.
                    Toast.makeText(MyFamilyAccountActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    if ("success".equals(jsonObject.getString("type"))) {
                        // Only the mobile field is cleared on success; relationId and its label
                        // keep the last choice for another invite.
                        et_mobile.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request gives no feedback and leaves the form as it was.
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
