/*
 * Withdraws balance to a chosen bank card in several steps. The balance arrives as an Intent
 * extra. Each onStart checks the stored idcard preference and, if it is empty, shows a dialog that
 * either opens MyInfoActivity or closes this screen. The user picks a card through
 * BankCardManagerActivity (request 100) and enters an amount, and confirm checks the card, the
 * amount and the balance before opening TransferVerifyActivity (request 200). The code returned
 * from that screen is posted with the card id and amount, and a success reply opens
 * TransferSuccessActivity.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.BankCard;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.utils.SharedPreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TransferActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_detail,tv_name,tv_bankNumber,tv_balance,tv_confirm;
    private EditText et_amount;
    private LinearLayout layout_bank_card;
    /**
     * Holds the one go-to-info dialog, so a later showGoInfo call can dismiss the earlier one
     * first.
     */
    private Dialog dialog;
    private float balance;
    /**
     * Null until a card comes back from request 100; confirm refuses to go on while it is null.
     */
    private BankCard bankCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        balance = getIntent().getFloatExtra("balance",0);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        tv_detail = (TextView)findViewById(R.id.tv_detail);
        layout_bank_card = (LinearLayout)findViewById(R.id.layout_bank_card);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_bankNumber = (TextView)findViewById(R.id.tv_bankNumber);
        et_amount = (EditText)findViewById(R.id.et_amount);
        tv_balance = (TextView)findViewById(R.id.tv_balance);
        tv_confirm = (TextView)findViewById(R.id.tv_confirm);

        tv_balance.setText(balance+"元");

        iv_back.setOnClickListener(this);
        tv_detail.setOnClickListener(this);
        layout_bank_card.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every onStart, so coming back from MyInfoActivity without a saved id card
        // shows the dialog again.
        String idCard = (String) SharedPreferenceUtils.get(this,"idcard","");
        if(TextUtils.isEmpty(idCard)){
            showGoInfo();
        }
    }

    private void showGoInfo() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_go_info, null);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        // Dismissing a dialog still on screen before building a new one keeps repeated onStart
        // calls from stacking copies.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(this, R.style.NoFrameNoDim_Dialog);
        dialog.setContentView(view);
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Fixed 240dp width converted to pixels for the current screen density.
        lp.width = CommonUtils.dip2px(this, 240);
        window.setAttributes(lp);
        // Cancel both dismisses the dialog and finishes the activity.
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        // Confirm opens MyInfoActivity but keeps this activity, so the check in onStart runs again
        // when the user returns.
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransferActivity.this, MyInfoActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_detail:
                startActivity(new Intent(this,TransferDetailActivity.class));
                break;
            case R.id.layout_bank_card:
                startActivityForResult(new Intent(this,BankCardManagerActivity.class),100);
                break;
            case R.id.tv_confirm:
                // Checks run in this order: card chosen, amount not empty, amount parses as a
                // float, amount not above the balance. Example: with a balance of 100, an amount
                // of 150 stops at the balance check, while 50 opens verification.
                String amount = et_amount.getText().toString();
                if(bankCard==null){
                    Toast.makeText(TransferActivity.this,"请选择银行卡",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(amount)){
                    Toast.makeText(TransferActivity.this,"请输入提现金额",Toast.LENGTH_SHORT).show();
                }else if(!isAmountValid(amount)){
                    Toast.makeText(TransferActivity.this,"请输入提现金额",Toast.LENGTH_SHORT).show();
                }else if(balance< Float.parseFloat(amount)){
                    Toast.makeText(TransferActivity.this,"余额不足",Toast.LENGTH_SHORT).show();
                }else {
                    // The amount is not passed along; onActivityResult re-reads the edit text when
                    // request 200 returns.
                    Intent intent = new Intent(this,TransferVerifyActivity.class);
                    startActivityForResult(intent,200);
                }
                break;
        }
    }

    /**
     * Accepts any string Float.parseFloat accepts, such as 12.5 or 1e2.
     */
    private boolean isAmountValid(String amount){
        try {
            Float.parseFloat(amount);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled, so a cancelled card picker or verification leaves
        // everything as it was.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 100:
                    // The picked card comes back as a Serializable extra; only the last four
                    // digits of its number are shown, so 12345678 becomes (尾号 5678).
                    bankCard = (BankCard) data.getSerializableExtra("bankCard");
                    tv_name.setText(bankCard.getName());
                    String bankNumber = bankCard.getBankNumber();
                    tv_bankNumber.setText("(尾号 "+bankNumber.substring(bankNumber.length()-4)+")");
                    break;
                case 200:
                    // The verification code and the current amount text go straight to transfer.
                    String code = data.getStringExtra("code");
                    String amount = et_amount.getText().toString();
                    transfer(code,amount);
                    break;
            }
        }
    }

    /**
     * Posts the card id, the verification code and the amount; amount is final so the callback can
     * pass the same value on to the success screen.
     */
    private void transfer(final String code, final String amount){
        RequestParams params = new RequestParams("https://www.shop.example/app/member/withdrawal/save");
        params.addBodyParameter("bankId",bankCard.getId());
        params.addBodyParameter("generateCode",code);
        params.addBodyParameter("amount",amount);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info",result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    String type = jsonObject.getString("type");
                    // Success opens TransferSuccessActivity with the amount string and the card;
                    // this activity stays on the back stack.
                    if("success".equals(type)){
                        Intent intent = new Intent(TransferActivity.this,TransferSuccessActivity.class);
                        intent.putExtra("amount",amount);
                        intent.putExtra("bankCard",bankCard);
                        startActivity(intent);
                    }else {
                        Toast.makeText(TransferActivity.this,jsonObject.getString("content"),Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // An unparseable reply leaves the outcome unknown, so the toast sends the user
                    // to the withdrawal detail list instead of reporting a failure.
                    e.printStackTrace();
                    Toast.makeText(TransferActivity.this,"提现结果未知，请查看提现明细",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request also points the user to the detail list; nothing is retried.
                Toast.makeText(TransferActivity.this,"提现请求失败，请查看提现明细",Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

}
