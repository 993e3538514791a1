/*
 * A fuller balance screen that fetches a balance summary, maps its "t" object onto a Balance with
 * Gson, and shows eleven figures from it. Two sections are shown or hidden by data: layout_lwf by
 * the user's rights rank from the launching intent, and layout_cpjltc by the Balance manager flag.
 * The Balance field is null until the first success response; clicks on recharge and transfer are
 * ignored until then. Other taps open detail screens.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Balance;
import com.welteria.healthLife.model.User;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyBalanceActivity2 extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_account_detail, tv_recharge, tv_transfer;
    private LinearLayout layout_recharge, layout_discount, layout_lwf, layout_benefit,layout_cpjltc;
    private TextView tv_balance, tv_todayRecharge, tv_blanceDiscount, tv_totalDiscount, tv_allRecharge,
            tv_rebate, tv_allRebate, tv_todayStock, tv_allStock, tv_productRebate, tv_allProductRebate, tv_tip;

    private Balance balance;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_balance2);

        // The launching intent must supply a User under "user", since the rights check below calls
        // a method on it.
        user = (User) getIntent().getSerializableExtra("user");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_account_detail = (TextView) findViewById(R.id.tv_account_detail);
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        tv_transfer = (TextView) findViewById(R.id.tv_transfer);
        layout_recharge = (LinearLayout) findViewById(R.id.layout_recharge);
        layout_discount = (LinearLayout) findViewById(R.id.layout_discount);
        layout_lwf = (LinearLayout) findViewById(R.id.layout_lwf);
        layout_benefit = (LinearLayout) findViewById(R.id.layout_benefit);
        layout_cpjltc = (LinearLayout) findViewById(R.id.layout_cpjltc);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_todayRecharge = (TextView) findViewById(R.id.tv_todayRecharge);
        tv_blanceDiscount = (TextView) findViewById(R.id.tv_blanceDiscount);
        tv_totalDiscount = (TextView) findViewById(R.id.tv_totalDiscount);
        tv_allRecharge = (TextView) findViewById(R.id.tv_allRecharge);
        tv_rebate = (TextView) findViewById(R.id.tv_rebate);
        tv_allRebate = (TextView) findViewById(R.id.tv_allRebate);
        tv_todayStock = (TextView) findViewById(R.id.tv_todayStock);
        tv_allStock = (TextView) findViewById(R.id.tv_allStock);
        tv_productRebate = (TextView) findViewById(R.id.tv_productRebate);
        tv_allProductRebate = (TextView) findViewById(R.id.tv_allProductRebate);
        tv_tip = (TextView) findViewById(R.id.tv_tip);

        // Comparing from the constant side means a null rank falls through to hiding the section
        // instead of throwing.
        if ("diamondRights".equals(user.getRightsRank())) {
            layout_lwf.setVisibility(View.VISIBLE);
        } else {
            layout_lwf.setVisibility(View.GONE);
        }

        iv_back.setOnClickListener(this);
        tv_account_detail.setOnClickListener(this);
        tv_recharge.setOnClickListener(this);
        tv_transfer.setOnClickListener(this);
        layout_recharge.setOnClickListener(this);
        layout_discount.setOnClickListener(this);
        layout_lwf.setOnClickListener(this);
        layout_benefit.setOnClickListener(this);
        layout_cpjltc.setOnClickListener(this);
        
        // Because onStart always follows onCreate, a first launch sends two requests, and
        // whichever response arrives last sets the views.
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams("https://www.healthcenter.example/app/member/member/balanceInfo");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if ("success".equals(object.getString("type"))) {
                        // The "t" value is read back as JSON text and handed to Gson, which maps
                        // its keys onto Balance fields.
                        String json = object.getString("t");
                        Gson gson = new Gson();
                        balance = gson.fromJson(json, Balance.class);

                        // Only a manager value of exactly 1 shows the section; 0 or any other
                        // value hides it. This is checked again on every response.
                        if (balance.getManager() == 1){
                            layout_cpjltc.setVisibility(View.VISIBLE);
                        }else {
                            layout_cpjltc.setVisibility(View.GONE);
                        }
                        
                        // getBalance is turned into text by concatenation, while the other getters
                        // are passed straight to setText.
                        tv_balance.setText(balance.getBalance() + "");
                        tv_todayRecharge.setText(balance.getTodayRecharge());
                        tv_allRecharge.setText(balance.getAllRecharge());
                        tv_rebate.setText(balance.getRebate());
                        tv_allRebate.setText(balance.getAllRebate());
                        tv_todayStock.setText(balance.getTodayStock());
                        // tv_allStock shows getTotalRights rather than a stock getter.
                        tv_allStock.setText(balance.getTotalRights());
                        tv_productRebate.setText(balance.getProductRebate());
                        tv_allProductRebate.setText(balance.getAllProductRebate());
                        tv_blanceDiscount.setText(balance.getBlanceDiscount());
                        tv_totalDiscount.setText(balance.getTotalDiscount());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_account_detail:
                Intent intent1 = new Intent(this, AccountDetailActivity.class);
                intent1.putExtra("user", user);
                startActivity(intent1);
                break;
            case R.id.tv_recharge:
                if (balance == null) {
                    break;
                }
                Intent intent2 = new Intent(this, RechargeActivity.class);
                // balance stays null until a success response arrives. These two branches call
                // getBalance on it only once it is set.
                intent2.putExtra("balance", balance.getBalance());
                startActivity(intent2);
                break;
            case R.id.tv_transfer:
                if (balance == null) {
                    break;
                }
                Intent intent3 = new Intent(this, TransferActivity.class);
                // Transfer gets the same full balance as recharge, unlike MyBalanceActivity, which
                // sends only the available balance.
                intent3.putExtra("balance", balance.getBalance());
                startActivity(intent3);
                break;
            // The remaining screens open with no extras and do not depend on the fetched Balance.
            case R.id.layout_recharge:
                startActivity(new Intent(this, RechargeDetailActivity.class));
                break;
            case R.id.layout_discount:
                startActivity(new Intent(this, DiscountActivity.class));
                break;
            // A section set to GONE takes no clicks, so only diamondRights users reach this case,
            // and only managers reach the layout_cpjltc case.
            case R.id.layout_lwf:
                startActivity(new Intent(this, MyServiceChargeActivity.class));
                break;
            case R.id.layout_benefit:
                startActivity(new Intent(this, ContributeSystemActivity.class));
                break;
            case R.id.layout_cpjltc:
                startActivity(new Intent(this, ProductManagerActivity.class));
                break;
            default:
                break;
        }
    }
}
