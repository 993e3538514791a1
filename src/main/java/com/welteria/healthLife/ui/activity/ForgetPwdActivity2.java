/*
 * Checks a new password entered twice, then resets it on the server for the phone number passed in
 * the launching intent. A click on the complete button runs the local checks in onClick.
 * getPublicKey then fetches an RSA modulus and exponent, encrypts the password with them and hands
 * the Base64 result to resetPwd, which posts it. The flag extra, read once in onCreate, picks both
 * the title text and the screen that resetPwd opens after a successful reset. Two boolean fields
 * track whether each password box currently shows plain text, and the eye icons toggle them.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.welteria.healthLife.R;
import com.welteria.healthLife.utils.Base64Utils;
import com.welteria.healthLife.utils.RSAUtils;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ForgetPwdActivity2 extends Activity implements View.OnClickListener{

    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_eye_again;
    private EditText et_pwd;
    private ImageView iv_eye;
    private EditText et_pwd_again;
    private TextView tv_complete;
    /**
     * Starts false; the first tap on iv_eye sets it true and switches et_pwd to plain text, and
     * each later tap flips the field, the transformation and the icon together.
     */
    private boolean isShowPwd;
    private boolean isShowPwdAgain;
    /**
     * Phone number from the phone extra; it is only forwarded to the reset request, and it is null
     * if the extra was not supplied.
     */
    private String phone;
    /**
     * 0 when the extra is missing or zero, which selects the find-password title and a return to
     * LoginActivity; any other value selects the change-password title and a return to
     * SettingActivity.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd2);
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        flag = intent.getIntExtra("flag", 0);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        iv_eye = (ImageView) findViewById(R.id.iv_eye);
        et_pwd_again =(EditText) findViewById(R.id.et_pwd_again);
        iv_eye_again = (ImageView) findViewById(R.id.iv_eye_again);
        tv_complete = (TextView) findViewById(R.id.tv_complete);
        if (flag == 0) {
            tv_title.setText("找回密码");
        } else {
            tv_title.setText("修改密码");
        }

        // All four views share this activity as their listener, so onClick dispatches on the view
        // id.
        iv_back.setOnClickListener(this);
        iv_eye.setOnClickListener(this);
        iv_eye_again.setOnClickListener(this);
        tv_complete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_eye:
                // HideReturnsTransformationMethod shows the text as typed and
                // PasswordTransformationMethod masks it; the icon is swapped in the same branch so
                // it matches the current mode.
                if (isShowPwd) {
                    isShowPwd = false;
                    et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_eye.setImageResource(R.drawable.ic_close_pwd);
                } else {
                    isShowPwd = true;
                    et_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_eye.setImageResource(R.drawable.ic_open_pwd);
                }
                break;
            case R.id.iv_eye_again:
                if (isShowPwdAgain) {
                    isShowPwdAgain = false;
                    et_pwd_again.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_eye_again.setImageResource(R.drawable.ic_close_pwd);
                } else {
                    isShowPwdAgain = true;
                    et_pwd_again.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_eye_again.setImageResource(R.drawable.ic_open_pwd);
                }
                break;
            case R.id.tv_complete:
                // Both entries are trimmed first, so leading or trailing spaces neither count
                // toward the six-character minimum nor cause a mismatch; for example "  abc123 "
                // passes and is encrypted as "abc123".
                String pwd = et_pwd.getText().toString().trim();
                String pwdAgain = et_pwd_again.getText().toString().trim();
                // Checks run in a fixed order and only the first failure is shown: empty first
                // entry, fewer than six characters, empty second entry, then mismatch. Only when
                // all of them pass does the network flow start.
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                } else if (pwd.length() < 6) {
                    Toast.makeText(this, "请输入至少6位密码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(pwdAgain)) {
                    Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
                } else if (!pwd.equals(pwdAgain)) {
                    Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    getPublicKey(phone, pwd);
                }
                break;
        }
    }

    // 获取公钥
    private void getPublicKey(String phone, String pwd) {
        // Fetches the server's public key; resetPwd is called only from inside this success
        // callback, so the password is posted only after a key has arrived and been parsed.
        RequestParams params = new RequestParams("http://www.app-server.example/app/common/public_key");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // The envelope field type must equal success; any other value, or a missing t
                    // object, ends the flow here with no message to the user.
                    String code = jsonObject.getString("type");
                    if ("success".equals(code)) {
                        JSONObject tJson = jsonObject.getJSONObject("t");
                        String exponent = tJson.getString("exponent");
                        String modulus = tJson.getString("modulus");
                        // 加密密码
                        try {
                            // Modulus and exponent arrive Base64-encoded and are decoded to raw
                            // bytes before RSAUtils builds the key; getBytes uses the platform
                            // default charset, so those are the bytes that get encrypted.
                            PublicKey publicKey = RSAUtils.getPublicKey(
                                    Base64Utils.decode(modulus), Base64Utils.decode(exponent));
                            byte[] pwdBytes = RSAUtils.encryptData(pwd.getBytes(), publicKey);
                            String pwdEncrypted = Base64Utils.encode(pwdBytes);
                            // 发起重设密码请求
                            resetPwd(phone, pwd, pwdEncrypted);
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

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //重设密码
    private void resetPwd(String phone, final String pwd, String pwdEncrypted) {
        // Posts the reset with the same encrypted string as both password and passwordAgain,
        // because onClick already confirmed that the two entries are equal.
        RequestParams params = new RequestParams("http://www.app-server.example/app/password/reset");
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("password", pwdEncrypted);
        params.addBodyParameter("passwordAgain", pwdEncrypted);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("type");
                    if ("success".equals(code)) {
                        // The server's content text is shown on both success and failure, so the
                        // wording the user sees comes from the response.
                        Toast.makeText(ForgetPwdActivity2.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                        String tStr = jsonObject.getString("t");
                        Gson gson = new Gson();
                        // After a reset on the find-password path the login screen is opened.
                        // Otherwise FLAG_ACTIVITY_CLEAR_TOP brings back an existing
                        // SettingActivity in the task and closes the screens above it. finish
                        // closes this screen in both cases.
                        if (flag == 0) {
                            Intent intent = new Intent(ForgetPwdActivity2.this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ForgetPwdActivity2.this, SettingActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        finish();

                    } else {
                        Toast.makeText(ForgetPwdActivity2.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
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
