/*
 * Displays an HTML string taken from the "html" intent extra in a WebView, after passing it
 * through HtmlFormat.getNewContent.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.utils.HtmlFormat;

public class BlankActivity extends Activity {
    private String html;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        html = getIntent().getStringExtra("html");
        webView = (WebView) findViewById(R.id.webView);
        // With a null base URL the markup has no origin, so relative links and resources in it are
        // not resolved against any site.
        webView.loadDataWithBaseURL(null, HtmlFormat.getNewContent(html), "text/html", "utf-8", null);
    }

}
