/*
 * Shows the member's benefit balance and the list of benefit records, and links to an exchange
 * screen and a description sheet. onStart calls initData every time the screen becomes visible.
 * initData clears the shared record list, requests page 1 of the rights info, and on a "success"
 * response fills the balance text and appends the parsed records. The list is shared with the
 * adapter, so it is changed in place and the adapter is notified after each change. The back
 * button finishes the screen, the description area opens a bottom sheet, and the exchange button
 * starts RightExchangeActivity with the last loaded balance.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.BenefitAdapter;
import com.welteria.healthLife.model.StockRecordInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 福利券
 */
public class BenefitActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_total;
    private LinearLayout layout_desc;
    private TextView tv_exchange;

    private RelativeLayout layout_exchange;
    private LinearLayout layout_empty_data;

    private BenefitAdapter adapter;
    private ListView listView;
    /**
     * The adapter receives this same list instance in onCreate, so it must be cleared and refilled
     * in place rather than reassigned, or the ListView would stop seeing updates.
     */
    private List<StockRecordInfo> stockRecordInfos = new ArrayList<StockRecordInfo>();

    /**
     * Raw balance string from the last successful response; it stays null until one arrives and is
     * passed on unchanged to the exchange screen.
     */
    private String balanceRights;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benefit);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_total = (TextView) findViewById(R.id.tv_total);
        layout_desc = (LinearLayout) findViewById(R.id.layout_desc);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);
        tv_exchange = (TextView) findViewById(R.id.tv_exchange);
        layout_exchange = (RelativeLayout) findViewById(R.id.layout_exchange);

        listView = (ListView) findViewById(R.id.listView);
        adapter = new BenefitAdapter(this, stockRecordInfos);
        listView.setAdapter(adapter);

        iv_back.setOnClickListener(this);
        layout_desc.setOnClickListener(this);
        tv_exchange.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loading here rather than in onCreate refreshes the balance and records each time the
        // screen comes back to the foreground, for example after returning from the exchange
        // screen.
        initData();
    }

    private void initData() {
        // Clearing first stops rows from an earlier load being duplicated when the new page is
        // appended below.
        stockRecordInfos.clear();
        adapter.notifyDataSetChanged();

        RequestParams params = new RequestParams("https://www.shop.example/app/member/rightsInfo");
        params.addQueryStringParameter("pageNumber", "1");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);

                try {
                    JSONObject jsonObject1 = new JSONObject(result);

                    // For any other type value the list stays cleared and the balance text keeps
                    // its previous value.
                    if ("success".equals(jsonObject1.getString("type"))) {
                        JSONObject jsonObject = jsonObject1.getJSONObject("t");
                        balanceRights = jsonObject.getString("balanceRights");
                        tv_total.setText(balanceRights);
                        // The content is read as a string holding a JSON array, which Gson then
                        // maps to record objects.
                        String rightsRecord = jsonObject.getJSONObject("page").getString("content");

                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds StockRecordInfo items rather than plain maps.
                        Type listType = new TypeToken<List<StockRecordInfo>>() {
                        }.getType();
                        stockRecordInfos.addAll((List<StockRecordInfo>) gson.fromJson(rightsRecord, listType));
                        adapter.notifyDataSetChanged();

                        if (stockRecordInfos.size() > 0) {
                            layout_empty_data.setVisibility(View.GONE);
                        } else {
                            layout_empty_data.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (JSONException e) {
                    // A missing key or malformed JSON lands here; anything set before the failure,
                    // such as the balance text, keeps its new value.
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
            case R.id.tv_exchange:
                Intent rightIntent = new Intent(this, RightExchangeActivity.class);
                // Passes whatever balance was last loaded, or null if no successful response has
                // arrived yet.
                rightIntent.putExtra("balanceRights", balanceRights);
                startActivity(rightIntent);
                break;
        }
    }

    private void showDescDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_benefit_desc, null);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The display width is used as the content's minimum width so the sheet spans the whole
        // screen.
        int width = windowManager.getDefaultDisplay().getWidth();
        view.setMinimumWidth(width);
        final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Anchored bottom-left with zero offsets so the sheet sits flush against the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        dialog.show();
    }


}
