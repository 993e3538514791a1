/*
 * Runs the checkout screen for one or more orders received in the launching Intent: it totals
 * their amounts, joins their numbers into one comma-separated string, and loads the member's
 * balances from the server. Taps on the option rows set a small shared state (flag, isSubstitute,
 * useBanlance, balanceDiscount), and changeStatus redraws the check marks, the button text and the
 * SMS code field from that state. The pay button then picks one route: a family-account request, a
 * balance-only payment confirmed through an SMS screen, or a WeChat or Alipay payment that may
 * also carry a balance part. Alipay's result comes back from a worker thread through mHandler;
 * WeChat's result is handled outside this activity, so the order context is left in static
 * application fields.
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
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.utils.SharedPreferenceUtils;
import com.welteria.healthLife.view.CountDownTextView;
import com.welteria.healthLife.view.ToastDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Carries the payment choices in instance fields that onClick writes and changeStatus, wxPay,
 * aliPay and balancePay read, so the amounts shown and the amounts sent come from the same values.
 */
public class OrderPayActivity extends Activity implements View.OnClickListener {
    /**
     * Message code that the Alipay worker thread posts to mHandler; handleMessage only acts on
     * this value.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Orders handed over through the "orders" extra; onCreate dereferences the list, so the caller
     * must always supply it.
     */
    private List<Order> orders;

    private ImageView iv_back;
    private TextView tv_order_num, tv_amount_payable, tv_pay;
    private LinearLayout layout_weixin, layout_alipay,
            layout_code, layout_other_pay, layout_substitute,
            layout_use_enableBalance, layout_use_frozenBalance,
            layout_enableBalance, layout_frozenBalance;
    private ImageView iv_weixin, iv_alipay, iv_balance, iv_substitute,
            iv_enableBalance, iv_frozenBalance;
    private CountDownTextView tv_code;
    private TextView tv_enableBalance, tv_frozenBalance,
            tv_use_enableBalance, tv_use_frozenBalance;

    private EditText et_code;

    /**
     * -1 means no gateway is chosen; a full balance payment, a family-account choice and the
     * initial state all leave it there.
     */
    private int flag = -1;      // 0 微信，1 支付宝
    /**
     * True only after the family-account row is tapped; each other payment row sets it back to
     * false.
     */
    private boolean isSubstitute = false;

    /**
     * Comma-joined numbers of all orders, sent as a single value to every payment request.
     */
    private String sn = "";
    /**
     * Sum of all orders' payable amounts; every balance amount and remainder is measured against
     * it.
     */
    private float amountPayable = 0f;
    private float localProductPrice = 0f;
    /**
     * Sum of the orders' serve-product prices; the prepaid bonus can cover only this part of the
     * total.
     */
    private float serveProductPrice = 0f;
    /**
     * Code for the screen that opened this one: 0 the cart, 1 the main screen, 3 a product detail
     * page; any other value just finishes on back.
     */
    private int from = 0;
    private String phone, family;
    /**
     * useBanlance is the part of the available balance applied to this payment and balanceDiscount
     * the part of the prepaid bonus; the click handlers keep at most one of them above zero at a
     * time.
     */
    private float enableBalance, balance, balanceDiscount, frozenBalance, useBanlance;
    private boolean isSigning = false;
    /**
     * Passed through unchanged to the success screen and to the static field read after a WeChat
     * payment.
     */
    private boolean isSubstituteOrder;

    /**
     * Shown while a payment request is in flight and dismissed in every success and error
     * callback.
     */
    private ToastDialog dialog;

    /**
     * Binds the views, derives totals from the orders, masks the phone number in the code hint and
     * then loads balances; until getDiscount answers, both balances are zero and the balance rows
     * only show a message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        Intent intent = this.getIntent();
        // An empty list leaves sn empty and every total at 0; a missing extra makes the loop below
        // throw.
        orders = (List<Order>) intent.getSerializableExtra("orders");
        from = intent.getIntExtra("from", 0);
        isSubstituteOrder = intent.getBooleanExtra("isSubstituteOrder", false);
        dialog = new ToastDialog(this);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        tv_amount_payable = (TextView) findViewById(R.id.tv_amount_payable);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        layout_weixin = (LinearLayout) findViewById(R.id.layout_weixin);
        layout_alipay = (LinearLayout) findViewById(R.id.layout_alipay);
        layout_substitute = (LinearLayout) findViewById(R.id.layout_substitute);
        iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
        iv_alipay = (ImageView) findViewById(R.id.iv_alipay);
        iv_balance = (ImageView) findViewById(R.id.iv_balance);
        iv_substitute = (ImageView) findViewById(R.id.iv_substitute);
        layout_other_pay = (LinearLayout) findViewById(R.id.layout_other_pay);
        layout_enableBalance = (LinearLayout) findViewById(R.id.layout_enableBalance);
        layout_frozenBalance = (LinearLayout) findViewById(R.id.layout_frozenBalance);

        iv_enableBalance = (ImageView) findViewById(R.id.iv_enableBalance);
        iv_frozenBalance = (ImageView) findViewById(R.id.iv_frozenBalance);

        layout_use_enableBalance = (LinearLayout) findViewById(R.id.layout_use_enableBalance);
        layout_use_frozenBalance = (LinearLayout) findViewById(R.id.layout_use_frozenBalance);

        tv_use_enableBalance = (TextView) findViewById(R.id.tv_use_enableBalance);
        tv_use_frozenBalance = (TextView) findViewById(R.id.tv_use_frozenBalance);

        tv_enableBalance = (TextView) findViewById(R.id.tv_enableBalance);
        tv_frozenBalance = (TextView) findViewById(R.id.tv_frozenBalance);

        layout_code = (LinearLayout) findViewById(R.id.layout_code);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_code = (CountDownTextView) findViewById(R.id.tv_code);
        // The resend button counts down 60000 ms, that is 60 seconds, once sendSms reports
        // success.
        tv_code.setCountDownMillis(60000);
        tv_code.setCountDownColor(R.color.verify_code2, R.color.verify_code2);

        // Amounts are summed in float; sn gets a comma before every number but the first, so
        // orders "A1" and "B2" give "A1,B2".
        for (int i = 0; i < orders.size(); i++) {
            amountPayable += orders.get(i).getAmountPayable();
            localProductPrice += orders.get(i).getLocalProductPrice();
            serveProductPrice += orders.get(i).getServeProductPrice();
            if (i == 0) {
                sn = orders.get(i).getSn();
            } else {
                sn = sn + "," + orders.get(i).getSn();
            }
        }

        tv_order_num.setText(sn);
        tv_amount_payable.setText("￥" + amountPayable);

        phone = (String) SharedPreferenceUtils.get(this, "username", "");
        // Needs a stored username of at least seven characters: an 11-character value keeps its
        // first three characters, then four asterisks, then its last four.
        String phoneString = phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
        et_code.setHint("输入" + phoneString + "的短信验证码");

        iv_back.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        layout_weixin.setOnClickListener(this);
        layout_alipay.setOnClickListener(this);
        layout_substitute.setOnClickListener(this);
        tv_code.setOnClickListener(this);
        layout_enableBalance.setOnClickListener(this);
        layout_frozenBalance.setOnClickListener(this);

        // Fired last so that amountPayable and serveProductPrice are already summed when the
        // response caps the usable amounts.
        getDiscount();
    }

    /**
     * 获取会员余额信息
     */
    private void getDiscount() {
        // Sends no parameters of its own, so which member is meant depends on the HTTP client's
        // session state.
        RequestParams params = new RequestParams("https://www.healthlife.example/app/member/member/info");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A response whose type is not "success" leaves every balance at zero without
                    // any message to the user.
                    if ("success".equals(jsonObject.getString("type"))) {
                        JSONObject t = jsonObject.getJSONObject("t");
                        balance = ((float) t.getDouble("balance"));//账户余额
                        isSigning = t.getBoolean("isSigning");
                        boolean isFamily = t.getBoolean("isFamily");
                        enableBalance = ((float) t.getDouble("enableBalance"));//可用余额
                        frozenBalance = ((float) t.getDouble("frozenBalance"));//预支奖金
                        family = t.getString("family");//代付账号

                        // The family-account option is shown only when the server marks the member
                        // as part of a family.
                        if (isFamily) {
                            layout_other_pay.setVisibility(View.VISIBLE);
                        } else {
                            layout_other_pay.setVisibility(View.GONE);
                        }

                        // The shown usable balance is the smaller of balance and total: with 30
                        // available on a 100 total it shows 30, with 120 available it shows 100.
                        if (enableBalance > amountPayable) {
                            tv_use_enableBalance.setText(CommonUtils.getTwoDecimal(amountPayable));
                        } else {
                            tv_use_enableBalance.setText(CommonUtils.getTwoDecimal(enableBalance));
                        }

                        // The usable prepaid bonus is capped by the serve-product part, not the
                        // full total: with 60 bonus and 40 serve-product price it shows 40.
                        if (frozenBalance > serveProductPrice) {
                            tv_use_frozenBalance.setText(CommonUtils.getTwoDecimal(serveProductPrice));
                        } else {
                            tv_use_frozenBalance.setText(CommonUtils.getTwoDecimal(frozenBalance));
                        }
                        tv_enableBalance.setText("当前余额 " + CommonUtils.getTwoDecimal(enableBalance) + "元");
                        tv_frozenBalance.setText("当前预支奖金 " + CommonUtils.getTwoDecimal(frozenBalance) + "元");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the message is shown; the balances stay at zero, so tapping a balance row
                // then reports insufficient funds.
                Toast.makeText(OrderPayActivity.this, "获取余额信息失败，请检查网络", Toast.LENGTH_SHORT).show();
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
     * Every row tap only edits the shared payment fields and calls changeStatus; only the pay
     * button and the code button start network work.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Going back opens the origin screen without finishing this one; for code 3 the
                // product id comes from the first item of the first order.
                if (from == 0) {
                    startActivity(new Intent(this, CartActivity.class));
                } else if (from == 1) {
                    startActivity(new Intent(this, MainActivity.class));
                } else if (from == 3) {
                    startActivity(new Intent(this, ProductDetailActivity.class).putExtra("productId", orders.get(0).getOrderItems().get(0).getProductId() + ""));
                } else {
                    finish();
                }
                break;
            // Picking WeChat after a balance that covered the whole total drops that balance, so
            // WeChat pays everything; a 50 balance on a 50 total becomes 0, while 30 on a 50 total
            // is kept for a combined payment.
            case R.id.layout_weixin:
                flag = 0;
                isSubstitute = false;
                // 余额已足额支付时，不再与微信组合
                if (useBanlance > 0 && useBanlance >= amountPayable) {
                    useBanlance = 0;
                }
                // Same rule for the prepaid bonus, so a bonus that covered everything does not
                // stay attached to a gateway payment.
                if (balanceDiscount > 0 && balanceDiscount >= amountPayable) {
                    balanceDiscount = 0;
                }
                changeStatus();
                break;
            case R.id.layout_alipay:
                flag = 1;
                isSubstitute = false;
                // Alipay uses the same reset rules as WeChat before redrawing.
                if (useBanlance > 0 && useBanlance >= amountPayable) {
                    useBanlance = 0;
                }
                if (balanceDiscount > 0 && balanceDiscount >= amountPayable) {
                    balanceDiscount = 0;
                }
                changeStatus();
                break;
            case R.id.layout_enableBalance:
                // Applying the balance clears any bonus first, keeping only one balance type
                // active.
                if (enableBalance > 0) {
                    isSubstitute = false;
                    balanceDiscount = 0;
                    // A balance that covers the total needs no gateway, so flag goes to -1; with
                    // 30 available on 100, useBanlance is 30 and the chosen gateway, if any, pays
                    // the remaining 70.
                    if (enableBalance >= amountPayable) {
                        flag = -1;
                        useBanlance = amountPayable;
                    } else {
                        useBanlance = enableBalance;
                    }
                    changeStatus();
                } else {
                    Toast.makeText(this, "余额不足，请选择其它支付方式", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_frozenBalance:
                // The bonus is offered only when the orders contain serve-product value, then only
                // if the member has some bonus; each failing check shows its own message.
                if (serveProductPrice > 0) {
                    if (frozenBalance > 0) {
                        isSubstitute = false;
                        useBanlance = 0;
                        // Applies the whole serve-product part when the bonus reaches it,
                        // otherwise all the bonus; 60 bonus on a 40 part gives 40, 25 bonus gives
                        // 25.
                        if (frozenBalance >= serveProductPrice) {
                            balanceDiscount = serveProductPrice;
                            // Only when that applied bonus also reaches the full total does the
                            // gateway choice get cleared.
                            if (balanceDiscount >= amountPayable) {
                                flag = -1;
                            }
                        } else {
                            balanceDiscount = frozenBalance;
                        }
                        changeStatus();
                    } else {
                        Toast.makeText(this, "预支奖金不足，请选择其它支付方式", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "所选商品不可使用预支奖金！", Toast.LENGTH_SHORT).show();
                }
                break;
            // The family-account route excludes every other option, so both balance amounts and
            // the gateway are cleared.
            case R.id.layout_substitute:
                isSubstitute = true;
                flag = -1;
                useBanlance = 0;
                balanceDiscount = 0;
                changeStatus();
                break;
            case R.id.tv_code:
                sendSms();
                break;
            case R.id.tv_pay:
                // The family request screen gets the joined order numbers, the full total and the
                // family account from the server response.
                if (isSubstitute) {
                    Intent intent = new Intent(this, SubstituteRequestActivity.class);
                    intent.putExtra("sn", sn);
                    intent.putExtra("amount", amountPayable);
                    intent.putExtra("family", family);
                    startActivity(intent);
                } else {
                    // Because at most one balance amount is above zero, the sum below is that
                    // single amount.
                    if (useBanlance != 0 || balanceDiscount != 0) {
                        // An exact float comparison: only a balance equal to the total takes the
                        // balance-only route, which gets its SMS code from a separate screen
                        // started for result 100.
                        if (useBanlance + balanceDiscount == amountPayable) {
                            Intent intent = new Intent(this, SMSVerifyActivity.class);
                            startActivityForResult(intent, 100);
                        } else {
                            // A partial balance combined with a gateway needs the code typed into
                            // et_code, which changeStatus shows only in this combined state.
                            if (flag == 0) {
                                String verify = et_code.getText().toString().trim();
                                if (TextUtils.isEmpty(verify)) {
                                    Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
                                } else {
                                    wxPay(verify);
                                }
                            } else if (flag == 1) {
                                String verify = et_code.getText().toString().trim();
                                if (TextUtils.isEmpty(verify)) {
                                    Toast.makeText(this, "请输入短信验证码", Toast.LENGTH_SHORT).show();
                                } else {
                                    aliPay(verify);
                                }
                            } else {
                                // Reached when a partial balance is selected without a gateway;
                                // the message names whichever balance is in use.
                                if (useBanlance > 0) {
                                    Toast.makeText(this, "余额不足，请选择其它支付方式", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(this, "预支奖金不足，请选择其它支付方式", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        // With no balance part no SMS code is involved, so null is passed and the
                        // payment methods add no code field.
                        if (flag == 0) {
                            wxPay(null);
                        } else if (flag == 1) {
                            aliPay(null);
                        } else {
                            Toast.makeText(this, "请选择支付方式", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets every check mark, hides the code field and both usage rows, then re-checks only what
     * the current fields select, so calling it after any change redraws the whole state.
     */
    private void changeStatus() {
        if (isSubstitute) {
            tv_pay.setText("家庭账号代付支付");
            iv_weixin.setImageResource(R.drawable.ic_cart_normal);
            iv_alipay.setImageResource(R.drawable.ic_cart_normal);
            iv_enableBalance.setImageResource(R.drawable.ic_cart_normal);
            iv_frozenBalance.setImageResource(R.drawable.ic_cart_normal);

            iv_substitute.setImageResource(R.drawable.ic_cart_check);
            layout_code.setVisibility(View.GONE);

            layout_use_enableBalance.setVisibility(View.GONE);
            layout_use_frozenBalance.setVisibility(View.GONE);
        } else {
            tv_pay.setText("去支付");
            // In the normal route the button text defaults to a plain pay label and changes only
            // for a combined payment.
            iv_weixin.setImageResource(R.drawable.ic_cart_normal);
            iv_alipay.setImageResource(R.drawable.ic_cart_normal);
            iv_enableBalance.setImageResource(R.drawable.ic_cart_normal);
            iv_frozenBalance.setImageResource(R.drawable.ic_cart_normal);

            iv_substitute.setImageResource(R.drawable.ic_cart_normal);
            layout_code.setVisibility(View.GONE);

            layout_use_enableBalance.setVisibility(View.GONE);
            layout_use_frozenBalance.setVisibility(View.GONE);

            // The available balance is checked before the bonus; since only one can be above zero,
            // the order does not hide a second value.
            if (useBanlance > 0) {
                iv_enableBalance.setImageResource(R.drawable.ic_cart_check);
                layout_use_enableBalance.setVisibility(View.VISIBLE);
                if (flag == 0) {
                    // Shows the part left for WeChat: a total of 100 with 30 balance shows the
                    // formatted 70.
                    tv_pay.setText("微信组合支付" + CommonUtils.getTwoDecimal(amountPayable - useBanlance) + "元");
                    iv_weixin.setImageResource(R.drawable.ic_cart_check);
                    layout_code.setVisibility(View.VISIBLE);
                } else if (flag == 1) {
                    tv_pay.setText("支付宝组合支付" + CommonUtils.getTwoDecimal(amountPayable - useBanlance) + "元");
                    iv_alipay.setImageResource(R.drawable.ic_cart_check);
                    layout_code.setVisibility(View.VISIBLE);
                }
            } else if (balanceDiscount > 0) {
                // The bonus usage row is shown even when no gateway is picked, which is the state
                // where a covering bonus set flag to -1.
                iv_frozenBalance.setImageResource(R.drawable.ic_cart_check);
                layout_use_frozenBalance.setVisibility(View.VISIBLE);
                if (flag == 0) {
                    tv_pay.setText("微信组合支付" + CommonUtils.getTwoDecimal(amountPayable - balanceDiscount) + "元");
                    iv_weixin.setImageResource(R.drawable.ic_cart_check);
                    layout_code.setVisibility(View.VISIBLE);
                } else if (flag == 1) {
                    tv_pay.setText("支付宝组合支付" + CommonUtils.getTwoDecimal(amountPayable - balanceDiscount) + "元");
                    iv_alipay.setImageResource(R.drawable.ic_cart_check);
                    layout_code.setVisibility(View.VISIBLE);
                }
            } else {
                // With no balance part, only the chosen gateway's mark is set and the button keeps
                // the plain label.
                if (flag == 0) {
                    iv_weixin.setImageResource(R.drawable.ic_cart_check);
                } else if (flag == 1) {
                    iv_alipay.setImageResource(R.drawable.ic_cart_check);
                }
            }
        }
    }

    /**
     * 发送短信
     */
    private void sendSms() {
        // Requests a payment SMS code; the countdown starts only on a success response, so a
        // failed request leaves the button ready to tap again.
        RequestParams params = new RequestParams("https://www.healthlife.example/app/member/order/generateCode");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server's content text is shown in both branches, so the wording of
                    // success and failure messages comes from the server.
                    if ("success".equals(jsonObject.getString("type"))) {
                        String t = jsonObject.getString("t");
                        Gson gson = new Gson();
                        Toast.makeText(OrderPayActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                        tv_code.start();
                    } else {
                        Toast.makeText(OrderPayActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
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
     * Only request 100, the SMS screen started from the pay button, is handled; a cancelled screen
     * leaves the payment untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                // The SMS screen must return its code under the "code" extra when it reports
                // RESULT_OK.
                String verify = data.getStringExtra("code");
                balancePay(verify);
            }
        }
    }

    /**
     * 微信支付
     */
    private void wxPay(String verify) {
        // Requests a WeChat prepay order from the server, then hands the signed fields to the
        // WeChat SDK, which opens the WeChat app.
        dialog.show();
        RequestParams params = new RequestParams("https://www.healthlife.example/app/payment");
        params.addBodyParameter("orderSn", sn);
        params.addBodyParameter("paymentPluginId", "wxpayANDPlugin");
        // Code and balance amounts are sent only for a combined payment, so verify may be null in
        // the plain gateway case.
        if (useBanlance != 0 || balanceDiscount != 0) {
            params.addBodyParameter("generateCode", verify);
            params.addBodyParameter("balance", "" + useBanlance);
            params.addBodyParameter("blanceDiscount", "" + balanceDiscount);
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        // The WeChat SDK reports the outcome outside this activity, so the order
                        // number, order kind, app id and a non-recharge mark are left in static
                        // application fields for that handling.
                        MyApplication.sn = sn;
                        MyApplication.isSubstituteOrder = isSubstituteOrder;
                        // 应用注册
                        String t = jsonObject.getString("t");
                        Gson gson = new Gson();
                        WxInfo wxInfo = gson.fromJson(t, WxInfo.class);
                        // 获取微信支付的appID
                        MyApplication.WX_APPID = wxInfo.getAppid();
                        MyApplication.isRecharge = false;
                        // 通过WXAPIFactory工厂获取IWXApI的示例
                        IWXAPI api = WXAPIFactory.createWXAPI(OrderPayActivity.this,
                                wxInfo.getAppid());
                        // 将应用的appid注册到微信
                        api.registerApp(wxInfo.getAppid());
                        PayReq payRequest = new PayReq();
                        payRequest.appId = wxInfo.getAppid();
                        payRequest.partnerId = wxInfo.getPartnerid();
                        payRequest.prepayId = wxInfo.getPrepayid();
                        // "Sign=WXPay" is the fixed package value the WeChat SDK expects for app
                        // payments; the other fields are copied unchanged from the server's signed
                        // response.
                        payRequest.packageValue = "Sign=WXPay";
                        payRequest.nonceStr = wxInfo.getNoncestr();
                        payRequest.timeStamp = wxInfo.getTimestamp();
                        payRequest.sign = wxInfo.getSign();
                        api.sendReq(payRequest);
                    } else {
                        Toast.makeText(OrderPayActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Outside the try so the progress dialog also closes when the response cannot be
                // parsed.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                Toast.makeText(OrderPayActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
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
     * 支付宝支付
     */
    private void aliPay(String verify) {
        // Gets a signed Alipay order string from the server, then pays it through the Alipay SDK
        // off the main thread.
        dialog.show();
        RequestParams params = new RequestParams("https://www.healthlife.example/app/payment");
        params.addBodyParameter("orderSn", sn);
        params.addBodyParameter("paymentPluginId", "alipayAppPlugin");
        if (useBanlance != 0 || balanceDiscount != 0) {
            params.addBodyParameter("generateCode", verify);
            params.addBodyParameter("balance", "" + useBanlance);
            params.addBodyParameter("blanceDiscount", "" + balanceDiscount);
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        JSONObject t = jsonObject.getJSONObject("t");
                        final String orderInfo = t.getString("orderStr");
                        // payV2 blocks until the user finishes in the Alipay screen, so it runs on
                        // a new thread and the result is posted back as a message.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(OrderPayActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Log.i("msp", result.toString());
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                // Reading the field into a local once means the check and the send
                                // use the same handler even if onDestroy clears the field in
                                // between.
                                Handler handler = mHandler;
                                if (handler != null) {
                                    handler.sendMessage(msg);
                                }
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        Toast.makeText(OrderPayActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The dialog closes once the worker thread is started, not when the Alipay payment
                // ends.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                Toast.makeText(OrderPayActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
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
     * Handles the Alipay result on the thread that created this handler; it is created as the
     * activity is built, so that is the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The message object is the map that payV2 returned, wrapped so that its
                    // result status can be read.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.toString();
                    Log.i("info", resultInfo);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The success screen gets the same order number and order kind as after a
                        // balance-only payment.
                        Intent intent = new Intent(OrderPayActivity.this, PaySuccessActivity.class);
                        intent.putExtra("sn", sn);
                        intent.putExtra("isSubstituteOrder", isSubstituteOrder);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(OrderPayActivity.this, PayFailureActivity.class);
                        startActivity(intent);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 余额支付
     */
    private void balancePay(String verify) {
        // Pays the whole total from one balance after the SMS screen returns a code; both amounts
        // are sent, one of them always zero.
        dialog.show();
        RequestParams params = new RequestParams("https://www.healthlife.example/app/member/order/payByBalance");
        // This endpoint takes the comma-joined numbers under a plural parameter name, unlike the
        // payment endpoint.
        params.addBodyParameter("orderSns", sn);
        params.addBodyParameter("generateCode", verify);
        params.addBodyParameter("balance", "" + useBanlance);
        params.addBodyParameter("blanceDiscount", "" + balanceDiscount);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        Intent intent = new Intent(OrderPayActivity.this, PaySuccessActivity.class);
                        intent.putExtra("sn", sn);
                        intent.putExtra("isSubstituteOrder", isSubstituteOrder);
                        startActivity(intent);
                    } else {
                        Toast.makeText(OrderPayActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(OrderPayActivity.this, PayFailureActivity.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();
                // The message asks the user to check the order status, since the balance payment
                // may have gone through before the network error.
                Toast.makeText(OrderPayActivity.this, "网络异常，请查询订单支付状态", Toast.LENGTH_SHORT).show();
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
     * Mirrors the back arrow; returning true consumes the key so the default back handling does
     * not also finish the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (from == 0) {
                startActivity(new Intent(this, CartActivity.class));
            } else if (from == 1) {
                startActivity(new Intent(this, MainActivity.class));
            } else if (from == 3) {
                startActivity(new Intent(this, ProductDetailActivity.class).putExtra("productId", orders.get(0).getOrderItems().get(0).getProductId() + ""));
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
        // Clearing the handler makes an Alipay result that arrives after destruction be dropped
        // instead of opening a result screen.
        mHandler = null;
    }
}
