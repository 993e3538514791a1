/*
 * Receives the pay result from the WeChat open SDK, turns it into app feedback, then closes.
 * onCreate and onNewIntent hand each incoming intent to IWXAPI.handleIntent, which calls onResp.
 * onResp reads flags on MyApplication that were set before payment to choose between a recharge
 * toast and the order success or failure screen.
 */
package com.welteria.healthLife.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welteria.healthLife.MyApplication;
import com.welteria.healthLife.ui.activity.PayFailureActivity;
import com.welteria.healthLife.ui.activity.PaySuccessActivity;

/**
 * 微信支付结果回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, MyApplication.WX_APPID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step when the activity is reused for a
        // later result.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("info", "errCode = " + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (MyApplication.isRecharge) {
                // errCode 0 is success; every other code is treated as failure.
                if (resp.errCode == 0) {
                    Toast.makeText(this, "充值成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "充值失败", Toast.LENGTH_SHORT).show();
                }
            } else if (resp.errCode == 0) {
                Intent intent = new Intent(this, PaySuccessActivity.class);
                // The order number and order kind come from static fields, so they must be set
                // before payment starts.
                intent.putExtra("sn", MyApplication.sn);
                intent.putExtra("isSubstituteOrder", MyApplication.isSubstituteOrder);
                startActivity(intent);
            } else {
                startActivity(new Intent(this, PayFailureActivity.class));
            }
        }
        // Finishes after every response, pay or not, so this screen never stays open.
        finish();
    }
}
