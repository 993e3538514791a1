/*
 * Shows account balance entries for one month, starting with the current month. onCreateView
 * builds the list, sets year and month, and calls initData. initData clears the list and requests
 * every entry for that month as a single page of up to 10000. The calendar icon opens
 * SelectDateYMActivity with the current year and month under request code 100. onActivityResult
 * stores the returned pair, updates the label and reloads.
 */
package com.welteria.healthLife.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.IncomeAdapter;
import com.welteria.healthLife.model.AccountDetail;
import com.welteria.healthLife.ui.activity.SelectDateYMActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Fragment that lists balance entries for the chosen year and month.
 */
public class AllAccountFragment extends Fragment{
    private TextView tv_time;
    private ImageView iv_calendar;
    private ListView listView;

    private IncomeAdapter adapter;
    /**
     * The list is created in the constructor so it exists before IncomeAdapter is built around it;
     * it is then emptied and refilled in place.
     */
    private List<AccountDetail> accountDetails;

    private LinearLayout layout_empty_data;

    /**
     * year and month hold the period currently shown; both are sent as query parameters and
     * changed only through onActivityResult.
     */
    private int year;
    private int month;

    public AllAccountFragment(){
        accountDetails = new ArrayList<AccountDetail>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_income,null);

        tv_time = (TextView) view.findViewById(R.id.tv_time);
        iv_calendar = (ImageView) view.findViewById(R.id.iv_calendar);
        layout_empty_data = (LinearLayout) view.findViewById(R.id.layout_empty_data);
        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new IncomeAdapter(getActivity(),accountDetails);
        listView.setAdapter(adapter);


        Calendar cal=Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives the 1–12 value that is shown and sent as
        // "month".
        month = cal.get(Calendar.MONTH) + 1;
        // Pads single-digit months with a leading zero, so month 3 is shown as "-03" and month 11
        // as "-11".
        tv_time.setText(year + "-" + (month >= 10 ? month : "0" + month));


        iv_calendar.setOnClickListener((v) -> {
            // 选择年月
            Intent intent = new Intent(getActivity(),SelectDateYMActivity.class);
            intent.putExtra("year",year);
            intent.putExtra("month",month);
            // Started from the fragment, not from getActivity(), so the result comes back to this
            // fragment's onActivityResult with request code 100.
            AllAccountFragment.this.startActivityForResult(intent,100);
        });

        initData();
        return view;
    }

    private void initData() {
        // Clearing first makes the previous month's rows disappear at once; the addAll below
        // relies on the list being empty.
        accountDetails.clear();
        adapter.notifyDataSetChanged();
        RequestParams params = new RequestParams("https://www.shop.example/app/member/member/balanceListV2");
        params.addQueryStringParameter("t","0");
        params.addQueryStringParameter("year",year+"");
        params.addQueryStringParameter("month",month+"");
        params.addQueryStringParameter("pageNumber","1");
        // Page 1 with size 10000 fetches the month in one request; this screen has no paging.
        params.addQueryStringParameter("pageSize","10000");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("info",s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String type = jsonObject.getString("type");

                    if ("success".equals(type)) {
                        // "t" is an object whose "content" string holds the entry array.
                        JSONObject j = jsonObject.getJSONObject("t");
                        String content = j.getString("content");

                        Gson gson = new Gson();
                        TypeToken<List<AccountDetail>> userToken = new TypeToken<List<AccountDetail>>() {};
                        List<AccountDetail> accountDetailList = gson.fromJson(content, userToken.getType());
                        // Appends to the list that was cleared at the start of initData, so it
                        // ends up holding only this month's entries.
                        accountDetails.addAll(accountDetailList);

                        adapter.notifyDataSetChanged();
                    }

                    // Checked for both success and non-success replies; a JSON exception skips it
                    // and leaves the previous visibility.
                    if (accountDetails.size() > 0) {
                        layout_empty_data.setVisibility(View.GONE);
                    } else {
                        layout_empty_data.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("info", "balanceListV2 request failed", throwable);
                // On failure the list is already empty from initData, so this normally shows the
                // empty-data view.
                if (accountDetails.size() > 0) {
                    layout_empty_data.setVisibility(View.GONE);
                } else {
                    layout_empty_data.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onCancelled(CancelledException e) {}
            @Override
            public void onFinished() {}
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed, so a cancelled picker or another request code changes nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // A missing extra falls back to 0.
            year = data.getIntExtra("year",0);
            month = data.getIntExtra("month",0);
            tv_time.setText(year + "-" + (month >= 10 ? month : "0" + month));
            initData();
        }
    }
}
