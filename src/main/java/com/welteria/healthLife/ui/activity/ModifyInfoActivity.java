/*
 * Edits a single text value for its caller: "title" and the current "content" arrive as extras,
 * saving returns the trimmed text under "content" with RESULT_OK, and back closes without setting
 * a result.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteria.healthLife.R;

public class ModifyInfoActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_save;
    private EditText et_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_info);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_save = (TextView) findViewById(R.id.tv_save);
        et_content = (EditText) findViewById(R.id.et_content);

        String title = getIntent().getStringExtra("title");
        tv_title.setText(title);
        // The hint is built from the title: a title of "昵称" gives "请输入昵称", and a missing title
        // gives "请输入null" through string concatenation.
        et_content.setHint("请输入" + title);
        et_content.setText(getIntent().getStringExtra("content"));
        // Places the cursor after the prefilled text so typing continues at its end.
        et_content.setSelection(et_content.getText().length());

        iv_back.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // No result is set here, so the caller receives Android's default RESULT_CANCELED.
                finish();
                break;
            case R.id.tv_save:
                Intent intent = new Intent();
                // The value is trimmed, so input made only of spaces comes back as an empty
                // string.
                intent.putExtra("content", et_content.getText().toString().trim());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
