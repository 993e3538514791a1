/*
 * Adds a bank card in two chained requests. Tapping confirm strips spaces from the entered number,
 * and a GET asks the server which bank the number belongs to. Only a success reply triggers a POST
 * that saves the number together with the bank name. Replies are JSON with a type field, where
 * "success" means accepted, and a content message; the check reply also carries a t object with
 * the bank name. The screen finishes only on a successful save, and every other reply just shows
 * the server's message.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteria.healthLife.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 添加银行卡：先校验卡号得到所属银行，再保存
 */
public class AddBankCardActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private EditText et_bankNumber;
    /**
     * tv_bank_name shows the bank name returned by the check; tv_confirm starts the flow.
     */
    private TextView tv_bank_name, tv_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_bankNumber = (EditText) findViewById(R.id.et_bankNumber);
        tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        iv_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                // Spaces are removed so a number typed in groups, e.g. "1234 5678" becoming
                // "12345678", is sent as one string. Input made only of spaces becomes empty and
                // is rejected below.
                String bankNumber = et_bankNumber.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(bankNumber)) {
                    Toast.makeText(this, "请输入银行卡号", Toast.LENGTH_SHORT).show();
                } else {
                    checkBank(bankNumber);
                }
                break;
        }
    }

    /**
     * 校验卡号
     */
    private void checkBank(final String bankNumber) {
        RequestParams params = new RequestParams("http://www.health-app.example/app/member/withdrawal/checkbank");
        params.addQueryStringParameter("bankNumber", bankNumber);
        // bankNumber is final so this callback can pass the same cleaned number on to saveBank.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A success reply means the server recognised the card. The name is shown and
                    // then saved with the number, so saveBank never runs without a server-supplied
                    // name.
                    if ("success".equals(jsonObject.getString("type"))) {
                        String name = jsonObject.getJSONObject("t").getString("name");
                        tv_bank_name.setText(name);
                        saveBank(bankNumber, name);
                    } else {
                        Toast.makeText(AddBankCardActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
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
     * 保存银行卡
     */
    private void saveBank(String bankNumber, String name) {
        // Number and name go as form body fields of a POST, unlike the check, which sends the
        // number in the query string.
        RequestParams params = new RequestParams("http://www.health-app.example/app/member/withdrawal/saveBank");
        params.addBodyParameter("bankNumber", bankNumber);
        params.addBodyParameter("name", name);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server message is shown for both outcomes. Only success closes the
                    // screen, so a rejected save leaves the user here to retry.
                    Toast.makeText(AddBankCardActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    if ("success".equals(jsonObject.getString("type"))) {
                        finish();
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
