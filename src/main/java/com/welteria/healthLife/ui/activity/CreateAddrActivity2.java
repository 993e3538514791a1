/*
 * Creates a delivery address when an order is confirmed without one. It reuses the parent form
 * with the default flag preset, and reports the outcome through the "isClose" result extra: true
 * when the user backs out, false once the address is saved.
 */
package com.welteria.healthLife.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * 确认订单时还没有收货地址：新建后返回 isClose=false，放弃则返回 isClose=true
 */
public class CreateAddrActivity2 extends CreateAddrActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preset to true before showDefault runs, so the form opens showing the new address as the
        // default.
        isDefault = true;
        showDefault();
    }

    @Override
    protected void back() {
        Intent intent = new Intent();
        // Both exits return RESULT_OK, so the caller has to read "isClose" to tell an abandoned
        // form from a saved one.
        intent.putExtra("isClose", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void saveSuccess(JSONObject jsonObject) {
        Intent intent = new Intent();
        intent.putExtra("isClose", false);
        setResult(RESULT_OK, intent);
        finish();
    }
}
