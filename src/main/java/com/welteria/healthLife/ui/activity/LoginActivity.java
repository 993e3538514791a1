/*
 * Runs two flows on one screen and switches between a login form and a password-recovery form by
 * visibility. Login fetches an RSA public key, encrypts the password with it, and posts the phone
 * with the Base64 ciphertext. On success it stores the username, sets MyApplication.isPop and
 * finishes. Recovery checks that the phone is registered, sends an SMS code and starts the
 * countdown, then validates the code and hands the phone and flag to ForgetPwdActivity2. Each
 * request starts the next only from its success callback, so the key comes before login and
 * checkPhone comes before sendSms.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welteria.healthLife.MyApplication;
import com.welteria.healthLife.R;
import com.welteria.healthLife.utils.Base64Utils;
import com.welteria.healthLife.utils.RSAUtils;
import com.welteria.healthLife.utils.SharedPreferenceUtils;
import com.welteria.healthLife.view.CountDownTextView;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private LinearLayout layout_login;
    private EditText et_phone;
    private EditText et_pwd;
    private ImageView iv_eye;
    private TextView tv_login;
    private TextView tv_forget_pwd;
    private LinearLayout layout_forget;
    private EditText et_forget_phone;
    private EditText et_code;
    private CountDownTextView tv_code;
    private TextView tv_next;
    /**
     * Whether the password is shown as plain text; starts false and is flipped on each eye tap
     * together with the transformation and the icon.
     */
    private boolean isShowPwd;
    /**
     * Launch mode from intent extra "flag". 0, the default, opens on the login form. 1 opens
     * straight on the recovery form with the phone prefilled and a change-password title. The
     * value also decides what back does and is forwarded to ForgetPwdActivity2.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        layout_login = (LinearLayout) findViewById(R.id.layout_login);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        iv_eye = (ImageView) findViewById(R.id.iv_eye);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
        layout_forget = (LinearLayout) findViewById(R.id.layout_forget);
        et_forget_phone = (EditText) findViewById(R.id.et_forget_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_code = (CountDownTextView) findViewById(R.id.tv_code);
        tv_next = (TextView) findViewById(R.id.tv_next);
        // 60000 ms gives a 60-second countdown, started only after the SMS send reports success.
        tv_code.setCountDownMillis(60000);
        flag = getIntent().getIntExtra("flag", 0);
        if (flag == 1) {
            et_forget_phone.setText(getIntent().getStringExtra("phone"));
            layout_login.setVisibility(View.GONE);
            layout_forget.setVisibility(View.VISIBLE);
            tv_title.setText("修改密码");
        }

        iv_back.setOnClickListener(this);
        iv_eye.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_forget_pwd.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        tv_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Routed through onBackPressed so the back icon follows the same form-switching
                // rule as the system back key.
                onBackPressed();
                break;
            case R.id.iv_eye:
                if (isShowPwd) {
                    isShowPwd = false;
                    // PasswordTransformationMethod masks the characters;
                    // HideReturnsTransformationMethod shows them as typed.
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_eye.setImageResource(R.drawable.ic_close_pwd);
                } else {
                    isShowPwd = true;
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_eye.setImageResource(R.drawable.ic_open_pwd);
                }
                break;
            case R.id.tv_login:
                // Both fields are trimmed, so input of only spaces counts as empty and is rejected
                // before any request is made.
                String phone = et_phone.getText().toString().trim();
                String pwd = et_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    // Login takes two requests: this key fetch, whose success callback then calls
                    // login.
                    getPublicKey(phone, pwd);
                }
                break;
            case R.id.tv_forget_pwd:
                // Copies the login phone into the recovery form so the user does not have to type
                // it again.
                et_forget_phone.setText(et_phone.getText().toString().trim());
                layout_login.setVisibility(View.GONE);
                layout_forget.setVisibility(View.VISIBLE);
                tv_title.setText("找回密码");
                break;
            case R.id.tv_code:
                String forgetPhone = et_forget_phone.getText().toString().trim();
                // Only the length is checked: after trimming, a 10-character input is rejected and
                // any 11-character input passes, digits or not.
                if (forgetPhone.length() != 11) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else {
                    checkPhone(forgetPhone);
                }
                break;
            case R.id.tv_next:
                String codePhone = et_forget_phone.getText().toString().trim();
                String code = et_code.getText().toString().trim();
                if (codePhone.length() != 11) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(code)) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // Needs the same 11-character phone and a non-empty code before asking the
                    // server.
                    validateSms(codePhone, code);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In flag 0 mode, back from the recovery form returns to the login form instead of
        // closing. In flag 1 mode the recovery form is the whole screen, so back closes it.
        if (flag == 0 && layout_forget.getVisibility() == View.VISIBLE) {
            layout_forget.setVisibility(View.GONE);
            layout_login.setVisibility(View.VISIBLE);
            tv_title.setText("登录");
        } else {
            super.onBackPressed();
        }
    }

    // 获取公钥
    private void getPublicKey(final String phone, final String pwd) {
        RequestParams params = new RequestParams("https://www.app-server.example/app/common/public_key");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A response whose type is not "success" ends the flow without any message.
                    if ("success".equals(jsonObject.getString("type"))) {
                        JSONObject tJson = jsonObject.getJSONObject("t");
                        // The key arrives as Base64 text; both parts are decoded to bytes, and the
                        // modulus is passed first to RSAUtils.getPublicKey.
                        String exponent = tJson.getString("exponent");
                        String modulus = tJson.getString("modulus");
                        try {
                            PublicKey publicKey = RSAUtils.getPublicKey(
                                    Base64Utils.decode(modulus), Base64Utils.decode(exponent));
                            // getBytes uses the platform default charset, which is UTF-8 on
                            // Android.
                            byte[] pwdBytes = RSAUtils.encryptData(pwd.getBytes(), publicKey);
                            login(phone, pwd, Base64Utils.encode(pwdBytes));
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (InvalidKeySpecException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure here and in login shows the same generic toast.
                Toast.makeText(LoginActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 登录
    private void login(final String phone, final String pwd, String pwdEncrypted) {
        RequestParams params = new RequestParams("https://www.app-server.example/app/login/submit");
        params.addBodyParameter("username", phone);
        params.addBodyParameter("password", pwdEncrypted);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server's "content" message is shown whether the login succeeded or
                    // failed.
                    Toast.makeText(LoginActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    if ("success".equals(jsonObject.getString("type"))) {
                        // The phone is stored as "username"; FamilyMsgActivity reads this key to
                        // build its per-user preference keys.
                        SharedPreferenceUtils.put(LoginActivity.this, "username", phone);
                        // optString gives "" for a missing key and the text "null" for a JSON
                        // null. Both count as no value, and then isPop becomes true.
                        String idcard = jsonObject.getJSONObject("t").optString("attributeValue0");
                        MyApplication.isPop = TextUtils.isEmpty(idcard) || "null".equals(idcard);
                        // The screen closes only on success; a failed login keeps it open for
                        // another try.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(LoginActivity.this, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 检测手机号是否已注册
    private void checkPhone(final String phone) {
        RequestParams params = new RequestParams("http://www.app-server.example/app/password/checkPhone");
        params.addBodyParameter("phone", phone);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The registration check gates the SMS: only a success calls sendSms, and
                    // otherwise the server's message is shown. Network errors in this step show
                    // nothing.
                    if ("success".equals(jsonObject.getString("type"))) {
                        sendSms(phone);
                    } else {
                        Toast.makeText(LoginActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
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

    // 发送验证码
    private void sendSms(String phone) {
        RequestParams params = new RequestParams("http://www.app-server.example/app/sms/zgjkysend");
        params.addBodyParameter("phone", phone);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Toast.makeText(LoginActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    if ("success".equals(jsonObject.getString("type"))) {
                        // The countdown starts only after the server confirms the send.
                        tv_code.start();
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

    // 校验验证码
    private void validateSms(final String phone, String code) {
        RequestParams params = new RequestParams("http://www.app-server.example/app/sms/validate");
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("code", code);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        // A valid code opens ForgetPwdActivity2 with the phone and the launch
                        // flag. Finishing here means back from that screen does not return to this
                        // one.
                        Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity2.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("flag", flag);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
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
