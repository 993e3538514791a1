/*
 * Lets the user ask the householder to pay for an order on their behalf. onCreate reads the order
 * sn, amount and householder name from the launching Intent and shows them. Tapping the request
 * button posts the sn to the pay-for-another endpoint. A success reply shows a confirmation toast
 * and opens MyOrderActivity with isSubstitute set; otherwise a toast shows the server's content
 * message or a failure notice.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteria.healthLife.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 代付请求
 */
public class SubstituteRequestActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_householder,tv_amount,tv_request;
    /**
     * Filled once from the Intent extras in onCreate; sn is sent as orderSns, while family and
     * amount are only displayed.
     */
    private String sn,family;
    private float amount;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_substitute_request);

        Intent intent = getIntent();
        sn = intent.getStringExtra("sn");
        // Defaults to 0 when the extra is absent, so the label would read ￥0.0.
        amount = intent.getFloatExtra("amount",0);
        family = intent.getStringExtra("family");

        iv_back = (ImageView)findViewById(R.id.iv_back);
        tv_householder = (TextView)findViewById(R.id.tv_householder);
        tv_amount = (TextView)findViewById(R.id.tv_amount);
        tv_request = (TextView)findViewById(R.id.tv_request);

        // Html.fromHtml renders the householder name in a coloured span inside the prompt; a null
        // name becomes the literal text null through string concatenation.
        tv_householder.setText(Html.fromHtml("向户主<font color='#FFA878'>"
                +family+"</font>发送代付请求，让他(她)帮你买单!"));
        // Concatenation uses Java's default float text, for example 12.5f shows as ￥12.5 and 10f
        // as ￥10.0.
        tv_amount.setText("￥"+amount);

        iv_back.setOnClickListener(this);
        tv_request.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_request:
                requestSubstitute();
                break;
        }
    }

    private void requestSubstitute() {
        RequestParams params = new RequestParams("https://www.shop.example/app/member/order/pay_for_another");
        params.addBodyParameter("orderSns",sn);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info",result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    String type = jsonObject.getString("type");
                    // On success this activity is not finished, so pressing back from
                    // MyOrderActivity returns here.
                    if("success".equals(type)){
                        Toast.makeText(SubstituteRequestActivity.this,"代付请求已发送，请耐心等待，或通知对方!",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(SubstituteRequestActivity.this,MyOrderActivity.class);
                        intent.putExtra("isSubstitute",true);
                        startActivity(intent);
                    }else {
                        // Any reply type other than success shows the server's content field as
                        // the toast text.
                        Toast.makeText(SubstituteRequestActivity.this,jsonObject.getString("content"),Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request only shows a retry hint; nothing is resent automatically.
                Toast.makeText(SubstituteRequestActivity.this,"代付请求发送失败，请稍后重试!",Toast.LENGTH_SHORT).show();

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
