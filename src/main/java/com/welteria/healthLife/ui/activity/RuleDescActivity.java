/*
 * Shows the product rebate rules held in its own layout. Tapping the back icon closes it.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welteria.healthLife.R;

/**
 * 产品返利规则说明
 */
public class RuleDescActivity extends Activity {

    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule_desc);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        // This is the only behaviour the screen has.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
