/*
 * Shows the products the user has not reviewed yet, one server page at a time, and opens
 * ProductDetailActivity with the product id when a row is tapped. The evaluateProducts list is
 * handed to the adapter once and only ever cleared or appended to, so every load changes the
 * adapter's data in place and then notifies it. A header pull and onStart both reset to page 1 and
 * clear the list, while a footer pull moves to the next page and appends. A successful response
 * also writes the pending and reviewed counts into two labels of the hosting
 * EvaluateCenterActivity.
 */
package com.welteria.healthLife.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.welteria.healthLife.adapter.NotEvaluateAdapter;
import com.welteria.healthLife.model.EvaluateProduct;
import com.welteria.healthLife.ui.activity.EvaluateCenterActivity;
import com.welteria.healthLife.ui.activity.ProductDetailActivity;
import com.welteria.healthLife.view.MyListView;
import com.welteria.healthLife.view.PullToRefreshView;
import com.welteria.healthLife.view.ToastDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NotEvaluateFragment extends Fragment {
    private ToastDialog dialog;
    private LinearLayout layout_empty_data;
    private PullToRefreshView ptrv;
    private MyListView listView;
    private NotEvaluateAdapter adapter;
    /**
     * The adapter keeps this same instance, so it must never be reassigned; reloading means
     * clearing it and adding to it.
     */
    private List<EvaluateProduct> evaluateProducts=new ArrayList<EvaluateProduct>();
    /**
     * The page initData requests next. It is set to 1 on a header pull and in onStart, raised on a
     * footer pull, and lowered again in onError so a failed page is asked for again.
     */
    private int pageNumber=1;
    /**
     * Each initData call bumps this counter and captures the new value, and a response is applied
     * only if it still matches. For example, onStart sends request 1 and a header pull then sends
     * request 2; if response 1 arrives late it sees 1 != 2 and is dropped, so its rows are not
     * appended onto the cleared list.
     */
    private int requestSeq=0;
    /**
     * Subtracted by curCount to get the reviewed count shown on the activity.
     */
    private int totalCount;
    /**
     * Read from page.total and shown as the pending count.
     */
    private int curCount;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_base_evaluate,null);
        // The dialog is shown at the end of this method and closed by onSuccess or onError of the
        // request.
        dialog=new ToastDialog(getActivity());
        layout_empty_data= (LinearLayout) view.findViewById(R.id.layout_empty_data);
        ptrv= (PullToRefreshView) view.findViewById(R.id.ptrv);
        listView= (MyListView) view.findViewById(R.id.listView);
        adapter=new NotEvaluateAdapter(getActivity(),evaluateProducts);
        listView.setAdapter(adapter);
        ptrv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Clearing first keeps the new page 1 from landing after the old rows, and the
                // notify stops the list from drawing rows that are gone.
                pageNumber=1;
                evaluateProducts.clear();
                adapter.notifyDataSetChanged();
                initData();
            }
        });
        ptrv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The next page is appended to what is shown. If the request fails, onError steps
                // pageNumber back.
                pageNumber++;
                initData();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(),ProductDetailActivity.class);
                // position indexes evaluateProducts directly because that list is the adapter's
                // data.
                intent.putExtra("productId",evaluateProducts.get(position).getId());
                startActivity(intent);
            }
        });
        dialog.show();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView sends no request, so the first load happens here. It also runs each time
        // the fragment starts again, so the list is rebuilt from page 1.
        pageNumber=1;
        evaluateProducts.clear();
        adapter.notifyDataSetChanged();
        initData();
    }
    /**
     * Sends a GET for pageNumber with hasReview=false and appends the decoded page. Callers clear
     * the list themselves before asking for page 1.
     */
    private void initData() {
        RequestParams params=new RequestParams("http://www.shop.example/app/review/productlist");
        params.addQueryStringParameter("hasReview","false");
        params.addQueryStringParameter("pageNumber",pageNumber+"");
        final int seq=++requestSeq;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A stale response returns before it touches the refresh indicators or the dialog.
                // The newer request's callback finishes those.
                if(seq!=requestSeq){
                    return;
                }
                Log.i("info",result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    String type=jsonObject.getString("type");
                    // Any other type leaves the list and labels as they are, but the indicators
                    // and dialog below are still finished.
                    if("success".equals(type)){
                        JSONObject t=jsonObject.getJSONObject("t");
                        totalCount=t.getInt("totalCount");
                        JSONObject page=t.getJSONObject("page");
                        // Example: totalCount 12 and page.total 5 show 5 pending and 12 - 5 = 7
                        // reviewed.
                        curCount=page.getInt("total");
                        // getActivity() is null once the fragment is detached, and the labels are
                        // skipped then. Otherwise the host is cast to reach its public text
                        // fields.
                        if(getActivity()!=null){
                            ((EvaluateCenterActivity)getActivity()).tv_not_evaluate.setText("待评价("+curCount+")");
                            ((EvaluateCenterActivity)getActivity()).tv_has_evaluate.setText("已评价("+(totalCount-curCount)+")");
                        }
                        // page.content holds a JSON array. getString returns its JSON text, which
                        // Gson then parses.
                        String content=page.getString("content");
                        Gson gson=new Gson();
                        // The anonymous subclass keeps the generic type at runtime, so Gson builds
                        // EvaluateProduct elements instead of generic maps.
                        TypeToken<List<EvaluateProduct>> token=new TypeToken<List<EvaluateProduct>>(){};
                        evaluateProducts.addAll((List<EvaluateProduct>) gson.fromJson(content,token.getType()));
                        adapter.notifyDataSetChanged();
                        // The empty placeholder depends on the whole list so far, not only on this
                        // page.
                        if(evaluateProducts.size()>0){
                            layout_empty_data.setVisibility(View.GONE);
                        }else {
                            layout_empty_data.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both indicators are stopped whichever pull started the load, and also after a
                // JSON error.
                ptrv.onHeaderRefreshComplete();
                ptrv.onFooterRefreshComplete();
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // This only undoes a footer increment. Page 1 is never lowered below 1.
                if(pageNumber>1){
                    pageNumber--;
                }
                ptrv.onHeaderRefreshComplete();
                ptrv.onFooterRefreshComplete();
                if(dialog.isShowing()){
                    dialog.dismiss();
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
