/*
 * Shows a list of article titles fetched once from the server, and opens the tapped article's HTML
 * in BlankActivity. articles and titles are parallel lists that initData fills together, so a row
 * position indexes both, while the ArrayAdapter draws only titles. An empty-state layout is shown
 * whenever no articles have been loaded, after either a reply or a network error.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Article;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ArticleListActivity extends Activity {

    private ImageView iv_back;
    private ListView listView;
    private LinearLayout layout_empty_data;
    /**
     * Full article objects in the same order as titles, which backs the adapter. The two lists
     * must be appended together to keep positions aligned.
     */
    private List<Article> articles = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        listView = (ListView) findViewById(R.id.listView);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);
        // The adapter is built on the titles list itself, so adding to titles and then notifying
        // refreshes the rows.
        adapter = new ArrayAdapter<String>(this, R.layout.item_article_title, R.id.tv_title, titles);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ArticleListActivity.this, BlankActivity.class);
                // The article body travels to BlankActivity as the "html" extra.
                intent.putExtra("html", articles.get(position).getContent());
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
        RequestParams params = new RequestParams("http://www.shop.example/app/article/list");
        params.addQueryStringParameter("id", "94");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        // The article array sits nested at t.page.content in the reply.
                        String content = jsonObject.getJSONObject("t").getJSONObject("page").getString("content");
                        Gson gson = new Gson();
                        List<Article> list = gson.fromJson(content, new TypeToken<List<Article>>(){}.getType());
                        // Appends instead of replacing. initData is only called once, from
                        // onCreate.
                        articles.addAll(list);
                        for (Article article : list) {
                            titles.add(article.getTitle());
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Runs even when type is not "success", so a failed reply with nothing loaded
                    // shows the empty state.
                    if (articles.size() > 0) {
                        layout_empty_data.setVisibility(View.GONE);
                    } else {
                        layout_empty_data.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("info", "article list request failed", ex);
                // The same empty-state rule applies after a network failure.
                layout_empty_data.setVisibility(articles.size() > 0 ? View.GONE : View.VISIBLE);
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
