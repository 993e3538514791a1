/*
 * Edits an existing delivery address. The address id comes from the launching intent, the address
 * is fetched from the server and copied into the inherited form, and on save the edit request
 * carries the same id before the screen closes with RESULT_OK. The id is used for both the load
 * query and the save body, so the launcher must supply it.
 */
package com.welteria.healthLife.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.welteria.healthLife.model.Receiver;
import com.welteria.healthLife.utils.UrlAccessUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 编辑收货地址
 */
public class EditAddrActivity extends CreateAddrActivity {

    /**
     * Id of the address being edited, read from intent extra "id"; null when the extra is missing.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("id");
        tv_title.setText("编辑收货地址");
        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams(UrlAccessUtil.getAddrUrl);
        params.addQueryStringParameter("id", id);
        // The response is JSON with a "type" field. On "success", "t" holds the address, which
        // Gson maps to Receiver; any other type carries a user message in "content". A
        // JSONException from a malformed body or a missing key is only printed, and the form stays
        // as it was.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        Receiver receiver = new Gson().fromJson(jsonObject.getString("t"), Receiver.class);
                        et_consignee.setText(receiver.getConsignee());
                        et_phone.setText(receiver.getPhone());
                        tv_area.setText(receiver.getAreaName());
                        et_address.setText(receiver.getAddress());
                        et_zip_code.setText(receiver.getZipCode());
                        // The area id and default flag go into the inherited fields rather than
                        // views. showDefault is called after isDefault is set so that it shows the
                        // loaded value.
                        areaId = receiver.getAreaId();
                        isDefault = receiver.isDefault();
                        showDefault();
                    } else {
                        Toast.makeText(EditAddrActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("info", "load address failed", ex);
                Toast.makeText(EditAddrActivity.this, "收货地址加载失败", Toast.LENGTH_SHORT).show();
                // A failed load closes the screen, so the user is never left editing an empty form
                // for an address that could not be fetched.
                finish();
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
    protected RequestParams getSaveParams() {
        // Uses the parent's save parameters but points them at the edit endpoint and adds the id
        // of the address being edited.
        RequestParams params = getParams(UrlAccessUtil.editAddrUrl);
        params.addBodyParameter("id", id);
        return params;
    }

    @Override
    protected void saveSuccess(JSONObject jsonObject) throws JSONException {
        Toast.makeText(this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
        // No extras are returned, so the caller only learns that a save happened.
        setResult(RESULT_OK);
        finish();
    }
}
