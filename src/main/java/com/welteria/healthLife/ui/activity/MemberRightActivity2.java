/*
 * Shows a grid of member benefits through MemberRightAdapter2, which receives only the context,
 * plus a back button and a row that opens MemberRightActivity. No data is loaded here, and both
 * clicks go through the single onClick.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welteria.healthLife.R;
import com.welteria.healthLife.view.MyGridView;

/**
 * 会员权益：九项固定权益，layout_my_right进入会员展示界面
 */
public class MemberRightActivity2 extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private LinearLayout layout_my_right;
    private MyGridView gridView;
    private MemberRightAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_right2);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        layout_my_right = (LinearLayout) findViewById(R.id.layout_my_right);
        gridView = (MyGridView) findViewById(R.id.gridView);

        adapter = new MemberRightAdapter2(this);
        gridView.setAdapter(adapter);

        iv_back.setOnClickListener(this);
        layout_my_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in onCreate reach this switch; any other id falls through
        // and nothing happens.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_my_right:
                // This screen is not finished, so going back from MemberRightActivity returns
                // here.
                startActivity(new Intent(this, MemberRightActivity.class));
                break;
        }
    }

}
