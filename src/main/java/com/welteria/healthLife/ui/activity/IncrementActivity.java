/*
 * Loads a list of stock totals from the server into a list view and shows a summary figure taken
 * from the first entry. onCreate binds the adapter to the stockTotalInfos field and starts
 * initData. Its success callback appends the parsed entries, refreshes the adapter and switches
 * between the summary and an empty-data panel. Tapping the description area opens a
 * bottom-anchored dialog inflated from dialog_increment_desc, and the back button finishes.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.IncrementAdapter;
import com.welteria.healthLife.model.StockTotalInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class IncrementActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private LinearLayout layout_desc;
    private TextView tv_total;
    private ListView listView;
    /**
     * Owned by this activity and handed to the adapter; initData only appends to it, so every load
     * adds to the existing rows rather than replacing them.
     */
    private List<StockTotalInfo> stockTotalInfos = new ArrayList<StockTotalInfo>();
    private IncrementAdapter adapter;
    private LinearLayout layout_empty_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_increment);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_total = (TextView) findViewById(R.id.tv_total);
        layout_desc = (LinearLayout) findViewById(R.id.layout_desc);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new IncrementAdapter(this, stockTotalInfos);
        listView.setAdapter(adapter);

        iv_back.setOnClickListener(this);
        layout_desc.setOnClickListener(this);

        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams("http://www.app-server.example/app/XcompanyInfo");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("type");
                    if ("success".equals(code)) {
                        JSONObject tJson = jsonObject.getJSONObject("t");
                        // stockTotalInfos under t is read as text, so a JSON array comes back in
                        // serialized form for Gson to parse into StockTotalInfo objects.
                        String stockTotalInfosStr = tJson.getString("stockTotalInfos");
                        Gson gson = new Gson();
                        List<StockTotalInfo> list = gson.fromJson(stockTotalInfosStr, new TypeToken<List<StockTotalInfo>>(){}.getType());
                        stockTotalInfos.addAll(list);
                        adapter.notifyDataSetChanged();
                        // The summary uses the gain price of element 0 only, so it follows the
                        // server's ordering. With no elements, tv_total keeps its layout text and
                        // the empty panel is shown instead.
                        if (stockTotalInfos.size() > 0) {
                            tv_total.setText(stockTotalInfos.get(0).getGainPrice());
                            layout_empty_data.setVisibility(View.GONE);
                        } else {
                            layout_empty_data.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_desc:
                showDescDialog();
                break;
        }
    }

    private void showDescDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_increment_desc, null);
        // Setting the minimum width to the display width makes the dialog content span the full
        // screen width.
        view.setMinimumWidth(((WindowManager) getSystemService(this.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
        Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // BOTTOM|LEFT gravity with x and y set to 0 pins the window to the bottom-left corner with
        // no offset, so with the full width above it sits along the bottom edge.
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        dialog.show();
    }

}
