/*
 * Shows the account entries for a chosen year and month, starting with the current month.
 * onCreateView sets the year and month fields from the calendar, shows them in the header and
 * loads the data. Tapping the calendar icon opens a year-month picker. Its result arrives in
 * onActivityResult, which replaces both fields and reloads. initData clears the shared list and
 * fetches the whole month in one request, filling the list the adapter displays and toggling the
 * empty-state view.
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
 * 支出明细
 */

public class ExpendFragment extends Fragment {
    // 时间
    private TextView tv_time;
    // 时间选择
    private ImageView iv_calendar;
    // 空数据提示
    private LinearLayout layout_empty_data;
    private ListView listView;
    private IncomeAdapter adapter;

    private List<AccountDetail> accountDetails = new ArrayList<>();

    /**
     * The header text, the picker extras and the query all share year and month. month is kept
     * one-based, from 1 to 12.
     */
    private int year;
    private int month;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_income, null);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        iv_calendar = (ImageView) view.findViewById(R.id.iv_calendar);

        layout_empty_data = (LinearLayout) view.findViewById(R.id.layout_empty_data);

        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new IncomeAdapter(getActivity(), accountDetails);
        listView.setAdapter(adapter);

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to match the one-based month sent to the
        // server and to the picker.
        month = calendar.get(Calendar.MONTH) + 1;
        // Single-digit months are padded with a zero: month 3 shows as "-03" and month 11 as
        // "-11".
        tv_time.setText(year + "-" + ((month >= 10) ? month : ("0" + month)));

        iv_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectDateYMActivity.class);
                intent.putExtra("year", year);
                intent.putExtra("month", month);
                // Request code 100 is the code onActivityResult checks before it reads the picked
                // date.
                startActivityForResult(intent, 100);
            }
        });

        initData();

        return view;
    }

    /**
     * 获取数据
     */
    private void initData() {
        // Clearing before the request means a month switch never shows the previous month's rows.
        // A failed or non-success response leaves the list empty.
        accountDetails.clear();
        adapter.notifyDataSetChanged();
        RequestParams params = new RequestParams("https://www.health-app.example/app/member/member/balanceListV2");
        params.addQueryStringParameter("t", "2");
        params.addQueryStringParameter("year", "" + year);
        params.addQueryStringParameter("month", "" + month);
        params.addQueryStringParameter("pageNumber", "1");
        // The request asks for page 1 with a page size of 10000, so the month is loaded in a
        // single request with no paging.
        params.addQueryStringParameter("pageSize", "10000");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    String type = object.getString("type");
                    if ("success".equals(type)) {
                        JSONObject jsonObject = object.getJSONObject("t");
                        String content = jsonObject.getString("content");
                        Gson gson = new Gson();
                        TypeToken<List<AccountDetail>> token = new TypeToken<List<AccountDetail>>() {
                        };
                        accountDetails.addAll((List<AccountDetail>) gson.fromJson(content, token.getType()));
                        adapter.notifyDataSetChanged();
                    }
                    // This check runs for any parsed response, success or not. A non-success
                    // status therefore shows the empty-state view, because the list was already
                    // cleared.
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
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // initData already cleared the list, so this shows an empty list together with the
                // empty-state view.
                adapter.notifyDataSetChanged();
                layout_empty_data.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            // Missing extras default to 0 for both year and month. That value is then shown and
            // sent as it is.
            year = data.getIntExtra("year", 0);
            month = data.getIntExtra("month", 0);

            tv_time.setText(year + "-" + ((month >= 10) ? (month) : ("0" + month)));
            initData();
        }
    }
}
