/*
 * Lets the user post a question about the product passed as the "product" intent extra. onCreate
 * shows the product's image and name. Submit trims the text and rejects empty input, and
 * saveQuestion then posts the product id and text, shows the server's message, and closes the
 * screen on success.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Product;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AskQuestionActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private ImageView iv_product;
    private TextView tv_name;
    private EditText et_content;
    private TextView tv_submit;
    /**
     * Read from the intent in onCreate and dereferenced there and in saveQuestion without a null
     * check, so the extra must be present.
     */
    private Product product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_question);
        product = (Product) getIntent().getSerializableExtra("product");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_product = (ImageView) findViewById(R.id.iv_product);
        tv_name = (TextView) findViewById(R.id.tv_name);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        // Images are stretched with FIT_XY, default_img is shown while loading and on failure, and
        // results go to the memory cache.
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.default_img)
                .setFailureDrawableId(R.drawable.default_img).setUseMemCache(true).build();
        // With no image the view keeps whatever the layout gives it.
        if (product.getImage() != null) {
            // Values starting with "http" are used as full URLs. Anything else is treated as a
            // path and appended to the fixed image host prefix.
            if (product.getImage().startsWith("http")) {
                x.image().bind(iv_product, product.getImage(), options);
            } else {
                x.image().bind(iv_product, "https://img11.360buyimg.com/n7/" + product.getImage(), options);
            }
        }
        tv_name.setText(product.getName());

        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_submit:
                String content = et_content.getText().toString().trim();
                // Trimmed first, so whitespace-only input counts as empty.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "请输入您的问题", Toast.LENGTH_SHORT).show();
                } else {
                    saveQuestion(content);
                }
                break;
        }
    }

    // 发布问答
    private void saveQuestion(String content) {
        RequestParams params = new RequestParams("http://www.app-server.example/app/consultation/save");
        params.addBodyParameter("productId", product.getId());
        params.addBodyParameter("content", content);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server's message is shown for any reply that parses, and the screen
                    // closes only when type is "success".
                    Toast.makeText(AskQuestionActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    if ("success".equals(jsonObject.getString("type"))) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network failure the screen stays open with the typed text, so the user can
                // submit again.
                Toast.makeText(AskQuestionActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();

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
