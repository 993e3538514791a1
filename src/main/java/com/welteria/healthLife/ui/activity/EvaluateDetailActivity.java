/*
 * Shows one product review. The product image and name come from the EvaluateProduct in intent
 * extra "evaluateProduct", while the score, text, date and photos are fetched from the server by
 * product id and order item id. Tapping a photo opens PhotoPagerActivity with the whole photo list
 * and the tapped index. The fetched Evaluate sits in a field shared by the network callback and
 * the grid click listener.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.EvaluateImageAdapter;
import com.welteria.healthLife.model.Evaluate;
import com.welteria.healthLife.model.EvaluateProduct;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.view.MyGridView;
import com.welteria.healthLife.view.StarBar;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class EvaluateDetailActivity extends Activity {

    private ImageView iv_back;
    private ImageView iv_product;
    private TextView tv_name;
    private StarBar star_score;
    private TextView tv_content;
    private TextView tv_time;
    private MyGridView gridView;
    /**
     * Read once in onCreate and used both for display and for the request parameters.
     */
    private EvaluateProduct evaluateProduct;
    /**
     * Null until the reviewDetail request succeeds. The grid only gets items once its adapter is
     * set in that same success path, so the click listener reads this field only after it is
     * filled.
     */
    private Evaluate evaluate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_detail);
        evaluateProduct = (EvaluateProduct) getIntent().getSerializableExtra("evaluateProduct");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_product = (ImageView) findViewById(R.id.iv_product);
        tv_name = (TextView) findViewById(R.id.tv_name);
        star_score = (StarBar) findViewById(R.id.star_score);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_time = (TextView) findViewById(R.id.tv_time);
        gridView = (MyGridView) findViewById(R.id.gridView);

        // One set of options: stretch the image to fill the view, use default_img as both the
        // placeholder and the failure image, and keep the memory cache on.
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.default_img)
                .setFailureDrawableId(R.drawable.default_img).setUseMemCache(true).build();
        // A value starting with "http" (which also covers "https") is used as a full URL. Any
        // other value is treated as a relative path and joined to a fixed image host prefix. A
        // null image leaves the view as laid out.
        if (evaluateProduct.getImage() != null) {
            if (evaluateProduct.getImage().startsWith("http")) {
                x.image().bind(iv_product, evaluateProduct.getImage(), options);
            } else {
                x.image().bind(iv_product, "https://img11.360buyimg.com/n7/" + evaluateProduct.getImage(), options);
            }
        }
        tv_name.setText(evaluateProduct.getName());

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EvaluateDetailActivity.this, PhotoPagerActivity.class);
                // The list is cast to Serializable for the extra, which works only if the runtime
                // list type is serializable. The grid adapter was built from this same list, so
                // the grid position is also the index into it.
                intent.putExtra("photos", (Serializable) evaluate.getReviewImages());
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initData();
    }

    private void initData() {
        // The review is identified by the product id together with the order item id.
        RequestParams params = new RequestParams("http://www.app-server.example/app/review/reviewDetail");
        params.addQueryStringParameter("productId", evaluateProduct.getId());
        params.addQueryStringParameter("orderItemId", evaluateProduct.getOrderItemId());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // On "success", "t" is mapped to Evaluate and fills the star bar, the text,
                    // the date (formatted by CommonUtils.getDay) and the photo grid. Any other
                    // type shows the server's "content" message. JSON errors are only printed.
                    if ("success".equals(jsonObject.getString("type"))) {
                        Gson gson = new Gson();
                        evaluate = gson.fromJson(jsonObject.getString("t"), Evaluate.class);
                        star_score.setStarMark(evaluate.getScore());
                        tv_content.setText(evaluate.getContent());
                        tv_time.setText(CommonUtils.getDay(evaluate.getCreatedDate()));
                        gridView.setAdapter(new EvaluateImageAdapter(EvaluateDetailActivity.this, evaluate.getReviewImages()));
                    } else {
                        Toast.makeText(EvaluateDetailActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("info", "reviewDetail request failed", ex);
                // A network failure only shows a toast. The screen stays open with the product
                // info but without the review.
                Toast.makeText(EvaluateDetailActivity.this, "评价详情加载失败", Toast.LENGTH_SHORT).show();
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
