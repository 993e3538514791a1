/*
 * Collects a price range filter and returns it to the caller as a result. On submit, each text
 * field goes through parsePrice, and the two floats are put into the result Intent as startPrice
 * and endPrice before the activity finishes. -1 marks a blank or unparsable field. Back closes the
 * activity without setting a result.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteria.healthLife.R;

public class ProductSelectActivity extends Activity implements View.OnClickListener {

    private String productCategoryId;//商品分类Id

    private ImageView iv_back;
    private EditText et_start_price;//最低价
    private EditText et_end_price;//最高价
    private TextView tv_commit;

    private String brandId;//品牌Id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_select);

        // The category id arrives as the "id" extra from the caller.
        productCategoryId = getIntent().getStringExtra("id");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_start_price = (EditText) findViewById(R.id.et_start_price);
        et_end_price = (EditText) findViewById(R.id.et_end_price);
        tv_commit = (TextView) findViewById(R.id.tv_commit);

        iv_back.setOnClickListener(this);
        tv_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_commit:
                String sPrice = et_start_price.getText().toString();
                String ePrice = et_end_price.getText().toString();

                float startPrice = parsePrice(sPrice);
                float endPrice = parsePrice(ePrice);
                Intent resultIntent = new Intent();
                Bundle resultBundle = new Bundle();
                resultBundle.putFloat("startPrice", startPrice);
                resultBundle.putFloat("endPrice", endPrice);
                resultIntent.putExtras(resultBundle);
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
        }
    }

    /**
     * Turns a field's text into a price: "" and "abc" both give -1, "12.5" gives 12.5, and a
     * negative entry such as "-3" passes through as -3.
     */
    private static float parsePrice(String s) {
        if (TextUtils.isEmpty(s)) {
            return -1;
        }
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
