/*
 * Shows a product's HTML introduction, passed in the "introduction" argument, in a WebView, or
 * shows a no-data layout when that argument is empty. onCreateView reads the argument, sets the
 * placeholder's visibility and configures the WebView. Only for non-empty text does it run
 * getIntroduction, which unescapes angle brackets and makes image sources absolute, before
 * HtmlFormat.getNewContent produces the markup that is loaded. Links tapped inside the page are
 * logged and not followed.
 */
package com.welteria.healthLife.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.welteria.healthLife.R;
import com.welteria.healthLife.utils.HtmlFormat;
import com.raizlabs.android.dbflow.StringUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ProductIntroduceFragment extends Fragment {

    /**
     * Overwritten with the argument value in onCreateView, and it can become null there if the
     * argument is absent; TextUtils.isEmpty treats null as empty.
     */
    private String introduction = "";
    private WebView wv_introduce;
    private LinearLayout layout_no_data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_introduce, null);

        introduction = getArguments().getString("introduction");

        wv_introduce = (WebView) view.findViewById(R.id.wv_introduce);
        layout_no_data = (LinearLayout) view.findViewById(R.id.layout_no_data);

        // For null or empty text the placeholder is shown; the WebView is still configured but
        // nothing is ever loaded into it.
        if (TextUtils.isEmpty(introduction)) {
            layout_no_data.setVisibility(View.VISIBLE);
        }else {
            layout_no_data.setVisibility(View.GONE);
        }

        wv_introduce.getSettings().setJavaScriptEnabled(true);
        wv_introduce.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wv_introduce.getSettings().setAllowFileAccessFromFileURLs(false);
        wv_introduce.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT);
        wv_introduce.getSettings().setLoadsImagesAutomatically(true);
        wv_introduce.getSettings().setBlockNetworkImage(false);		// 设置图片不阻塞
        wv_introduce.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);	// 设置滚动条风格
        wv_introduce.getSettings().setSupportZoom(false);			// 禁用缩放功能
        wv_introduce.getSettings().setBuiltInZoomControls(false);
        wv_introduce.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("info", url);
                return true;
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

        if (!TextUtils.isEmpty(introduction)) {
            // With a null base URL, relative paths in the markup have nothing to resolve against,
            // so getIntroduction first turns image sources into absolute URLs.
            wv_introduce.loadDataWithBaseURL(null, HtmlFormat.getNewContent(getIntroduction(introduction)), "text/html", "utf-8", null);
        }

        return view;
    }
    /**
     * Precondition: intro must be non-null, because replaceAll is called on it directly;
     * onCreateView only calls it with non-empty text.
     */
    public String getIntroduction (String intro){
        // Tags arrive escaped as entities, e.g. "&lt;p&gt;hi&lt;/p&gt;" becomes "<p>hi</p>", so
        // that Jsoup sees real elements. Other entities are left as they are.
        String introConver = intro.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
        String intro_local = "";


        if (StringUtils.isNotNullOrEmpty(introConver)) {
            // Jsoup wraps the fragment in html, head and body elements, so the string returned
            // below is a whole document, not the original fragment.
            Document doc = Jsoup.parse(introConver);
            Elements elements = doc.select("img");
            for (Element element : elements) {
                String imgUrl = element.attr("src");

                if (StringUtils.isNotNullOrEmpty(imgUrl)) {
                    if (!imgUrl.contains("http://")&&!imgUrl.contains("https://")) {

                        if (imgUrl.contains("//")) {
                            imgUrl = "http:" + imgUrl;
                        }else {
                            imgUrl = "http://img14.360buyimg.com/n1/" + imgUrl;
                        }
                        element.attr("src", imgUrl);
                    }
                }
            }
            intro_local = doc.html();
        }else
        {
            // There is nothing to parse, so the empty text is returned unchanged.
            intro_local = introConver;
        }

        return intro_local;
    }
}
