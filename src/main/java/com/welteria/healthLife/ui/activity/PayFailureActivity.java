/*
 * Shows a payment failure screen with two choices: open the main screen, or close this screen to
 * return to the one below it.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welteria.healthLife.R;

public class PayFailureActivity extends Activity implements View.OnClickListener {
    private TextView tv_continue_pay, tv_back_home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_failure);
        initView();
    }

    private void initView() {
        tv_continue_pay = findViewById(R.id.tv_continue_pay);
        tv_back_home = findViewById(R.id.tv_back_home);
        tv_continue_pay.setOnClickListener(this);
        tv_back_home.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back_home:
                // Opens MainActivity without finishing this screen.
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.tv_continue_pay:
                // Finishing returns to the activity underneath; OrderPayActivity2 does not finish
                // itself when it opens this screen, so that is usually the payment screen.
                finish();
                break;
            default:
                break;
        }
    }
}
