/*
 * Paged booking history, 10 per page, with pull-to-refresh. onStart, a header pull and
 * onHiddenChanged when the fragment is shown again while resumed each reset to page 1 and clear
 * records before calling initData; a footer pull appends the next page. requestSeq tags each
 * request so that onSuccess applies only the newest reply. RecordAdapter renders each row and
 * formats the booking date as year-month-day.
 */
package com.welteria.healthLife.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.view.PullToRefreshView;
import com.welteria.healthLife.view.ToastDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 预约记录
 */
public class AppointRecordFragment extends Fragment {
    private LinearLayout layout_empty_data;
    private PullToRefreshView ptrv;
    private ListView listView;
    /**
     * Read directly by RecordAdapter and changed in place, so notifyDataSetChanged redraws it.
     */
    private List<AppointRecord> records = new ArrayList<>();
    private RecordAdapter adapter;
    /**
     * The 1-based page that the next initData requests; onError steps it back after a failed
     * load-more.
     */
    private int pageNumber = 1;
    /**
     * Counts the requests issued; onSuccess ignores a reply whose number is no longer the latest.
     */
    private int requestSeq = 0;
    private ToastDialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appoint_record, null);
        dialog = new ToastDialog(getActivity());
        layout_empty_data = (LinearLayout) view.findViewById(R.id.layout_empty_data);
        ptrv = (PullToRefreshView) view.findViewById(R.id.ptrv);
        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);
        ptrv.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // Reset before the request so page 1 replaces the list instead of being appended
                // to it.
                pageNumber = 1;
                records.clear();
                adapter.notifyDataSetChanged();
                initData();
            }
        });
        ptrv.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // Advanced before the request so initData fetches the next page.
                pageNumber++;
                initData();
            }
        });
        // Shown once at view creation and dismissed by whichever callback runs first.
        dialog.show();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads from page 1 with an empty list, so a return from another screen never
        // duplicates rows.
        pageNumber = 1;
        records.clear();
        adapter.notifyDataSetChanged();
        initData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // shown again while stopped (back from booking), onStart loads the list
        if (!hidden && isResumed()) {
            pageNumber = 1;
            records.clear();
            adapter.notifyDataSetChanged();
            initData();
        }
    }

    private void initData() {
        RequestParams params = new RequestParams("http://www.shop.example/app/member/appointment/list");
        params.addQueryStringParameter("pageNumber", "" + pageNumber);
        params.addQueryStringParameter("pageSize", "10");
        // A newer call raises requestSeq, so an earlier reply arriving later fails the check below
        // and is discarded.
        final int seq = ++requestSeq;
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (seq != requestSeq) {
                    return;
                }
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A non-success type adds nothing, but execution still goes on to complete the
                    // indicators and update the empty-data view.
                    if ("success".equals(jsonObject.getString("type"))) {
                        String t = jsonObject.getString("t");
                        // getString reads a JSON null "t" as the string "null"; parsing is skipped
                        // and no rows are added.
                        if (!"null".equals(t)) {
                            Gson gson = new Gson();
                            TypeToken<List<AppointRecord>> typeToken = new TypeToken<List<AppointRecord>>() {};
                            // Appends, so each footer load adds its page below the earlier ones.
                            records.addAll((List<AppointRecord>) gson.fromJson(t, typeToken.getType()));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Both indicators are completed because either kind of pull may have started
                    // this request.
                    ptrv.onHeaderRefreshComplete();
                    ptrv.onFooterRefreshComplete();
                    if (records.size() > 0) {
                        layout_empty_data.setVisibility(View.GONE);
                    } else {
                        layout_empty_data.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ptrv.onHeaderRefreshComplete();
                    ptrv.onFooterRefreshComplete();
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Undoes the footer increment so that the next pull retries the same page; page 1
                // is never reduced.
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

    /**
     * Inner adapter that renders records by position; getItem and getItemId return fixed
     * placeholders because rows are built straight from the list.
     */
    class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing convertView.
            View itemView = View.inflate(getActivity(), R.layout.item_appoint_record, null);
            AppointRecord record = records.get(position);
            TextView tv_examinationName = (TextView) itemView.findViewById(R.id.tv_examinationName);
            TextView tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            TextView tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_examinationName.setText(record.getExaminationName());
            tv_status.setText(record.getStatusStr());
            tv_name.setText("体检人：" + record.getName());
            // The long is passed to DateFormat.format as a Number, which is read as milliseconds
            // since the epoch and shown in the device's time zone.
            tv_date.setText("预约日期：" + new SimpleDateFormat("yyyy-MM-dd").format(record.getAppointmentDate()));
            return itemView;
        }
    }

    /**
     * 预约记录
     */
    public static class AppointRecord {
        private String examinationName;
        private String name;
        /**
         * Milliseconds since the epoch, as RecordAdapter reads it when it formats the date.
         */
        private long appointmentDate;
        /**
         * Status text supplied by the server and shown as it is.
         */
        private String statusStr;

        public String getExaminationName() {
            return examinationName;
        }

        public String getName() {
            return name;
        }

        public long getAppointmentDate() {
            return appointmentDate;
        }

        public String getStatusStr() {
            return statusStr;
        }
    }
}
