/*
 * Shows a product's introduction or its spec parameters as HTML in one WebView, switched by two
 * tab labels. Both HTML strings come from the fragment's arguments. onCreateView sets up the
 * WebView and loads the introduction first, and onClick reloads the same WebView with the text of
 * the tapped tab. Before loading, getIntroduction unescapes angle brackets, makes image sources
 * absolute and drops markup outside a whitelist. A no-data layout appears whenever the selected
 * text is empty.
 */
package com.welteria.healthLife.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.utils.HtmlFormat;
import com.raizlabs.android.dbflow.StringUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class ImageTextFragment extends Fragment implements View.OnClickListener{
    private TextView tv_product_introduce;
    private TextView tv_spec_param;
    private WebView wv_introduce;
    private LinearLayout layout_no_data;

    /**
     * Raw HTML for the introduction tab; introduction1 holds the spec parameter tab. Both are
     * replaced from the arguments in onCreateView.
     */
    private String introduction = "";
    private String introduction1 = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_text,null);

        Bundle bundle = getArguments();
        // getArguments must not be null here, so the fragment has to be created with a bundle. A
        // missing key leaves the field null, which TextUtils.isEmpty treats as empty.
        introduction = bundle.getString("introduction");
        introduction1 = bundle.getString("introduction1");

        tv_product_introduce = (TextView) view.findViewById(R.id.tv_product_introduce);
        tv_spec_param = (TextView) view.findViewById(R.id.tv_spec_param);
        wv_introduce = (WebView) view.findViewById(R.id.wv_introduce);
        layout_no_data = (LinearLayout) view.findViewById(R.id.layout_no_data);

        // The introduction tab is shown first, so only its text decides the initial no-data state.
        if (TextUtils.isEmpty(introduction)) {
            layout_no_data.setVisibility(View.VISIBLE);
        } else {
            layout_no_data.setVisibility(View.GONE);
        }

        wv_introduce.getSettings().setJavaScriptEnabled(true);
        wv_introduce.getSettings().setAllowUniversalAccessFromFileURLs(false);
        wv_introduce.getSettings().setAllowFileAccessFromFileURLs(false);
        wv_introduce.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv_introduce.getSettings().setLoadsImagesAutomatically(true);
        wv_introduce.getSettings().setBlockNetworkImage(false);

        wv_introduce.setScrollBarStyle(0);// 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        wv_introduce.getSettings().setSupportZoom(false);  // 不支持缩放
        wv_introduce.getSettings().setBuiltInZoomControls(false); // 不显示缩放工具

        wv_introduce.setWebViewClient(new WebViewClient(){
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
            // With a null base URL, relative links have nothing to resolve against, which is why
            // getIntroduction makes image sources absolute first.
            wv_introduce.loadDataWithBaseURL(null, HtmlFormat.getNewContent(getIntroduction(introduction)), "text/html", "utf-8", null);
        }

        tv_product_introduce.setOnClickListener(this);
        tv_spec_param.setOnClickListener(this);
        return view;
    }

    /**
     * 格式化商品介绍
     */
    public String getIntroduction(String text){
        // Escaped brackets become tags again so Jsoup parses the text as markup. text must not be
        // null, because replaceAll runs before the emptiness check.
        text = text.replaceAll("&lt;","<").replaceAll("&gt;",">");
        if(StringUtils.isNotNullOrEmpty(text)){
            Document doc = Jsoup.parse(text);
            Elements imgs = doc.select("img");
            for(Element e:imgs){
                String src = e.attr("src");
                if(StringUtils.isNotNullOrEmpty(src)){
                    if(!src.contains("http://") && !src.contains("https://")){
                        if(src.contains("//"))
                            src = "http:"+src;
                        else
                            src = "http://img14.360buyimg.com/n1/"+src;
                        e.attr("src",src);
                    }
                }
            }
            // Widens the relaxed whitelist with font, center and style tags and with style, class,
            // align, width and height on every tag. Jsoup.clean drops everything else and keeps
            // only the body's inner HTML.
            Whitelist whitelist = Whitelist.relaxed()
                    .addTags("font", "center", "style")
                    .addAttributes(":all", "style", "class", "align", "width", "height");
            return Jsoup.clean(doc.body().html(), whitelist);
        }else
            return text;
    }

    @Override
    public void onClick(View v) {
        // Both tabs are reset to the unselected color first, so only the tapped one stays
        // highlighted.
        tv_product_introduce.setTextColor(Color.parseColor("#666666"));
        tv_spec_param.setTextColor(Color.parseColor("#666666"));
        switch (v.getId()) {
            case R.id.tv_product_introduce:
                tv_product_introduce.setTextColor(Color.parseColor("#f14848"));
                if (TextUtils.isEmpty(introduction)) {
                    layout_no_data.setVisibility(View.VISIBLE);
                } else {
                    layout_no_data.setVisibility(View.GONE);
                    wv_introduce.loadDataWithBaseURL(null, HtmlFormat.getNewContent(getIntroduction(introduction)), "text/html", "utf-8", null);
                }
                break;
            case R.id.tv_spec_param:
                tv_spec_param.setTextColor(Color.parseColor("#f14848"));
                // When the spec text is empty, only the no-data layout changes and the WebView is
                // not reloaded.
                if (TextUtils.isEmpty(introduction1)) {
                    layout_no_data.setVisibility(View.VISIBLE);
                } else {
                    layout_no_data.setVisibility(View.GONE);
                    wv_introduce.loadDataWithBaseURL(null, HtmlFormat.getNewContent(getIntroduction(introduction1)), "text/html", "utf-8", null);
                }
                break;
        }
    }
}
