/*
 * Lists delivery addresses and doubles as an address picker. initData runs on create and again
 * after any RESULT_OK return from CreateAddrActivity. It fetches the list, replaces the contents
 * of receivers, refreshes the adapter and toggles the empty-state layout. When the boolean extra
 * flag is true, the title changes, and tapping a row returns that Receiver under the key
 * "receiver" with RESULT_OK. Otherwise row taps do nothing.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.ReceiveAddrAdapter;
import com.welteria.healthLife.model.Receiver;
import com.welteria.healthLife.utils.UrlAccessUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 收货地址管理；flag 为 true 时点选一个地址返回 receiver
 */
public class AddrManagerActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title, tv_add;
    private ListView lv_addr;
    private LinearLayout layout_empty_data;
    private ReceiveAddrAdapter adapter;
    /**
     * The same list object is handed to ReceiveAddrAdapter, so initData must change its contents
     * in place and then notify the adapter. Assigning a new list to this field would leave the
     * adapter showing the old one.
     */
    private List<Receiver> receivers = new ArrayList<>();
    /**
     * True when the caller wants an address picked; it is read once from the intent in onCreate.
     */
    private boolean flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addr_manager);

        flag = getIntent().getBooleanExtra("flag", false);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_addr = (ListView) findViewById(R.id.lv_addr);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);
        tv_add = (TextView) findViewById(R.id.tv_add);

        if (flag) {
            tv_title.setText("选择收货地址");
        }

        adapter = new ReceiveAddrAdapter(this, receivers);
        lv_addr.setAdapter(adapter);
        lv_addr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (flag) {
                    Intent intent = new Intent();
                    // position indexes receivers directly, which matches the rows because the
                    // adapter shares this list. Receiver being Serializable is what allows it into
                    // the Intent.
                    intent.putExtra("receiver", receivers.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        iv_back.setOnClickListener(this);
        tv_add.setOnClickListener(this);

        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams(UrlAccessUtil.addrListUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        // org.json yields the text "null" for a JSON null, so that case is caught
                        // before Gson parses it, and the list is simply left empty.
                        String t = jsonObject.getString("t");
                        // The list is cleared before adding, so a reload after returning from
                        // CreateAddrActivity does not show duplicates.
                        receivers.clear();
                        if (!"null".equals(t)) {
                            Gson gson = new Gson();
                            List<Receiver> list = gson.fromJson(t, new TypeToken<List<Receiver>>() {
                            }.getType());
                            receivers.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after the try block, so a non-success reply or a parse failure still
                // sets the empty layout from whatever the list holds. For a non-success reply that
                // is the uncleared old list.
                if (receivers.size() > 0) {
                    layout_empty_data.setVisibility(View.GONE);
                } else {
                    layout_empty_data.setVisibility(View.VISIBLE);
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
            case R.id.tv_add:
                startActivityForResult(new Intent(this, CreateAddrActivity.class), 100);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked; this works because request 100 from tv_add is the only
        // request this screen starts. Any RESULT_OK reply reloads the list from the server.
        if (resultCode == RESULT_OK) {
            initData();
        }
    }
}
