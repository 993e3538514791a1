/*
 * Lets a user rate and review a purchased product, with up to photoMaxCount photos. The product
 * arrives as a serialized EvaluateProduct extra, and its image is shown at the top. Below it, a
 * grid lists the chosen photos; tapping a photo opens a preview, and tapping the trailing cell
 * opens the picker. Both the picker and the preview report back through onActivityResult, which
 * rebuilds the grid from selectedPhotos. Submit checks the score and text and shows a progress
 * dialog. With photos it uploads them first and then saves the review with the returned image
 * reference; without photos it saves directly.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.PhotoAdapter;
import com.welteria.healthLife.model.EvaluateProduct;
import com.welteria.healthLife.utils.ImageUtil;
import com.welteria.healthLife.view.StarBar;
import com.welteria.healthLife.view.ToastDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PublishEvaluateActivity extends Activity implements View.OnClickListener {

    private EvaluateProduct evaluateProduct;

    private ImageView iv_back;
    private TextView tv_submit;

    private ImageView iv_product;//商品头像
    private StarBar star_score;//评分
    private EditText et_content;//内容
    private GridView gridView;

    /**
     * Paths of the chosen photos. The pickers receive them through setSelected, and PhotoAdapter
     * is built on them. Their count decides which grid position is the add cell.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    private PhotoAdapter photoAdapter;
    /**
     * Limit handed to the picker. When the selection reaches exactly this count, onActivityResult
     * calls setHidden(true) on the new adapter.
     */
    private int photoMaxCount = 6;//照片最大张数
    private int currentClickId = -1;//当前操作的id

    /**
     * Image reference taken from the upload reply's t field and sent as the "list" parameter of
     * saveEvaluate. It keeps its initial value when no photos are uploaded.
     */
    private String images = "";
    private ToastDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_evaluate);

        dialog = new ToastDialog(this);
        evaluateProduct = (EvaluateProduct) getIntent().getSerializableExtra("evaluateProduct");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        iv_product = (ImageView) findViewById(R.id.iv_product);
        star_score = (StarBar) findViewById(R.id.star_score);
        et_content = (EditText) findViewById(R.id.et_content);
        gridView = (GridView) findViewById(R.id.gridView);

        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.default_img)
                .setFailureDrawableId(R.drawable.default_img).setUseMemCache(true).build();
        // The image is bound only when the product has one. Values starting with "http" are used
        // as full URLs; any other value is appended to a fixed base URL.
        if (evaluateProduct.getImage() != null) {
            if (evaluateProduct.getImage().startsWith("http")) {
                x.image().bind(iv_product, evaluateProduct.getImage(), options);
            } else {
                x.image().bind(iv_product, "https://img11.360buyimg.com/n7/"+evaluateProduct.getImage(), options);
            }
        }
        photoAdapter = new PhotoAdapter(this, selectedPhotos);
        gridView.setAdapter(photoAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to size-1 are photos and open the preview at the tapped photo.
                // Position size is the trailing cell and opens the picker. For example, with 3
                // photos, tapping position 3 opens the picker with those 3 preselected.
                if (selectedPhotos != null && selectedPhotos.size() != position) {
                    PhotoPreview.builder()
                            .setPhotos(selectedPhotos)
                            .setCurrentItem(position)
                            .start(PublishEvaluateActivity.this);
                } else {
                    PhotoPicker.builder()
                            .setPhotoCount(photoMaxCount)
                            .setShowCamera(true)
                            .setSelected(selectedPhotos)
                            .start(PublishEvaluateActivity.this);
                }
            }
        });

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
                // The star mark is truncated to an int, so 3.7 becomes 3 and any mark below 1
                // becomes 0, which the check below rejects.
                int score = (int) star_score.getStarMark();
                // The text is trimmed first, so content made only of spaces counts as empty.
                String content = et_content.getText().toString().trim();
                if (score==0){
                    Toast.makeText(this, "请对商品进行评分！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(content)){
                    Toast.makeText(this, "请输入评价内容！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is shown before either request; each request's callbacks are
                // responsible for dismissing it.
                dialog.show();
                // When photos exist, saveEvaluate runs only after a successful upload, so that
                // images holds the server's reference when the review is posted.
                if (selectedPhotos.size()>0) {
                    uploadImages(score,content);
                }else {
                    saveEvaluate(score,content);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 233: photo picker, 666: photo preview
            if (requestCode == 233 || requestCode == 666) {
                // A missing result intent or a missing SELECTED_PHOTOS extra leaves list null,
                // which results in an empty selection.
                List<String> list = null;
                if (data != null) {
                    list = data.getStringArrayListExtra("SELECTED_PHOTOS");
                }
                selectedPhotos.clear();
                if (list != null) {
                    selectedPhotos.addAll(list);
                }
                // A fresh adapter is built and set, rather than the old one being notified, so the
                // hidden flag applies from its creation.
                photoAdapter = new PhotoAdapter(this, selectedPhotos);
                if (selectedPhotos.size() == photoMaxCount) {
                    photoAdapter.setHidden(true);
                } else {
                    photoAdapter.setHidden(false);
                }
                gridView.setAdapter(photoAdapter);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull  int[] grantResults) {
        // Only the first grant result is checked. On a grant, the picker opens only when
        // currentClickId is not -1; on a refusal, a toast explains that the action cannot run.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (currentClickId != -1) {
                PhotoPicker.builder()
                        .setPhotoCount(photoMaxCount)
                        .setShowCamera(true)
                        .setSelected(selectedPhotos)
                        .start(this);
            }
        } else {
            Toast.makeText(this, "No read storage permission! Cannot perform the action.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(@NonNull String permission) {
        return false;
    }

    /**
     * Before upload, each selected photo is written out by ImageUtil.bitmap2File under its own
     * file name, and the returned path is sent as a multipart "file" part. On a success reply, the
     * server message is shown, t is stored in images, the written copies are deleted from
     * ImageUtil.filePath, and saveEvaluate is called. A non-success type, a malformed body or a
     * network error dismisses the dialog without saving.
     */
    private void uploadImages(final int score,final String content) {
        RequestParams params = new RequestParams("http://www.healthlife.example/app/review/upload_product_image");
        List<KeyValue> list = new ArrayList<>();
        for (int i=0;i<selectedPhotos.size();++i){
            String filePath = ImageUtil.bitmap2File(selectedPhotos.get(i), new File(selectedPhotos.get(i)).getName());
            list.add(new KeyValue("file",new File(filePath)));
        }
        params.setRequestBody(new MultipartBody(list,"UTF-8"));
        params.setMultipart(true);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info",result);
                try {
                    JSONObject object = new JSONObject(result);
                    if ("success".equals(object.getString("type"))){
                        Toast.makeText(PublishEvaluateActivity.this, object.getString("content"), Toast.LENGTH_SHORT).show();
                        images = object.getString("t");
                        for (int i=0;i<selectedPhotos.size();++i){
                            // The delete path is rebuilt from ImageUtil.filePath plus each photo's
                            // name, the same name that was passed to bitmap2File above.
                            File file = new File(ImageUtil.filePath+new File(selectedPhotos.get(i)).getName());
                            file.delete();
                        }

                        saveEvaluate(score,content);
                    }else {
                        Toast.makeText(PublishEvaluateActivity.this, object.getString("content"), Toast.LENGTH_SHORT).show();
                        if (dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(PublishEvaluateActivity.this, "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Posts the review with product id, order item id, score, content and image reference. A
     * success reply shows the server message and closes the screen. Any other type shows the
     * message and keeps the form open, so it can be submitted again. Every onSuccess path ends by
     * dismissing the dialog.
     */
    private void saveEvaluate(int score, String content) {
        RequestParams params = new RequestParams("http://www.healthlife.example/app/review/save");
        params.addBodyParameter("productId",evaluateProduct.getId());
        params.addBodyParameter("orderItemId",evaluateProduct.getOrderItemId());
        params.addBodyParameter("score",score+"");
        params.addBodyParameter("content",content);
        // Holds the upload reply's t value when photos were uploaded, and otherwise the field's
        // initial value.
        params.addBodyParameter("list",images);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info",result);
                try {
                    JSONObject object = new JSONObject(result);
                    if ("success".equals(object.getString("type"))){
                        Toast.makeText(PublishEvaluateActivity.this, object.getString("content"), Toast.LENGTH_SHORT).show();
                        finish();
                    }else {
                        Toast.makeText(PublishEvaluateActivity.this, object.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(PublishEvaluateActivity.this, "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
                if (dialog.isShowing()){
                    dialog.dismiss();
                }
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
