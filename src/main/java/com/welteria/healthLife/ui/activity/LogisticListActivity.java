/*
 * Shows the shipments of one order, identified by the "sn" intent extra, as a list of packages,
 * with the tracking entries of the selected package below. onCreate binds LogisticListAdapter to
 * the shared orderShips list and then calls initData to fetch the shipments. On a successful
 * response that list is filled, the adapter refreshed and the first package shown through
 * showTrack. Tapping a row calls showTrack with the entry at the same index, so the adapter and
 * the click handler must keep using this one list.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.LogisticAdapter;
import com.welteria.healthLife.adapter.LogisticListAdapter;
import com.welteria.healthLife.model.OrderShip;
import com.welteria.healthLife.utils.UrlAccessUtil;
import com.welteria.healthLife.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 订单物流：每个包裹一行，下方显示所选包裹的物流跟踪
 */
public class LogisticListActivity extends Activity {

    private ImageView iv_back;
    private MyListView lv_ship, lv_logistic;
    private TextView tv_no_track;
    private LinearLayout layout_empty_data;
    private LogisticListAdapter adapter;
    /**
     * Shared with the adapter, which was built over this same instance, so it is changed in place
     * with addAll and never replaced.
     */
    private List<OrderShip> orderShips = new ArrayList<>();
    private String sn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistic_list);

        // Read once here and sent unchanged as the "sn" query parameter in initData.
        sn = getIntent().getStringExtra("sn");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        lv_ship = (MyListView) findViewById(R.id.lv_ship);
        lv_logistic = (MyListView) findViewById(R.id.lv_logistic);
        tv_no_track = (TextView) findViewById(R.id.tv_no_track);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);

        adapter = new LogisticListAdapter(this, orderShips);
        lv_ship.setAdapter(adapter);
        lv_ship.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes orderShips directly, which holds because the adapter
                // displays this same list.
                showTrack(orderShips.get(position));
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs after the adapter and listeners are set, so the callback can fill the list and
        // preselect a package.
        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams(UrlAccessUtil.orderTrackUrl);
        params.addQueryStringParameter("sn", sn);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a "success" type is parsed; any other type shows the server's "content"
                    // message as a toast instead.
                    if ("success".equals(jsonObject.getString("type"))) {
                        String t = jsonObject.getString("t");
                        // A JSON null under "t" reads back as the text "null", so that case skips
                        // Gson and leaves the package list empty.
                        if (!"null".equals(t)) {
                            Gson gson = new Gson();
                            List<OrderShip> list = gson.fromJson(t, new TypeToken<List<OrderShip>>() {
                            }.getType());
                            // Appends to the list; initData is called only from onCreate, so the
                            // list starts empty.
                            orderShips.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        if (orderShips.size() > 0) {
                            // Preselects the first package so the tracking area is filled without
                            // a tap.
                            showTrack(orderShips.get(0));
                        }
                    } else {
                        Toast.makeText(LogisticListActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits after the try/catch, so it runs even when the type was not "success" or
                // parsing threw, showing the empty layout whenever no packages were loaded.
                if (orderShips.size() > 0) {
                    layout_empty_data.setVisibility(View.GONE);
                } else {
                    layout_empty_data.setVisibility(View.VISIBLE);
                }
            }

            // A failed request leaves the views as they were.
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

    /**
     * Builds a new LogisticAdapter for each selection, passing the package's type along; a null or
     * empty logistics list hides the tracking list and shows tv_no_track instead.
     */
    private void showTrack(OrderShip orderShip) {
        if (orderShip.getLogistics() != null && orderShip.getLogistics().size() > 0) {
            lv_logistic.setAdapter(new LogisticAdapter(this, orderShip.getLogistics(), orderShip.getType()));
            lv_logistic.setVisibility(View.VISIBLE);
            tv_no_track.setVisibility(View.GONE);
        } else {
            lv_logistic.setVisibility(View.GONE);
            tv_no_track.setVisibility(View.VISIBLE);
        }
    }
}
