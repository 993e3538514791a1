/*
 * Shows a QR code for the app download page with the app logo drawn into it, and lets the user
 * share that page as a web link card. onCreate builds the QR bitmap once and binds the back
 * button, the share icon and the share text to onClick. Both share views run the same path. They
 * check storage write permission, and if it is missing they request a permission set and stop.
 * Otherwise they build the link card, open the share panel, and report the result through
 * shareListener as a toast.
 */
package com.welteria.healthLife.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welteria.healthLife.R;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.utils.QrcodeBitmapUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAppActivity extends Activity implements View.OnClickListener{

    private ImageView iv_back;
    private ImageView iv_share;
    private ImageView iv_qrcode;
    private TextView tv_share;
    private Bitmap codeUrlBitmap;//二维码图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_app);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        tv_share = (TextView) findViewById(R.id.tv_share);

        String codeUrl = "http://www.app-host.example/android.html";
        // The decoded launcher-style logo is handed to the QR helper to be placed over the code,
        // so the logo resource must be decodable or the helper receives null.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo_update);
        // The 250 dp size is converted to pixels for the current screen density, so the code has
        // the same physical size on every device; the result is kept in codeUrlBitmap and shown
        // immediately.
        codeUrlBitmap = QrcodeBitmapUtil.createQRCodeWithLogo(codeUrl, CommonUtils.dip2px(this, 250), bitmap);
        iv_qrcode.setImageBitmap(codeUrlBitmap);

        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        tv_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                // Closes this screen and returns to whichever activity started it; nothing needs
                // saving.
                finish();
                break;
            case R.id.iv_share:
            {
                String[] permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_LOGS,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.SET_DEBUG_APP,
                        Manifest.permission.SYSTEM_ALERT_WINDOW,
                        Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.WRITE_APN_SETTINGS};
                // Only the external storage write permission decides whether to ask; once it is
                // granted, the other entries in the array are not checked before sharing.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 123 tags this permission request. The method returns right
                    // after asking, and this class does not resume the share when the answer
                    // arrives, so the user has to tap share again after granting.
                    ActivityCompat.requestPermissions(this, permissions, 123);
                    return;
                }
                // The card shares a link to the same download page that the QR code encodes; the
                // title and description strings below are what the receiving app shows beside the
                // thumbnail.
                UMWeb web = new UMWeb("http://www.app-host.example/android.html");
                web.setTitle("健康呵护中心");//标题
                web.setThumb(new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.icon)));  //缩略图
                web.setDescription("分享健康呵护中心APP");//描述
                // The panel offers only the four platforms listed in setDisplayList; whatever the
                // user picks, the outcome is delivered to shareListener rather than to this
                // method.
                new ShareAction(this)
                        .withMedia(web)
                        .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                        .setCallback(shareListener).open();
            }
                break;
            // This branch repeats the share icon's flow step for step, so a change to the card,
            // the target list or the permission check has to be made in both places to keep the
            // two buttons consistent.
            case R.id.tv_share:
            {
                String[] permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_LOGS,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.SET_DEBUG_APP,
                        Manifest.permission.SYSTEM_ALERT_WINDOW,
                        Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.WRITE_APN_SETTINGS};
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, permissions, 123);
                    return;
                }
                UMWeb web = new UMWeb("http://www.app-host.example/android.html");
                web.setTitle("健康呵护中心");//标题
                web.setThumb(new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.icon)));  //缩略图
                web.setDescription("分享健康呵护中心APP");//描述
                new ShareAction(this)
                        .withMedia(web)
                        .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                        .setCallback(shareListener).open();
            }
                break;
        }
    }

    // 自定义分享监听器
    private UMShareListener shareListener = new UMShareListener() {
        // Nothing is shown when sharing starts; the user only gets feedback once the share ends in
        // success, error or cancellation.
        @Override
        public void onStart(SHARE_MEDIA share_media) { }
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // ShareAppActivity.this is needed because inside the anonymous listener plain this is
            // the listener, not a Context; the listener is created with the activity but used only
            // after a click, when the activity is fully set up.
            Toast.makeText(ShareAppActivity.this,"分享成功",Toast.LENGTH_LONG).show();
        }
        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            // The throwable is not inspected or logged, so every failure reason produces the same
            // generic failure toast.
            Toast.makeText(ShareAppActivity.this,"分享失败",Toast.LENGTH_LONG).show();
        }
        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(ShareAppActivity.this,"取消分享",Toast.LENGTH_LONG).show();
        }
    };
}
