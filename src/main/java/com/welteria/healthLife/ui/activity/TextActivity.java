/*
 * Displays the string passed in the launching Intent's text extra, with a back button that
 * finishes the activity.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteria.healthLife.R;

public class TextActivity extends Activity {
    private ImageView iv_back;
    private TextView textView;
    private String text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        text = getIntent().getStringExtra("text");
        iv_back = (ImageView)findViewById(R.id.iv_back);
        textView = (TextView)findViewById(R.id.textView);
        // A missing extra is shown as an empty string instead of passing null to setText.
        if(text == null){
            textView.setText("");
        }else {
            textView.setText(text);
        }

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
