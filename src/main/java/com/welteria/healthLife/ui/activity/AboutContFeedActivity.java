/*
 * Shows a static layout and closes itself when the back icon is tapped.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welteria.healthLife.R;

/**
 * 关于贡献回馈
 */
public class AboutContFeedActivity extends Activity {

    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_cont_feed);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        // finish is called without setResult, so nothing is handed back to the caller.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
