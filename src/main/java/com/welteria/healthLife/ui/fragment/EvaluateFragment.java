/*
 * Shows the review list for one product, filtered by a rating tab and loaded from a server page by
 * page. onCreateView reads the product id from the arguments, wires pull-down refresh, pull-up
 * load-more and the four tab clicks, and then starts the first load. Each of these paths adjusts
 * the shared type and pageNumber fields and then calls initData. initData sends one GET, and its
 * callback appends the parsed reviews to the evaluates list that the adapter displays, updates the
 * tab counts and ends the refresh state. requestSeq lets a callback tell whether a newer request
 * has started since it was sent, so late responses from an old tab or page are dropped.
 */
package com.welteria.healthLife.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.EvaluateAdapter;
import com.welteria.healthLife.model.Evaluate;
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

/**
 * 全部评价
 */

public class EvaluateFragment extends Fragment implements View.OnClickListener {
    /**
     * Rating filter sent as the type query parameter: "" for all, or "positive", "moderate" or
     * "negative". onClick is the only place that changes it.
     */
    private String type = "";
    /**
     * One-based page to request next. It is reset to 1 whenever the list is cleared and raised by
     * load-more.
     */
    private int pageNumber = 1;
    /**
     * Every initData call increments this. A callback applies its response only if the number it
     * captured still equals this value.
     */
    private int requestSeq = 0;

    // 标签"全部"
    private TextView tv_tab1;
    // 标签"好评"
    private TextView tv_tab2;
    // 标签"中评"
    private TextView tv_tab3;
    // 标签"差评"
    private TextView tv_tab4;
    // 空数据
    private LinearLayout layout_empty_data;
    private PullToRefreshView ptrv;
    private MyListView listView;
    private EvaluateAdapter adapter;

    /**
     * The adapter shares this list, so it is cleared and appended in place and never replaced.
     * Each change is followed by notifyDataSetChanged.
     */
    private List<Evaluate> evaluates = new ArrayList<>();
    private String productId;

    private ToastDialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evaluate, null);

        // The arguments must be set and must carry "productId". Without a Bundle, getString would
        // throw here.
        Bundle bundle = getArguments();
        productId = bundle.getString("productId");
        dialog = new ToastDialog(getActivity());

        tv_tab1 = (TextView) view.findViewById(R.id.tv_tab1);
        tv_tab2 = (TextView) view.findViewById(R.id.tv_tab2);
        tv_tab3 = (TextView) view.findViewById(R.id.tv_tab3);
        tv_tab4 = (TextView) view.findViewById(R.id.tv_tab4);

        ptrv = (PullToRefreshView) view.findViewById(R.id.ptrv);

        layout_empty_data = (LinearLayout) view.findViewById(R.id.layout_empty_data);

        listView = (MyListView) view.findViewById(R.id.listView);
        adapter = new EvaluateAdapter(getActivity(), evaluates);
        listView.setAdapter(adapter);

        // 刷新
        ptrv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Refresh restarts at page 1 and empties the list first, because initData only
                // ever appends.
                pageNumber = 1;
                evaluates.clear();
                adapter.notifyDataSetChanged();
                initData();
            }
        });

        // 加载
        ptrv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // The page is raised before the request is sent. onError lowers it again, so a
                // failed page is retried on the next pull rather than skipped.
                pageNumber++;
                initData();
            }
        });

        tv_tab1.setOnClickListener(this);
        tv_tab2.setOnClickListener(this);
        tv_tab3.setOnClickListener(this);
        tv_tab4.setOnClickListener(this);

        // The loading dialog stays up until the first callback reaches its success or error
        // handling.
        dialog.show();

        initData();
        return view;
    }

    @Override
    public void onClick(View v) {
        // All four tabs are reset to the unselected style first, so only the tapped tab ends up
        // highlighted.
        tv_tab1.setTextColor(Color.parseColor("#333333"));
        tv_tab2.setTextColor(Color.parseColor("#333333"));
        tv_tab3.setTextColor(Color.parseColor("#333333"));
        tv_tab4.setTextColor(Color.parseColor("#333333"));
        tv_tab1.setBackgroundResource(R.drawable.btn_evaluate_off);
        tv_tab2.setBackgroundResource(R.drawable.btn_evaluate_off);
        tv_tab3.setBackgroundResource(R.drawable.btn_evaluate_off);
        tv_tab4.setBackgroundResource(R.drawable.btn_evaluate_off);

        switch (v.getId()) {

            case R.id.tv_tab1:
                tv_tab1.setTextColor(Color.WHITE);
                tv_tab1.setBackgroundResource(R.drawable.btn_green3);
                // Data is reloaded only when the filter actually changes. Tapping the active tab
                // just restyles it.
                if (!"".equals(type)) {
                    type = "";
                    pageNumber = 1;
                    evaluates.clear();
                    adapter.notifyDataSetChanged();
                    initData();
                }
                break;
            case R.id.tv_tab2:
                tv_tab2.setTextColor(Color.WHITE);
                tv_tab2.setBackgroundResource(R.drawable.btn_green3);
                if (!"positive".equals(type)) {
                    type = "positive";
                    pageNumber = 1;
                    evaluates.clear();
                    adapter.notifyDataSetChanged();
                    initData();
                }
                break;
            case R.id.tv_tab3:
                tv_tab3.setTextColor(Color.WHITE);
                tv_tab3.setBackgroundResource(R.drawable.btn_green3);
                if (!"moderate".equals(type)) {
                    type = "moderate";
                    pageNumber = 1;
                    evaluates.clear();
                    adapter.notifyDataSetChanged();
                    initData();
                }
                break;
            case R.id.tv_tab4:
                tv_tab4.setTextColor(Color.WHITE);
                tv_tab4.setBackgroundResource(R.drawable.btn_green3);
                if (!"negative".equals(type)) {
                    type = "negative";
                    pageNumber = 1;
                    evaluates.clear();
                    adapter.notifyDataSetChanged();
                    initData();
                }
                break;
        }
    }

    /**
     * 获取数据
     */
    private void initData() {
        RequestParams params = new RequestParams("http://www.health-app.example/app/review/detail/" + productId);
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("pageNumber", "" + pageNumber);
        params.addQueryStringParameter("pageSize", "20");
        // Example: switching tabs while page 2 of the old tab is in flight raises requestSeq from
        // 2 to 3. The old response then carries seq 2 and is ignored.
        final int seq = ++requestSeq;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                // A stale response returns before touching the list, the refresh state or the
                // dialog. The newer request's callback handles those instead.
                if (seq != requestSeq) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    // This local type holds the response status. Inside this method it hides the
                    // filter field of the same name.
                    String type = object.getString("type");
                    if ("success".equals(type)) {
                        JSONObject jsonObject = object.getJSONObject("t");

                        int negativeCount = jsonObject.getInt("negativeCount");
                        int moderateCount = jsonObject.getInt("moderateCount");
                        int positiveCount = jsonObject.getInt("positiveCount");
                        // The "all" count is the sum of the three category counts. For example, 5
                        // negative, 2 moderate and 13 positive give 全部(20).
                        int totalCount = negativeCount + moderateCount + positiveCount;

                        tv_tab1.setText("全部(" + totalCount + ")");
                        tv_tab2.setText("好评(" + positiveCount + ")");
                        tv_tab3.setText("中评(" + moderateCount + ")");
                        tv_tab4.setText("差评(" + negativeCount + ")");

                        JSONObject page = jsonObject.getJSONObject("page");
                        String content = page.getString("content");
                        Gson gson = new Gson();
                        TypeToken<List<Evaluate>> token = new TypeToken<List<Evaluate>>() {
                        };
                        // Parsed reviews are appended rather than replacing the list, so pages
                        // accumulate. Refresh and tab switches clear the list beforehand.
                        evaluates.addAll((List<Evaluate>) gson.fromJson(content, token.getType()));
                        adapter.notifyDataSetChanged();
                        // The empty-state view is updated only on a success response. On a failed
                        // status or a parse error it keeps its previous visibility.
                        if (evaluates.size() > 0) {
                            layout_empty_data.setVisibility(View.GONE);
                        } else {
                            layout_empty_data.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Both indicators are ended because the same callback serves pull-down refresh and
                // pull-up load.
                ptrv.onHeaderRefreshComplete();
                ptrv.onFooterRefreshComplete();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // This undoes the load-more increment. Page 1 is never lowered, so after a failed
                // first load the next try still asks for page 1.
                if (pageNumber > 1) {
                    pageNumber--;
                }
                ex.printStackTrace();
                ptrv.onHeaderRefreshComplete();
                ptrv.onFooterRefreshComplete();
                if (dialog.isShowing()) {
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
