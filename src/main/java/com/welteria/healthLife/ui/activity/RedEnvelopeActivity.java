/*
 * Two-tab coupon screen. The usable tab is built here: one GET request fetches all coupons, only
 * those neither used nor expired are kept, and CouponAdapter shows them with an empty-state
 * fallback. The expired tab is ExpiredCouponFragment. It is added to fl_container the first time
 * that tab is tapped; after that, switching tabs only swaps text colours, indicators and the
 * visibility of the two containers.
 */
package com.welteria.healthLife.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.CouponAdapter;
import com.welteria.healthLife.model.Coupon;
import com.welteria.healthLife.ui.fragment.ExpiredCouponFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的红包：未使用的优惠券，已过期的在ExpiredCouponFragment中
 */
public class RedEnvelopeActivity extends FragmentActivity implements View.OnClickListener {
    private ImageView iv_back;
    private RelativeLayout layout_usable, layout_expired;
    private TextView tv_detail, tv_usable, tv_expired;
    private View indicator_usable, indicator_expired;
    private FrameLayout layout_usable_list, fl_container;
    private LinearLayout layout_empty_data;
    private ListView listView;
    private CouponAdapter adapter;
    /**
     * This is the same list instance given to CouponAdapter, so it is filled in place.
     */
    private List<Coupon> coupons = new ArrayList<>();
    /**
     * Null until the expired tab is first opened. It is kept afterwards so the fragment is never
     * added to the container twice.
     */
    private ExpiredCouponFragment expiredCouponFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_envelope);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        layout_usable = (RelativeLayout) findViewById(R.id.layout_usable);
        layout_expired = (RelativeLayout) findViewById(R.id.layout_expired);
        tv_usable = (TextView) findViewById(R.id.tv_usable);
        tv_expired = (TextView) findViewById(R.id.tv_expired);
        indicator_usable = findViewById(R.id.indicator_usable);
        indicator_expired = findViewById(R.id.indicator_expired);
        layout_usable_list = (FrameLayout) findViewById(R.id.layout_usable_list);
        fl_container = (FrameLayout) findViewById(R.id.fl_container);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new CouponAdapter(this, coupons);
        listView.setAdapter(adapter);

        iv_back.setOnClickListener(this);
        tv_detail.setOnClickListener(this);
        layout_usable.setOnClickListener(this);
        layout_expired.setOnClickListener(this);

        // onCreate sets no tab colours or visibility, so the first tab state comes from the
        // layout.
        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams("http://www.health-app.example/app/member/coupon_code/list");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    String type = object.getString("type");
                    if ("success".equals(type)) {
                        // In this response "t" is the coupon array itself, with no page wrapper
                        // around it.
                        String t = object.getString("t");
                        Gson gson = new Gson();
                        TypeToken<List<Coupon>> token = new TypeToken<List<Coupon>>() {};
                        List<Coupon> cs = gson.fromJson(t, token.getType());
                        // A coupon is kept only if both flags are false. For example, a used
                        // coupon that has not expired is dropped, and nothing else in this class
                        // shows it.
                        for (int i = 0; i < cs.size(); i++) {
                            if (!cs.get(i).isUsed() && !cs.get(i).isHasExpired()) {
                                coupons.add(cs.get(i));
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    // This also runs for a non-success response, leaving the placeholder visible
                    // because the list is still empty.
                    if (coupons.size() > 0) {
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
            case R.id.tv_detail:
                startActivity(new Intent(this, CashCouponDetailActivity.class));
                break;
            case R.id.layout_usable:
                // The active tab gets the green text and a visible indicator, and the other tab
                // turns grey. The two branches mirror each other.
                tv_usable.setTextColor(Color.parseColor("#2eb039"));
                tv_expired.setTextColor(Color.parseColor("#aaaaaa"));
                indicator_usable.setVisibility(View.VISIBLE);
                indicator_expired.setVisibility(View.GONE);
                // Only one of the usable list and the fragment container is visible at a time.
                layout_usable_list.setVisibility(View.VISIBLE);
                fl_container.setVisibility(View.GONE);
                break;
            case R.id.layout_expired:
                tv_usable.setTextColor(Color.parseColor("#aaaaaa"));
                tv_expired.setTextColor(Color.parseColor("#2eb039"));
                indicator_usable.setVisibility(View.GONE);
                indicator_expired.setVisibility(View.VISIBLE);
                layout_usable_list.setVisibility(View.GONE);
                fl_container.setVisibility(View.VISIBLE);
                // After the first add, the fragment stays attached and is only hidden or shown
                // through fl_container, so tapping the tab again does not create a new fragment.
                if (expiredCouponFragment == null) {
                    expiredCouponFragment = new ExpiredCouponFragment();
                    getSupportFragmentManager().beginTransaction().add(R.id.fl_container, expiredCouponFragment).commit();
                }
                break;
        }
    }
}
