/*
 * Runs the settings screen: it shows the app version and offers password change, an update check
 * and logout. Whether logout is offered depends on whether a username is saved in shared
 * preferences. That check runs in onStart, so it is refreshed each time the screen becomes
 * visible. Logout calls the server first. Only on success does it clear the saved username,
 * password and idcard, then close.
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
import android.widget.TextView;
import android.widget.Toast;

import com.welteria.healthLife.R;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.utils.SharedPreferenceUtils;
import com.welteria.healthLife.utils.UpdateManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SettingActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private LinearLayout layout_modify_pwd;
    private LinearLayout layout_check_update;
    private TextView tv_version;
    private TextView tv_logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        layout_modify_pwd = (LinearLayout) findViewById(R.id.layout_modify_pwd);
        layout_check_update = (LinearLayout) findViewById(R.id.layout_check_update);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_logout = (TextView) findViewById(R.id.tv_logout);

        // The version text is CommonUtils.getVersion with a "v" prefix.
        tv_version.setText("v" + CommonUtils.getVersion(this));

        iv_back.setOnClickListener(this);
        layout_modify_pwd.setOnClickListener(this);
        layout_check_update.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked in onStart, not onCreate, so that after a login started from this screen the
        // logout button appears on return. An empty saved username means nobody is logged in.
        if (TextUtils.isEmpty((String) SharedPreferenceUtils.get(this, "username", ""))) {
            tv_logout.setVisibility(View.GONE);
        } else {
            tv_logout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_modify_pwd:
                // Both branches open LoginActivity. With a saved username it also passes that
                // value as "phone" and flag 1; without one it opens the screen with no extras.
                String username = (String) SharedPreferenceUtils.get(this, "username", "");
                if (TextUtils.isEmpty(username)) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("phone", username);
                    intent.putExtra("flag", 1);
                    startActivity(intent);
                }
                break;
            case R.id.layout_check_update:
                // Each tap builds a new UpdateManager and starts a version check.
                new UpdateManager(this, true).checkVersion();
                break;
            case R.id.tv_logout:
                logout();
                break;
        }
    }

    // 退出登录
    private void logout() {
        RequestParams params = new RequestParams("http://www.app-server.example/app/logout");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        // Clearing to empty strings is what the isEmpty checks here read as logged
                        // out, so onStart hides logout on the next visit.
                        SharedPreferenceUtils.put(SettingActivity.this, "username", "");
                        SharedPreferenceUtils.put(SettingActivity.this, "password", "");
                        SharedPreferenceUtils.put(SettingActivity.this, "idcard", "");
                        Toast.makeText(SettingActivity.this, "已退出登录", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // On a refusal the server's message is shown and the saved login is kept.
                        // Network errors are ignored.
                        Toast.makeText(SettingActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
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
