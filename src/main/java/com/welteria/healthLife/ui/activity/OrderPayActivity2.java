/*
 * Lets the user pay one or more orders, received as a serialized list, with WeChat Pay, Alipay or
 * account balance, and optionally take part of the total off with a voucher amount. On creation it
 * sums the orders' payable amounts and joins their serial numbers. It then fetches the member's
 * balance, voucher total and allowed ratio, which give the offset cap heightUse. Taps set flag
 * (the method) and blanceDiscount (the offset), and the pay button reads both to send a payment
 * request. WeChat hands off to its SDK, Alipay runs PayTask on a worker thread and reports through
 * mHandler, and balance payment first gets an SMS code through startActivityForResult; success and
 * failure open PaySuccessActivity or PayFailureActivity.
 */
package com.welteria.healthLife.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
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
import com.welteria.healthLife.model.Order;
import com.welteria.healthLife.model.PayResult;
import com.welteria.healthLife.model.WxInfo;
import com.welteria.healthLife.view.ToastDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderPayActivity2 extends Activity implements View.OnClickListener {
    /**
     * The what value that tags the Alipay result message, which aliPay's worker thread posts to
     * mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * The text watcher, onClick and the pay button all read this; -1 means no method is chosen,
     * which blocks both the voucher input toggle and the pay button.
     */
    private int flag = -1;//当前已选支付方式标记：0：微信，1：支付宝，2：余额
    /**
     * Only a tap on layout_coupon changes this; while it is true, choosing a method relabels the
     * pay button with the reduced amount.
     */
    private boolean isUseCoupon = false;//是否使用代金券
    /**
     * Holds the comma-joined serial numbers of all orders, so orders A1 and B2 give "A1,B2". It is
     * sent as the order key in every payment request and passed to the success screen.
     */
    private String sn = "";
    private ToastDialog dialog;
    /**
     * Accumulated in initView from each order's payable amount.
     */
    private float amountPayable = 0;//应付金额
    private float balance;//用户余额
    /**
     * Used only until getDiscount replaces it with the server's value.
     */
    private float paymentRatio = 0.2f;//最高可使用比例
    /**
     * The amount taken off the payable total. The voucher switch sets it to heightUse or 0, and
     * typing in et_blanceDiscount sets it to the parsed number; every payment request posts it as
     * blanceDiscount.
     */
    private float blanceDiscount = 0;//已抵用金额
    private float totalDiscount = 0;//总代金券
    /**
     * Cap on the offset: amountPayable × paymentRatio, rounded to two decimals in getDiscount.
     */
    private float heightUse = 0;//最大可使用金额
    /**
     * Entry code from the intent; 0, 1 and 3 each choose the screen the back action opens, and any
     * other value just finishes.
     */
    private int from = 0;
    /**
     * Set from the server; when false, the voucher switch never gets a click listener.
     */
    private boolean isSigning = false;
    private List<Order> orders;

    private ImageView iv_back, iv_weixin, iv_alipay, iv_balance, iv_discount, iv_used;
    private TextView tv_order_num, tv_amount_payable, tv_tip, tv_balance, tv_discount,
            tv_highest_coupon, tv_pay, tv_use_coupon, tv_total_coupon;
    private LinearLayout layout_weixin, layout_alipay, layout_balance, layout_discount,
            layout_blanceDiscount, layout_coupon;
    private EditText et_blanceDiscount;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map that PayTask.payV2 returned.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    Log.i("info", payResult.toString());
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Intent intent = new Intent(OrderPayActivity2.this, PaySuccessActivity.class);
                        intent.putExtra("sn", sn);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(OrderPayActivity2.this, PayFailureActivity.class);
                        startActivity(intent);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay2);
        Intent intent = getIntent();
        // initView iterates this list directly, so the caller must supply a non-null list.
        orders = (List<Order>) intent.getSerializableExtra("orders");
        from = intent.getIntExtra("from", 0);
        dialog = new ToastDialog(this);
        initView();
    }

    private void initView() {
        iv_back = findViewById(R.id.iv_back);
        tv_order_num = findViewById(R.id.tv_order_num);
        tv_amount_payable = findViewById(R.id.tv_amount_payable);
        tv_pay = findViewById(R.id.tv_pay);
        layout_weixin = findViewById(R.id.layout_weixin);
        layout_alipay = findViewById(R.id.layout_alipay);
        layout_balance = findViewById(R.id.layout_balance);
        iv_weixin = findViewById(R.id.iv_weixin);
        iv_alipay = findViewById(R.id.iv_alipay);
        iv_balance = findViewById(R.id.iv_balance);
        tv_balance = findViewById(R.id.tv_balance);
        layout_discount = findViewById(R.id.layout_discount);
        iv_discount = findViewById(R.id.iv_discount);
        tv_tip = findViewById(R.id.tv_tip);
        layout_coupon = findViewById(R.id.layout_coupon);
        tv_use_coupon = findViewById(R.id.tv_use_coupon);
        tv_total_coupon = findViewById(R.id.tv_total_coupon);
        tv_highest_coupon = findViewById(R.id.tv_highest_coupon);
        iv_used = findViewById(R.id.iv_used);
        layout_blanceDiscount = findViewById(R.id.layout_blanceDiscount);
        et_blanceDiscount = findViewById(R.id.et_blanceDiscount);
        tv_discount = findViewById(R.id.tv_discount);
        // Sums the payable amounts and builds sn, with no leading comma for the first order;
        // amounts 30 and 20.5 make amountPayable 50.5.
        for (int i = 0; i < orders.size(); i++) {
            amountPayable += orders.get(i).getAmountPayable();
            if (i == 0) {
                sn = orders.get(i).getSn();
            } else {
                sn = sn + "," + orders.get(i).getSn();
            }
        }
        tv_order_num.setText(sn);
        tv_amount_payable.setText("￥" + amountPayable);

        //手动输入抵用金额
        et_blanceDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence zz, int start, int before, int count) {
                String ss = zz.toString().trim();
                // Clearing the field resets only the label; blanceDiscount keeps its last parsed
                // value.
                if (TextUtils.isEmpty(ss)) {
                    tv_pay.setText("去支付");
                } else {
                    if (ss.startsWith(".")) {//如果以‘.’开始，就自动加0
                        ss = "0" + ss;
                    }
                    if (ss.endsWith(".")) {//如果以"."结尾，自动补0
                        ss = ss + "0";
                    }
                    // With the padding above, ".5" becomes "0.5" and "3." becomes "3.0", so both
                    // parse. With amountPayable 50.5 and Alipay chosen, typing ".5" labels the
                    // button with 50.0.
                    blanceDiscount = Float.parseFloat(ss);
                    // With flag still -1, the label is left as it was.
                    if (flag == 0) {
                        tv_pay.setText("微信组合支付" + (amountPayable - blanceDiscount) + "元");
                    } else if (flag == 1) {
                        tv_pay.setText("支付宝组合支付" + (amountPayable - blanceDiscount) + "元");
                    } else if (flag == 2) {
                        tv_pay.setText("余额组合支付" + (amountPayable - blanceDiscount) + "元");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        iv_back.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        layout_weixin.setOnClickListener(this);
        layout_alipay.setOnClickListener(this);
        layout_balance.setOnClickListener(this);
        layout_discount.setOnClickListener(this);
        // Called last, so the views the response fills are already bound and amountPayable, which
        // heightUse needs, is already summed.
        getDiscount();
    }

    /**
     * 获取代金券
     */
    private void getDiscount() {
        String url = "http://www.shop.example/app/member/member/info";
        RequestParams requestParams = new RequestParams(url);
        // The request is asynchronous, so until the response arrives balance and heightUse stay 0.
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jo = new JSONObject(result);
                    // Any type other than "success" leaves the fields and views unchanged, and the
                    // error callbacks do nothing.
                    if ("success".equals(jo.getString("type"))) {
                        JSONObject data = jo.getJSONObject("t");
                        balance = (float) data.getDouble("balance");
                        totalDiscount = (float) data.getDouble("blanceDiscount");
                        paymentRatio = (float) data.getDouble("paymentRatio");
                        isSigning = data.getBoolean("isSigning");
                        tv_tip.setText("使用比例为: 本单总支付金额的" + (paymentRatio * 100) + "%");
                        // Rounds half-down to two places; 50.5 × 0.2 comes to about 10.1, so
                        // heightUse is 10.1.
                        BigDecimal b = new BigDecimal(amountPayable * paymentRatio);
                        heightUse = b.setScale(2, BigDecimal.ROUND_HALF_DOWN).floatValue();
                        // Only a signing member whose voucher total exceeds heightUse gets a
                        // clickable switch. Otherwise layout_coupon has no listener, and
                        // blanceDiscount can be set only by typing.
                        if (isSigning) {
                            //若代金券大于最大可使用金额
                            if (totalDiscount > heightUse) {
                                tv_highest_coupon.setText("本单最高可抵用" + heightUse + "元");
                                layout_coupon.setBackgroundResource(R.drawable.ic_pay_coupon_off);
                                layout_coupon.setOnClickListener(OrderPayActivity2.this);
                            } else {//若代金券不大于最大可使用金额
                                tv_highest_coupon.setText("本单可使用金额低于总金额" + (paymentRatio * 100) + "%");
                                layout_coupon.setBackgroundResource(R.drawable.ic_pay_coupon_un);
                            }
                        } else {
                            tv_highest_coupon.setText("本代金券为签约会员专享福利");
                            layout_coupon.setBackgroundResource(R.drawable.ic_pay_coupon_un);
                        }
                        tv_balance.setText("当前可用余额为 " + balance + " 元");
                        // Shows the cap, which is the amount the switch would apply.
                        tv_use_coupon.setText(heightUse + "");
                        tv_total_coupon.setText("当前代金券余额为" + totalDiscount + "元");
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow opens a screen chosen by from; from 3 rebuilds the product page from
            // the first item of the first order, so that order must have at least one item.
            case R.id.iv_back:
                if (from == 0) {
                    startActivity(new Intent(OrderPayActivity2.this, CartActivity.class));
                } else if (from == 1) {
                    startActivity(new Intent(OrderPayActivity2.this, MainActivity.class));
                } else if (from == 3) {
                    startActivity(new Intent(OrderPayActivity2.this, ProductDetailActivity.class).putExtra("productId", orders.get(0).getOrderItems().get(0).getProductId() + ""));
                } else {
                    finish();
                }
                break;
            // Choosing a method relabels the button only while the voucher switch is on; a typed
            // amount updates the label through the watcher instead.
            case R.id.layout_weixin:
                flag = 0;
                iv_weixin.setImageResource(R.drawable.ic_cart_check);
                iv_alipay.setImageResource(R.drawable.ic_cart_normal);
                iv_balance.setImageResource(R.drawable.ic_cart_normal);
                if (isUseCoupon) {
                    tv_pay.setText("微信组合支付" + (amountPayable - blanceDiscount) + "元");
                }
                break;
            case R.id.layout_alipay:
                flag = 1;
                iv_weixin.setImageResource(R.drawable.ic_cart_normal);
                iv_alipay.setImageResource(R.drawable.ic_cart_check);
                iv_balance.setImageResource(R.drawable.ic_cart_normal);
                if (isUseCoupon) {
                    tv_pay.setText("支付宝组合支付" + (amountPayable - blanceDiscount) + "元");
                }
                break;
            case R.id.layout_balance:
                flag = 2;
                iv_weixin.setImageResource(R.drawable.ic_cart_normal);
                iv_alipay.setImageResource(R.drawable.ic_cart_normal);
                iv_balance.setImageResource(R.drawable.ic_cart_check);
                if (isUseCoupon) {
                    tv_pay.setText("余额组合支付" + (amountPayable - blanceDiscount) + "元");
                }
                break;
            // The input row opens only after a method is chosen, so the watcher has a method to
            // put in its label.
            case R.id.layout_discount://手动设置代金券余额
                if (flag == -1) {
                    Toast.makeText(this, "请选择支付方式！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (layout_blanceDiscount.getVisibility() == View.VISIBLE) {
                    layout_blanceDiscount.setVisibility(View.GONE);
                    iv_discount.setImageResource(R.drawable.ic_income_down);
                } else {
                    layout_blanceDiscount.setVisibility(View.VISIBLE);
                    iv_discount.setImageResource(R.drawable.ic_income_up);
                }
                break;
            case R.id.layout_coupon://代金券开关
                // Switching on sets the offset to the full cap. Switching off sets it to 0, which
                // also drops a typed amount, though the input field keeps its text.
                if (isUseCoupon) {
                    isUseCoupon = false;
                    blanceDiscount = 0;
                    layout_coupon.setBackgroundResource(R.drawable.ic_pay_coupon_off);
                    iv_used.setImageResource(R.drawable.ic_cart_normal);
                    tv_pay.setText("去支付");
                } else {
                    isUseCoupon = true;
                    blanceDiscount = heightUse;
                    layout_coupon.setBackgroundResource(R.drawable.ic_pay_coupon_on);
                    iv_used.setImageResource(R.drawable.ic_cart_check);
                    if (flag == 0) {
                        tv_pay.setText("微信组合支付" + (amountPayable - blanceDiscount) + "元");
                    } else if (flag == 1) {
                        tv_pay.setText("支付宝组合支付" + (amountPayable - blanceDiscount) + "元");
                    } else if (flag == 2) {
                        tv_pay.setText("余额组合支付" + (amountPayable - blanceDiscount) + "元");
                    }
                }
                break;
            // Dispatches by flag; every path sends blanceDiscount as the offset.
            case R.id.tv_pay:
                if (flag == 0) {
                    wxPay();
                } else if (flag == 1) {
                    aliPay();
                } else if (flag == 2) {
                    // The balance must cover what remains after the offset: with 50.5 payable,
                    // 10.1 off and a balance of 40, the 40.4 left exceeds 40 and is refused.
                    if (amountPayable - blanceDiscount > balance) {
                        Toast.makeText(this, "余额不足，请选择其它支付方式", Toast.LENGTH_SHORT).show();
                    } else {
                        // Request code 100 links the SMS verification result to onActivityResult,
                        // which then calls balancePay with the code.
                        startActivityForResult(new Intent(this, SMSVerifyActivity.class), 100);
                    }
                } else {
                    Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed verification goes on, and its data must carry the code extra.
        if (resultCode == RESULT_OK && requestCode == 100) {
            String code = data.getStringExtra("code");
            balancePay(code);
        }
    }

    //组合微信支付
    private void wxPay() {
        // The dialog is dismissed only in onSuccess, after the response has been handled.
        dialog.show();
        String url = "http://www.shop.example/app/payment";
        RequestParams requestParams = new RequestParams(url);
        requestParams.addBodyParameter("orderSn", sn);
        requestParams.addBodyParameter("paymentPluginId", "wxpayANDPlugin");
        requestParams.addBodyParameter("blanceDiscount", blanceDiscount + "");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jo = new JSONObject(result);
                    if ("success".equals(jo.getString("type"))) {
                        // Stored on the application object, where code outside this activity can
                        // read the serial numbers, app id and isRecharge once WeChat returns.
                        MyApplication.sn = sn;
                        String wxData = jo.getString("t");
                        Gson gson = new Gson();
                        WxInfo wxInfo = gson.fromJson(wxData, WxInfo.class);
                        MyApplication.WX_APPID = wxInfo.getAppid();
                        MyApplication.isRecharge = false;
                        // 通过WXAPIFactory工厂，获取IWXAPI的实例
                        IWXAPI api = WXAPIFactory.createWXAPI(OrderPayActivity2.this, wxInfo.getAppid());
                        api.registerApp(wxInfo.getAppid());
                        PayReq req = new PayReq();
                        //支付请求
                        req.appId = wxInfo.getAppid();//应用APPID
                        req.partnerId = wxInfo.getPartnerid();//商户号
                        req.prepayId = wxInfo.getPrepayid();//预支付订单号
                        req.packageValue = "Sign=WXPay";//扩展字段,这里固定填写Sign = WXPay
                        req.nonceStr = wxInfo.getNoncestr();//随机字符串
                        req.timeStamp = wxInfo.getTimestamp();//时间戳
                        req.sign = wxInfo.getSign();//签名
                        //发送给微信
                        api.sendReq(req);
                    } else {
                        Toast.makeText(OrderPayActivity2.this, jo.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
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

    //组合支付宝支付
    private void aliPay() {
        dialog.show();
        String url = "http://www.shop.example/app/payment";
        RequestParams requestParams = new RequestParams(url);
        requestParams.addBodyParameter("orderSn", sn);
        requestParams.addBodyParameter("paymentPluginId", "alipayAppPlugin");
        requestParams.addBodyParameter("blanceDiscount", blanceDiscount + "");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jo = new JSONObject(result);
                    if ("success".equals(jo.getString("type"))) {
                        JSONObject data = jo.getJSONObject("t");
                        // The signed order string from the server, passed unchanged to PayTask.
                        final String orderInfo = data.getString("orderStr");   // 订单信息
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // payV2 blocks until the Alipay flow ends, so it runs on a new
                                // thread; the true argument asks the SDK to show its loading
                                // indicator.
                                PayTask alipay = new PayTask(OrderPayActivity2.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i("msp", result.toString());

                                // The result map goes to mHandler so that the screen switch
                                // happens on the main thread.
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        Toast.makeText(OrderPayActivity2.this, jo.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed once the order string is handled, before the Alipay flow has finished.
                dialog.dismiss();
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

    //组合余额支付
    private void balancePay(String code) {
        dialog.show();
        String url = "http://www.shop.example/app/member/order/payByBalance";
        RequestParams requestParams = new RequestParams(url);
        // balance is the part drawn from the account, payable minus offset, so 50.5 − 10.1 sends
        // about 40.4; generateCode carries the SMS code.
        requestParams.addBodyParameter("orderSns", sn);
        requestParams.addBodyParameter("balance", (amountPayable - blanceDiscount) + "");
        requestParams.addBodyParameter("generateCode", code);
        requestParams.addBodyParameter("blanceDiscount", blanceDiscount + "");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jo = new JSONObject(result);
                    if ("success".equals(jo.getString("type"))) {
                        Intent intent = new Intent(OrderPayActivity2.this, PaySuccessActivity.class);
                        intent.putExtra("sn", sn);
                        startActivity(intent);
                    } else {
                        // A refused payment shows the server's message and also opens the failure
                        // screen.
                        Toast.makeText(OrderPayActivity2.this, jo.getString("content"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(OrderPayActivity2.this, PayFailureActivity.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Matches the back arrow in onClick and consumes the key, so the default back handling
        // does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (from == 0) {
                startActivity(new Intent(OrderPayActivity2.this, CartActivity.class));
            } else if (from == 1) {
                startActivity(new Intent(OrderPayActivity2.this, MainActivity.class));
            } else if (from == 3) {
                startActivity(new Intent(OrderPayActivity2.this, ProductDetailActivity.class).putExtra("productId", orders.get(0).getOrderItems().get(0).getProductId() + ""));
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler = null;
    }
}
