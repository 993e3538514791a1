/*
 * Shows the result of a finished transfer: the amount and the target card, from the "amount" and
 * "bankCard" extras. The back icon and the complete button both just close the screen.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.BankCard;

/**
 * 转账成功
 */
public class TransferSuccessActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_amount, tv_bank, tv_complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_success);
        String amount = getIntent().getStringExtra("amount");
        BankCard bankCard = (BankCard) getIntent().getSerializableExtra("bankCard");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_bank = (TextView) findViewById(R.id.tv_bank);
        tv_complete = (TextView) findViewById(R.id.tv_complete);

        // The amount string is shown as given after the currency sign; no formatting is applied.
        tv_amount.setText("￥" + amount);
        String bankNumber = bankCard.getBankNumber();
        // Shows the card name with its last four digits: a number ending in 1234 shows "(尾号
        // 1234)". This needs a non-null bankCard extra and a card number of at least four
        // characters.
        tv_bank.setText(bankCard.getName() + "(尾号 " + bankNumber.substring(bankNumber.length() - 4) + ")");

        iv_back.setOnClickListener(this);
        tv_complete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both ids fall through to the same finish call.
            case R.id.iv_back:
            case R.id.tv_complete:
                finish();
                break;
        }
    }
}
