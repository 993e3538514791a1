/*
 * Runs the search screen: it keeps past search terms in a local SQLite table, searchHistory, and
 * lists hot products fetched from the server. Each search, typed or tapped from history, moves its
 * term to the top of the history and opens SearchResultActivity with the term in the "key" extra.
 * The histories list is shared with an ArrayAdapter. loadHistory rebuilds it from the database
 * after every change and shows or hides the history section.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.HotProductAdapter;
import com.welteria.healthLife.db.DBHelper;
import com.welteria.healthLife.model.Product;
import com.welteria.healthLife.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private EditText et_search;
    private TextView tv_search;
    private LinearLayout layout_history;
    private TextView tv_clear;
    private MyListView lv_history;
    private MyListView lv_hot;

    private DBHelper dbHelper;
    /**
     * The adapter holds this exact list, so loadHistory clears and refills it instead of assigning
     * a new one.
     */
    private List<String> histories = new ArrayList<>();
    private ArrayAdapter<String> historyAdapter;
    private List<Product> products = new ArrayList<>();
    private HotProductAdapter hotProductAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        layout_history = (LinearLayout) findViewById(R.id.layout_history);
        tv_clear = (TextView) findViewById(R.id.tv_clear);
        lv_history = (MyListView) findViewById(R.id.lv_history);
        lv_hot = (MyListView) findViewById(R.id.lv_hot);

        dbHelper = new DBHelper(this);
        // Each row inflates item_search_history and puts the term into that layout's tv_name view.
        historyAdapter = new ArrayAdapter<String>(this, R.layout.item_search_history, R.id.tv_name, histories);
        lv_history.setAdapter(historyAdapter);
        hotProductAdapter = new HotProductAdapter(this, products);
        lv_hot.setAdapter(hotProductAdapter);

        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String key = histories.get(position);
                // The box is filled first, so it shows the tapped term when the user comes back
                // from the results.
                et_search.setText(key);
                search(key);
            }
        });

        iv_back.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        tv_clear.setOnClickListener(this);

        loadHistory();
        getHotProduct();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_search:
                String key = et_search.getText().toString().trim();
                if (TextUtils.isEmpty(key)) {
                    Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                } else {
                    search(key);
                }
                break;
            case R.id.tv_clear:
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Deletes every saved term. loadHistory then finds no rows and hides the history
                // section.
                db.execSQL("delete from searchHistory");
                db.close();
                loadHistory();
                break;
        }
    }

    private void search(String key) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deleting before inserting keeps each term in the table only once and gives the re-added
        // term the newest row, which sorts it first under loadHistory's order by id desc. For
        // example, with "a" then "b" saved, searching "a" again lists a, b. The ? placeholders
        // pass the term as a bound value, not as SQL text.
        db.execSQL("delete from searchHistory where name = ?", new Object[]{key});
        db.execSQL("insert into searchHistory(name) values(?)", new Object[]{key});
        db.close();
        // The list is refreshed before leaving, so it is current when the user returns.
        loadHistory();
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("key", key);
        startActivity(intent);
    }

    private void loadHistory() {
        histories.clear();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The limit caps only what is shown: older rows stay in the table until cleared.
        Cursor cursor = db.rawQuery("select name from searchHistory order by id desc limit 10", null);
        while (cursor.moveToNext()) {
            histories.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        historyAdapter.notifyDataSetChanged();
        // The history header and list are hidden together when there is nothing to show.
        if (histories.size() > 0) {
            layout_history.setVisibility(View.VISIBLE);
        } else {
            layout_history.setVisibility(View.GONE);
        }
    }

    // 热销商品
    private void getHotProduct() {
        // Loaded once from onCreate. On a failure or a non-success reply the hot list stays empty
        // without a message.
        RequestParams params = new RequestParams("http://www.shop.example/app/product/listProduct");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        String content = jsonObject.getString("t");
                        Gson gson = new Gson();
                        List<Product> list = gson.fromJson(content, new TypeToken<List<Product>>(){}.getType());
                        // Appends the parsed products to the list the adapter holds, then redraws
                        // it.
                        products.addAll(list);
                        hotProductAdapter.notifyDataSetChanged();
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
