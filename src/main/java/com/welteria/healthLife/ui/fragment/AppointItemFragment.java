/*
 * Lists the examination items that can be booked, with the bookings left for each. initData runs
 * on every onStart and replaces the list with the server's "t" array. ItemAdapter builds one row
 * per Examination and enables the book button only when times is above zero; the button opens
 * AppointDetailActivity with the item's id and name. The ToastDialog is shown when the view is
 * created and dismissed after either callback.
 */
package com.welteria.healthLife.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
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
import com.welteria.healthLife.ui.activity.AppointDetailActivity;
import com.welteria.healthLife.view.ToastDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 预约项目
 */
public class AppointItemFragment extends Fragment {
    private LinearLayout layout_empty_data;
    private ListView listView;
    /**
     * Read directly by the inner ItemAdapter and refilled in place.
     */
    private List<Examination> examinations = new ArrayList<>();
    private ItemAdapter adapter;
    private ToastDialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appoint_item, null);
        dialog = new ToastDialog(getActivity());
        layout_empty_data = (LinearLayout) view.findViewById(R.id.layout_empty_data);
        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        // Shown only at view creation, so later onStart reloads run without it.
        dialog.show();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from AppointDetailActivity fetches the items and
        // remaining counts again.
        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams("http://www.shop.example/app/member/appointment/examination");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        String t = jsonObject.getString("t");
                        // Cleared only inside a success reply, so a non-success or failed request
                        // keeps the previous rows.
                        examinations.clear();
                        // getString reads a JSON null "t" as the string "null", which leaves the
                        // list empty.
                        if (!"null".equals(t)) {
                            Gson gson = new Gson();
                            TypeToken<List<Examination>> typeToken = new TypeToken<List<Examination>>() {};
                            examinations.addAll((List<Examination>) gson.fromJson(t, typeToken.getType()));
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // Runs after any reply that parses; a JSON exception skips it.
                    if (examinations.size() > 0) {
                        layout_empty_data.setVisibility(View.GONE);
                    } else {
                        layout_empty_data.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("info", "load examination failed", ex);
                // Shows the empty-data view only when nothing was loaded before; rows from an
                // earlier load stay visible.
                if (examinations.size() == 0) {
                    layout_empty_data.setVisibility(View.VISIBLE);
                }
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
     * Inner adapter that renders examinations by position; getItem and getItemId return fixed
     * placeholders because rows are built straight from the list.
     */
    class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return examinations.size();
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
            // A new row is inflated on every call, so no listener or colour is carried over from a
            // recycled view.
            View itemView = View.inflate(getActivity(), R.layout.item_appoint_item, null);
            // final so that the click listener below can capture this item.
            final Examination examination = examinations.get(position);
            TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            TextView tv_times = (TextView) itemView.findViewById(R.id.tv_times);
            TextView tv_appoint = (TextView) itemView.findViewById(R.id.tv_appoint);
            tv_name.setText(examination.getName());
            tv_times.setText("剩余次数：" + examination.getTimes());
            // A count above zero gives a green, clickable button; zero or less gives grey with no
            // listener, so that item cannot be booked from here.
            if (examination.getTimes() > 0) {
                tv_appoint.setBackgroundColor(Color.parseColor("#2EB039"));
                tv_appoint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), AppointDetailActivity.class);
                        // The detail screen gets the item's id and its display name.
                        intent.putExtra("id", examination.getId());
                        intent.putExtra("name", examination.getName());
                        startActivity(intent);
                    }
                });
            } else {
                tv_appoint.setBackgroundColor(Color.parseColor("#CCCCCC"));
            }
            return itemView;
        }
    }

    /**
     * 体检项目
     */
    public static class Examination {
        private String id;
        private String name;
        private int times;//剩余可预约次数

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getTimes() {
            return times;
        }
    }
}
