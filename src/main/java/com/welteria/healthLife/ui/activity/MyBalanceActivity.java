/*
 * Shows three account figures, total, available and frozen, fetched with an xUtils GET each time
 * the activity starts. It also opens the account detail, recharge and transfer screens. The three
 * float fields are written by the request callback and read by onClick, so a tap before the first
 * successful response passes 0. The User from the launching intent's "user" extra is only handed
 * on to the account detail screen.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.User;
import com.welteria.healthLife.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyBalanceActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_account_detail, tv_balance, tv_enableBalance, tv_frozenBalance, tv_recharge, tv_transfer;

    /**
     * These floats stay 0 until a success response arrives; the server's doubles are narrowed to
     * float when stored.
     */
    private float balance;
    private float enableBalance;
    private float frozenBalance;

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_balance);

        user = (User) getIntent().getSerializableExtra("user");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_account_detail = (TextView) findViewById(R.id.tv_account_detail);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_enableBalance = (TextView) findViewById(R.id.tv_enableBalance);
        tv_frozenBalance = (TextView) findViewById(R.id.tv_frozenBalance);
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        tv_transfer = (TextView) findViewById(R.id.tv_transfer);

        iv_back.setOnClickListener(this);
        tv_account_detail.setOnClickListener(this);
        tv_recharge.setOnClickListener(this);
        tv_transfer.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart refreshes the figures on every return from the recharge or transfer
        // screens.
        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams("https://www.healthcenter.example/app/member/member/info");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Only a "success" type updates anything; other types, errors and
                    // cancellations leave the old values and views as they were. A JSONException
                    // stops the update partway: if frozenBalance is missing, balance and
                    // enableBalance are already stored, but none of the three views is updated.
                    if ("success".equals(object.getString("type"))) {
                        JSONObject jsonObject = object.getJSONObject("t");
                        balance = (float) jsonObject.getDouble("balance");
                        enableBalance = (float) jsonObject.getDouble("enableBalance");
                        frozenBalance = (float) jsonObject.getDouble("frozenBalance");

                        tv_balance.setText(CommonUtils.getTwoDecimal(balance));
                        tv_enableBalance.setText(CommonUtils.getTwoDecimal(enableBalance));
                        tv_frozenBalance.setText(CommonUtils.getTwoDecimal(frozenBalance));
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
                Intent intent2 = new Intent(this, RechargeActivity.class);
                // Recharge gets the total balance, while transfer gets the available balance under
                // the same "balance" key.
                intent2.putExtra("balance", balance);
                startActivity(intent2);
                break;
            case R.id.tv_transfer:
                Intent intent3 = new Intent(this, TransferActivity.class);
                intent3.putExtra("balance", enableBalance);
                startActivity(intent3);
                break;
            default:
                break;
        }
    }
}
