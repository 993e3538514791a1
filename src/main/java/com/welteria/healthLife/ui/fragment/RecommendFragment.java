/*
 * Shows up to 20 products of one category in a grid and opens the product detail screen when one
 * is tapped. onCreateView reads "categoryId" from the arguments, gives the adapter the products
 * list and calls initData. initData requests the first page from the server and, when the
 * response's "type" is "success", parses its "t" field with Gson and appends the result to
 * products. The empty-data layout is updated only after such a success response.
 */
package com.welteria.healthLife.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.RecommendAdapter;
import com.welteria.healthLife.model.Product;
import com.welteria.healthLife.ui.activity.ProductDetailActivity2;
import com.welteria.healthLife.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RecommendFragment extends Fragment {

    private String categoryId;
    private MyGridView gridView;
    private RecommendAdapter adapter;
    /**
     * Given to the adapter when it is created. Parsed items are appended here and the adapter is
     * notified afterwards. The click handler indexes this list by grid position.
     */
    private List<Product> products = new ArrayList<Product>();
    private LinearLayout layout_empty_data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend, null);

        // Null if the argument is missing; it is sent as the "id" query parameter without any
        // check.
        categoryId = getArguments().getString("categoryId");


        layout_empty_data = (LinearLayout) view.findViewById(R.id.layout_empty_data);


        gridView = (MyGridView) view.findViewById(R.id.gridView);
        adapter = new RecommendAdapter(getActivity(), products);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ProductDetailActivity2.class);
                intent.putExtra("productId", products.get(position).getId());
                startActivity(intent);
                // When the grid sits inside a ProductDetailActivity2, that screen is closed after
                // the new one starts, so tapping through recommendations replaces the detail
                // screen instead of stacking another one.
                if (getActivity() instanceof ProductDetailActivity2) {
                    getActivity().finish();
                }
            }
        });


        initData();
        return view;
    }

    private void initData() {
        // Always asks for a single fixed page, pageNumber 1 with pageSize 20; this fragment does
        // no further paging.
        RequestParams params = new RequestParams("http://www.shop.example/app/product/page");
        params.addQueryStringParameter("id",categoryId);
        params.addQueryStringParameter("pageNumber", "1");
        params.addQueryStringParameter("pageSize", "20");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("info", s);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String type = jsonObject.getString("type");
                    // For any other "type" the list and the empty-data layout are left as they
                    // are. A missing "type" or "t" key throws JSONException, which is only
                    // printed.
                    if("success".equals(type)){
                        String t = jsonObject.getString("t");
                        Gson gson = new Gson();
                        TypeToken<List<Product>> token = new TypeToken<List<Product>>() {};
                        List<Product> list = (List<Product>)gson.fromJson(t, token.getType());
                        // When "t" is JSON null, getString returns the text "null" and Gson parses
                        // it to null. This check keeps addAll from being called with null.
                        if (list != null) {
                            products.addAll(list);
                        }
                        adapter.notifyDataSetChanged();

                        // Example: a success response with an empty array leaves size 0, so the
                        // placeholder becomes visible.
                        if (products.size() > 0) {
                            layout_empty_data.setVisibility(View.GONE);
                        }else {
                            layout_empty_data.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
