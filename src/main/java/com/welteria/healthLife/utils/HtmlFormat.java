/*
 * Rewrites an HTML string so every img element gets width 100% and height auto, letting pictures
 * scale to the container width; jsoup parses and reserializes the markup.
 */
package com.welteria.healthLife.utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlFormat {

    // 图片宽度适配屏幕
    public static String getNewContent(String htmltext) {
        Document doc = Jsoup.parse(htmltext);
        Elements elements = doc.getElementsByTag("img");
        for (Element element : elements) {
            element.attr("width", "100%").attr("height", "auto");
        }
        // toString returns the whole document, so a fragment comes back wrapped in the html, head
        // and body elements jsoup adds.
        return doc.toString();
    }
}
