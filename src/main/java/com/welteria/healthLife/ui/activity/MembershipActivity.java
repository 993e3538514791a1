/*
 * Shows a list filled by MembershipAdapter under a back icon that closes the screen. onCreate sets
 * the layout, looks up both views, attaches the adapter and then wires the back button.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.MembershipAdapter;

public class MembershipActivity extends Activity {

    private ImageView iv_back;
    private ListView listView;
    private MembershipAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        listView = (ListView) findViewById(R.id.listView);

        // The adapter gets this activity as its context, so it lives no longer than the screen.
        adapter = new MembershipAdapter(this);
        listView.setAdapter(adapter);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
