/*
 * Collects an SMS verification code for a transfer and hands it back to the calling activity as
 * the "code" extra with RESULT_OK. onCreate shows the masked stored username and routes the back,
 * send and confirm taps to onClick. Tapping tv_code calls sendSms, which posts a request, and only
 * a "success" reply starts the countdown on tv_code. Confirm returns whatever was typed, because
 * the code is not checked on this screen.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteria.healthLife.R;
import com.welteria.healthLife.utils.SharedPreferenceUtils;
import com.welteria.healthLife.view.CountDownTextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 转账短信验证，验证码以code返回
 */
public class TransferVerifyActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_phone, tv_confirm;
    private EditText et_code;
    private CountDownTextView tv_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_verify);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_code = (CountDownTextView) findViewById(R.id.tv_code);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        // The length is in milliseconds, so 60000 is 60 seconds; the countdown only begins when
        // sendSms gets a success reply.
        tv_code.setCountDownMillis(60000);
        tv_code.setCountDownColor(R.color.verify_code2, R.color.verify_code2);

        // The stored username is read with an empty-string default and is treated as a phone
        // number below.
        String phone = (String) SharedPreferenceUtils.get(this, "username", "");
        // Keeps the first three characters and everything from index 7 on, and puts four asterisks
        // in place of indexes 3 to 6; for example "12345678901" becomes "123****8901".
        String phoneString = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
        tv_phone.setText("验证码将发送至 " + phoneString);

        iv_back.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_code:
                sendSms();
                break;
            case R.id.tv_confirm:
                String code = et_code.getText().toString();
                // Only empty input is rejected; any non-empty text is passed back unchanged for
                // the caller to use.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("code", code);
                    // The caller reads RESULT_OK and the "code" extra in its onActivityResult.
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * 发送短信
     */
    private void sendSms() {
        // The request is sent with no parameters added.
        RequestParams params = new RequestParams("http://www.health-app.example/app/member/withdrawal/zgjkygenerateCode");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server's "content" message is shown whatever the outcome, before "type"
                    // is checked.
                    Toast.makeText(TransferVerifyActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    // Only a "success" type starts the countdown, so a refused request leaves
                    // tv_code as it was.
                    if ("success".equals(jsonObject.getString("type"))) {
                        tv_code.start();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure shows a generic retry toast and never starts the countdown.
                Toast.makeText(TransferVerifyActivity.this, "验证码发送失败，请稍后重试", Toast.LENGTH_SHORT).show();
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
