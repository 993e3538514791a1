/*
 * A generic screen that loads the intent's "url" into a WebView under the intent's "title", with
 * an optional share button. The share icon is hidden when "shareUrl" is empty. Tapping it opens
 * the Umeng share panel for QQ, WeChat, WeChat Moments and Sina Weibo with the shareUrl link, the
 * title as both title and description, and the app icon as thumbnail. shareListener reports the
 * result with a toast.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.welteria.healthLife.R;

public class BaseWebActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_share;
    private WebView webView;
    private String url;
    private String shareUrl;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web);
        url = getIntent().getStringExtra("url");
        shareUrl = getIntent().getStringExtra("shareUrl");
        title = getIntent().getStringExtra("title");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        webView = (WebView) findViewById(R.id.webView);

        tv_title.setText(title);
        // A null or empty shareUrl hides the icon, so the share branch of onClick can only run
        // when a link exists.
        if (TextUtils.isEmpty(shareUrl)) {
            iv_share.setVisibility(View.GONE);
        }

        // JavaScript is enabled, the default cache mode is used, and images load automatically.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("info", url);
                return false;
            }
        });
        webView.loadUrl(url);

        iv_back.setOnClickListener(this);
        iv_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                UMWeb web = new UMWeb(shareUrl);
                web.setTitle(title);
                // The thumbnail is decoded from the app's icon mipmap resource.
                web.setThumb(new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.icon)));
                web.setDescription(title);
                new ShareAction(this)
                        .withMedia(web)
                        .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                        .setCallback(shareListener).open();
                break;
        }
    }

    /**
     * onStart does nothing. Success, failure and cancel each show a long toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) { }
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(BaseWebActivity.this, "分享成功", Toast.LENGTH_LONG).show();
        }
        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            Toast.makeText(BaseWebActivity.this, "分享失败", Toast.LENGTH_LONG).show();
        }
        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            Toast.makeText(BaseWebActivity.this, "取消分享", Toast.LENGTH_LONG).show();
        }
    };
}
