/*
 * Tops up either the balance or the advance-bonus account through WeChat Pay or Alipay; the
 * account comes from the "flag" extra. onClick checks the amount and payment method, and recharge
 * posts a payment request. On a success response it passes the server's "t" payload to wxPay or
 * aliPay. The Alipay call runs on a worker thread, and its result comes back through mHandler on
 * the main thread, which either finishes or opens PayFailureActivity. wxPay only sends the request
 * and sets the MyApplication statics; no WeChat result is handled in this class.
 */
package com.welteria.healthLife.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.welteria.healthLife.MyApplication;
import com.welteria.healthLife.R;
import com.welteria.healthLife.model.PayResult;
import com.welteria.healthLife.model.WxInfo;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.view.ToastDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 充值
 */
public class RechargeActivity extends Activity implements View.OnClickListener {
    /**
     * Message "what" code that mHandler uses to recognise the Alipay result posted by the worker
     * thread.
     */
    private static final int SDK_PAY_FLAG = 1;

    private ImageView iv_back, iv_weixin, iv_alipay;
    private TextView tv_title, tv_balance_name, tv_balance, tv_recharge;
    private EditText et_amount;
    private LinearLayout layout_weixin, layout_alipay;

    /**
     * Used only to fill the balance label.
     */
    private float balance;
    private int flag;           // 0 余额充值，1 奖金充值
    /**
     * -1 means no method has been picked yet. onClick refuses to call recharge until one of the
     * two layouts has been tapped.
     */
    private int payType = -1;   // 0 微信，1 支付宝

    private ToastDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // If the extras are missing, the balance is 0 and flag is 0, which means a balance
        // recharge.
        balance = getIntent().getFloatExtra("balance", 0);
        flag = getIntent().getIntExtra("flag", 0);
        dialog = new ToastDialog(this);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_balance_name = (TextView) findViewById(R.id.tv_balance_name);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        et_amount = (EditText) findViewById(R.id.et_amount);
        layout_weixin = (LinearLayout) findViewById(R.id.layout_weixin);
        layout_alipay = (LinearLayout) findViewById(R.id.layout_alipay);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        iv_alipay = (ImageView) findViewById(R.id.iv_alipay);
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);

        // Only flag 1 relabels the screen; any other value keeps the layout's own title and label.
        if (flag == 1) {
            tv_title.setText("预支奖金充值");
            tv_balance_name.setText("当前预支奖金");
        }
        tv_balance.setText(CommonUtils.getTwoDecimal(balance) + "元");

        iv_back.setOnClickListener(this);
        layout_weixin.setOnClickListener(this);
        layout_alipay.setOnClickListener(this);
        tv_recharge.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_weixin:
                // Each choice swaps both check icons, so exactly one method shows as checked after
                // the first tap.
                payType = 0;
                iv_weixin.setImageResource(R.drawable.ic_cart_check);
                iv_alipay.setImageResource(R.drawable.ic_cart_normal);
                break;
            case R.id.layout_alipay:
                payType = 1;
                iv_weixin.setImageResource(R.drawable.ic_cart_normal);
                iv_alipay.setImageResource(R.drawable.ic_cart_check);
                break;
            case R.id.tv_recharge:
                // The amount is checked only for emptiness and is sent exactly as typed. If the
                // server rejects it, its "content" message is shown in onSuccess.
                String amount = et_amount.getText().toString();
                if (TextUtils.isEmpty(amount)) {
                    Toast.makeText(this, "请输入充值金额", Toast.LENGTH_SHORT).show();
                } else if (payType == -1) {
                    Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                } else {
                    recharge(amount);
                }
                break;
        }
    }

    private void recharge(String amount) {
        // The dialog stays up for the whole request. It is dismissed at the end of onSuccess,
        // after the hand-off to the SDK, or in onError.
        dialog.show();
        RequestParams params = new RequestParams("http://www.health-app.example/app/payment/appPayment");
        // The request always carries a single payment item at index 0, and the flag decides its
        // type.
        if (flag == 1) {
            params.addBodyParameter("paymentItemList[0].type", "BONUS_RECHARGE");
        } else {
            params.addBodyParameter("paymentItemList[0].type", "DEPOSIT_RECHARGE");
        }
        params.addBodyParameter("paymentItemList[0].amount", amount);
        // payType is 0 or 1 here because onClick filters out -1; any value other than 0 selects
        // the Alipay plugin.
        if (payType == 0) {
            params.addBodyParameter("paymentPluginId", "wxpayANDPlugin");
        } else {
            params.addBodyParameter("paymentPluginId", "alipayAppPlugin");
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The shape of "t" depends on the method. For WeChat it is read as a string
                    // and parsed by Gson in wxPay. For Alipay it is an object whose "orderStr" is
                    // the signed order passed to the SDK.
                    if ("success".equals(jsonObject.getString("type"))) {
                        if (payType == 0) {
                            wxPay(jsonObject.getString("t"));
                        } else {
                            aliPay(jsonObject.getJSONObject("t").getString("orderStr"));
                        }
                    } else {
                        Toast.makeText(RechargeActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, with no toast. Execution still falls
                    // through to dismiss the dialog.
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                Toast.makeText(RechargeActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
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
     * 微信支付
     */
    private void wxPay(String t) {
        // Parses the prepay fields the server returned into WxInfo and copies them into a PayReq;
        // packageValue is a fixed constant, not a server value. The two MyApplication statics are
        // set before sendReq, so they already hold this recharge's values when the request leaves
        // the app.
        Gson gson = new Gson();
        WxInfo wxInfo = gson.fromJson(t, WxInfo.class);
        MyApplication.WX_APPID = wxInfo.getAppid();
        MyApplication.isRecharge = true;
        // The API is created and registered with the app id from the server response, not with a
        // constant.
        IWXAPI api = WXAPIFactory.createWXAPI(this, wxInfo.getAppid());
        api.registerApp(wxInfo.getAppid());
        PayReq payRequest = new PayReq();
        payRequest.appId = wxInfo.getAppid();
        payRequest.partnerId = wxInfo.getPartnerid();
        payRequest.prepayId = wxInfo.getPrepayid();
        payRequest.packageValue = "Sign=WXPay";
        payRequest.nonceStr = wxInfo.getNoncestr();
        payRequest.timeStamp = wxInfo.getTimestamp();
        payRequest.sign = wxInfo.getSign();
        api.sendReq(payRequest);
    }

    /**
     * 支付宝支付
     */
    private void aliPay(final String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is
        // posted to mHandler because the toast and activity changes must happen on the main
        // thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The Handler is created during field initialisation on the main thread, so it binds to the
     * main looper and handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    Log.i("info", payResult.toString());
                    // resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                        Toast.makeText(RechargeActivity.this, "充值成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        // Any status other than the success code opens the failure screen, and
                        // this activity stays open behind it.
                        startActivity(new Intent(RechargeActivity.this, PayFailureActivity.class));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
