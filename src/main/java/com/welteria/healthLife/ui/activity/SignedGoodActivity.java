/*
 * Shows a list of SignGood items fetched once from the server when the screen is created. onCreate
 * binds the ListView to an adapter that shares the signGoods list, then initData sends one GET
 * request. The xUtils callback parses the JSON reply, appends the items to that shared list and
 * tells the adapter to redraw. The empty-data layout is toggled from the list size after a parsed
 * reply or an error, and the back button just finishes the activity.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.SignedGoodAdapter;
import com.welteria.healthLife.model.SignGood;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SignedGoodActivity extends Activity {
    private ImageView iv_back;
    private LinearLayout layout_empty_data;
    private ListView listView;
    private SignedGoodAdapter adapter;
    /**
     * Backing list shared by reference with the adapter; it is only ever appended to, so the
     * adapter has to be notified after each change.
     */
    private List<SignGood> signGoods = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_good);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        layout_empty_data = (LinearLayout)findViewById(R.id.layout_empty_data);
        listView = (ListView)findViewById(R.id.listView);
        // Adapter and list are wired up before initData runs, so the reply can be appended to the
        // same list the ListView already reads.
        adapter = new SignedGoodAdapter(this,signGoods);
        listView.setAdapter(adapter);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams("https://www.shop.example/app/member/member/productManager/productList");
        params.addQueryStringParameter("pageNumber","1");
        // Page 1 with a page size of 10000 fetches the whole list in one request; no further pages
        // are ever requested.
        params.addQueryStringParameter("pageSize","10000");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info",result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    String type = jsonObject.getString("type");
                    // Only a reply whose type field equals "success" is parsed; any other type
                    // leaves the list unchanged and falls through to the empty-state check below.
                    if("success".equals(type)){
                        // The items arrive as JSON under t.content, and the TypeToken keeps the
                        // List<SignGood> element type for Gson, which a plain List.class would
                        // lose.
                        String jsonStr = jsonObject.getJSONObject("t").getString("content");
                        Gson gson = new Gson();
                        TypeToken<List<SignGood>> typeToken = new TypeToken<List<SignGood>>(){};
                        List<SignGood> list = gson.fromJson(jsonStr,typeToken.getType());
                        // Gson returns null for empty input, hence the guard before addAll.
                        if(list != null){
                            signGoods.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    if(signGoods.size()>0){
                        layout_empty_data.setVisibility(View.GONE);
                    }else{
                        layout_empty_data.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("info","productList request failed",ex);
                // On a request failure the empty-state view is shown only if nothing has been
                // loaded yet.
                if(signGoods.isEmpty()){
                    layout_empty_data.setVisibility(View.VISIBLE);
                }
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
