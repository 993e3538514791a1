/*
 * Confirms a payment by showing the order number from the "sn" extra. Each of its two buttons
 * starts the next screen and finishes this one, so going back does not return here. The
 * "isSubstituteOrder" extra, false by default, decides which order list the look-order button
 * opens.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welteria.healthLife.R;

public class PaySuccessActivity extends Activity implements View.OnClickListener {
    private TextView tv_sn, tv_look_order, tv_back_home;
    private boolean isSubstituteOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        Intent intent = getIntent();
        isSubstituteOrder = intent.getBooleanExtra("isSubstituteOrder", false);
        tv_sn = findViewById(R.id.tv_sn);
        tv_look_order = findViewById(R.id.tv_look_order);
        tv_back_home = findViewById(R.id.tv_back_home);
        // A missing "sn" extra is shown as "订单号：null" because of string concatenation.
        tv_sn.setText("订单号：" + intent.getStringExtra("sn"));
        tv_look_order.setOnClickListener(this);
        tv_back_home.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_look_order:
                // true opens SubstituteOrderActivity; false or an absent extra opens
                // MyOrderActivity.
                if (isSubstituteOrder) {
                    startActivity(new Intent(this, SubstituteOrderActivity.class));
                } else {
                    startActivity(new Intent(this, MyOrderActivity.class));
                }
                finish();
                break;
            case R.id.tv_back_home:
                // Starts MainActivity with a plain intent and no flags, then closes this screen.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            default:
                break;
        }
    }
}
