/*
 * Shows the member's favorites and opens ProductDetailActivity with the tapped item's productId.
 * The list is reloaded in onStart rather than onCreate, so coming back from the detail screen
 * fetches it again. initData clears favorites before refilling it, so a reload replaces the items
 * instead of adding duplicates. FavoriteAdapter receives both the list and layout_empty_data, and
 * the activity itself also toggles that layout after each parsed response.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.FavoriteAdapter;
import com.welteria.healthLife.model.Favorite;
import com.welteria.healthLife.utils.UrlAccessUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的收藏
 */
public class MyFavoriteActivity extends Activity {

    private ImageView iv_back;
    private ListView listView;
    private LinearLayout layout_empty_data;
    private FavoriteAdapter adapter;
    private List<Favorite> favorites = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        listView = (ListView) findViewById(R.id.listView);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);

        // The adapter is handed the same empty-data layout that initData shows and hides.
        adapter = new FavoriteAdapter(this, favorites, layout_empty_data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyFavoriteActivity.this, ProductDetailActivity.class);
                // position indexes favorites, the same list the adapter displays, and the item's
                // productId is passed as the "productId" extra.
                intent.putExtra("productId", favorites.get(position).getProductId());
                startActivity(intent);
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, both the first display and each return from another screen, so the
        // list always reflects the latest server state.
        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams(UrlAccessUtil.favoriteListUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        String t = jsonObject.getString("t");
                        // Cleared only once a "success" reply arrives, so a failed or rejected
                        // request keeps the previous items on screen.
                        favorites.clear();
                        // A JSON null under "t" reads back as the text "null"; the list then stays
                        // cleared and the empty layout is shown.
                        if (!"null".equals(t)) {
                            Gson gson = new Gson();
                            TypeToken<List<Favorite>> token = new TypeToken<List<Favorite>>() {
                            };
                            favorites.addAll((List<Favorite>) gson.fromJson(t, token.getType()));
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Sits outside the success branch, so a rejected reply also shows the empty
                    // layout when no favorites are held.
                    if (favorites.size() > 0) {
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
