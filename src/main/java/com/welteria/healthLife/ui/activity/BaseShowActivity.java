/*
 * Shows a web page in a WebView, with its title in the header. The url extra carries a page path
 * and an encoded title: onCreate splits it, loads the path with ".html" appended and shows the
 * decoded title. JavaScript is on, scripts on file: pages cannot reach other origins, and links
 * open in the same WebView.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteria.healthLife.R;

import java.net.URLDecoder;

public class BaseShowActivity extends Activity implements View.OnClickListener{

    private WebView webView;
    private ImageView iv_back;
    private TextView tv_title;
    /**
     * Holds the raw extra as received; onCreate loads a local value derived from it, not this
     * field.
     */
    private String url;

    private WebChromeClient m_chromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_show);
        url = getIntent().getStringExtra("url");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.webView);

        // the incoming url has the form "<page>?title=<encoded title>"
        String[] strs = url.split("\\?");
        // For example, "news/about?title=Our%20team" loads "news/about.html" under the title "Our
        // team". A url without "?" makes strs[1] throw ArrayIndexOutOfBoundsException, and a null
        // extra fails at split.
        String url = strs[0] + ".html";
        // replace removes every "title=" in the part after the first "?", and anything after a
        // second "?" is dropped by the split.
        String title = strs[1].replace("title=","");
        // Turns %XX escapes and "+" back into characters using the platform default charset.
        title = URLDecoder.decode(title);
        tv_title.setText(title);

        webView.setWebChromeClient(m_chromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        // Scripts on file: pages may read neither other file: URLs nor content from other origins.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("info",url);
                // Returning false lets the WebView load every link itself, after logging it.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                System.out.println("web error");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                System.out.println("web load end");
            }

        });


        iv_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
