/*
 * Lists the member's orders whose status is pendingPayment, page by page, and opens
 * OrderDetailActivity with the order's serial number when a row is tapped. The orders list is
 * shared with OrderListAdapter and is changed only in place. A header pull, onStart and an OK
 * result from the detail screen each reset to page 1 and clear it, while a footer pull appends the
 * next page. A request sequence number makes sure only the latest response changes the list.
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
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.OrderListAdapter;
import com.welteria.healthLife.model.Order;
import com.welteria.healthLife.ui.activity.OrderDetailActivity;
import com.welteria.healthLife.view.PullToRefreshView;
import com.welteria.healthLife.view.ToastDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PendingPaymentFragment extends Fragment {
    private ToastDialog dialog;
    private LinearLayout layout_empty_data;
    private PullToRefreshView ptrv;
    private ListView lv_order;
    private List<Order> orders=new ArrayList<Order>();
    private OrderListAdapter adapter;
    /**
     * Next page to request. Header pulls, onStart and detail results reset it to 1, footer pulls
     * raise it, and onError lowers it.
     */
    private int pageNumber=1;
    /**
     * The latest request's number. Older responses that no longer match it are ignored in
     * onSuccess.
     */
    private int requestSeq=0;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.i("info","1111111");
        View view=inflater.inflate(R.layout.fragment_base_order,null);
        dialog=new ToastDialog(getActivity());
        layout_empty_data= (LinearLayout) view.findViewById(R.id.layout_empty_data);
        ptrv= (PullToRefreshView) view.findViewById(R.id.ptrv);
        lv_order= (ListView) view.findViewById(R.id.lv_order);
        adapter=new OrderListAdapter(getActivity(),orders);
        lv_order.setAdapter(adapter);
        ptrv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // The list is emptied before page 1 is requested, so the response replaces the
                // rows instead of adding to them.
                pageNumber=1;
                orders.clear();
                adapter.notifyDataSetChanged();
                initData();
            }
        });
        ptrv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Appends the following page. onError takes the increment back if the call fails.
                pageNumber++;
                initData();
            }
        });
        lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(),OrderDetailActivity.class);
                intent.putExtra("sn",orders.get(position).getSn());
                // Because the fragment starts the activity itself, the result comes back to this
                // fragment's onActivityResult with code 100.
                startActivityForResult(intent,100);
            }
        });
        // Closed by whichever request callback finishes its work first.
        dialog.show();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView and again on every restart, so the initial load and each later
        // visit start from page 1.
        pageNumber=1;
        orders.clear();
        adapter.notifyDataSetChanged();
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for code 100 reloads the list. A cancelled return leaves the rows as
        // they are.
        if(resultCode==getActivity().RESULT_OK){
            if(requestCode==100){
                pageNumber=1;
                orders.clear();
                adapter.notifyDataSetChanged();
                initData();
            }
        }
    }
    /**
     * Sends pageNumber and status as query parameters and appends whatever array comes back.
     */
    private void initData() {
        RequestParams params=new RequestParams("https://www.shop.example/app/member/order/list");
        params.addQueryStringParameter("pageNumber",pageNumber+"");
        params.addQueryStringParameter("status","pendingPayment");
        // Captured per request and compared in onSuccess. For example, if two quick header pulls
        // send requests 3 and 4, only response 4 is applied.
        final int seq=++requestSeq;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if(seq!=requestSeq){
                    return;
                }
                Log.i("info",result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    String type=jsonObject.getString("type");
                    if("success".equals(type)){
                        // If t is JSON null, getString returns the text "null", which the next
                        // check uses to skip decoding.
                        String t=jsonObject.getString("t");
                        if(!"null".equals(t)){
                            Gson gson=new Gson();
                            TypeToken<List<Order>> typeToken=new TypeToken<List<Order>>(){};
                            // The TypeToken carries List<Order> to Gson so each element becomes an
                            // Order. The rows are appended after any earlier pages.
                            orders.addAll((List<Order>)gson.fromJson(t,typeToken.getType()));
                            adapter.notifyDataSetChanged();
                        }

                        // The indicators are stopped in both branches and in the catch block, so
                        // neither one keeps spinning.
                        ptrv.onHeaderRefreshComplete();
                        ptrv.onFooterRefreshComplete();
                    }else {
                        ptrv.onHeaderRefreshComplete();
                        ptrv.onFooterRefreshComplete();
                    }

                    // The empty view reflects all rows loaded so far.
                    if(orders.size()>0){
                        layout_empty_data.setVisibility(View.GONE);
                    }else {
                        layout_empty_data.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ptrv.onHeaderRefreshComplete();
                    ptrv.onFooterRefreshComplete();
                }

                if(dialog.isShowing()){
                    dialog.dismiss();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only a footer increment is undone. Page 1 stays at 1.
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
