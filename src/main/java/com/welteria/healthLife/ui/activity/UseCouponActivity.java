/*
 * Lets the user pick a coupon and returns its code to the caller, or an empty code when "no use"
 * is tapped; the back icon leaves without setting a result. onCreate binds the views, attaches
 * CouponAdapter to the shared coupons list and calls initData. initData fetches all coupons and
 * keeps only those that are neither used nor expired. Two tabs switch between the usable list and
 * a container that hosts ExpiredCouponFragment, which is created on the first visit to that tab
 * and kept afterwards.
 */
package com.welteria.healthLife.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.welteria.healthLife.utils.UrlAccessUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 使用优惠券：点选可用优惠券返回 code，不使用则返回空 code
 */
public class UseCouponActivity extends FragmentActivity implements View.OnClickListener {

    private ImageView iv_back;
    private LinearLayout layout_usable_list, layout_empty_data;
    private RelativeLayout layout_usable, layout_expired;
    private TextView tv_usable, tv_expired, tv_no_use;
    private View indicator_usable, indicator_expired, fl_container;
    private ListView lv_coupon;
    private CouponAdapter adapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place, never reassigned,
     * and notifyDataSetChanged then shows the change.
     */
    private List<Coupon> coupons = new ArrayList<>();
    /**
     * Stays null until the expired tab is first opened; the null check below stops later taps from
     * adding a second fragment.
     */
    private ExpiredCouponFragment expiredCouponFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_coupon);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        layout_usable = (RelativeLayout) findViewById(R.id.layout_usable);
        layout_expired = (RelativeLayout) findViewById(R.id.layout_expired);
        tv_usable = (TextView) findViewById(R.id.tv_usable);
        tv_expired = (TextView) findViewById(R.id.tv_expired);
        indicator_usable = findViewById(R.id.indicator_usable);
        indicator_expired = findViewById(R.id.indicator_expired);
        layout_usable_list = (LinearLayout) findViewById(R.id.layout_usable_list);
        tv_no_use = (TextView) findViewById(R.id.tv_no_use);
        lv_coupon = (ListView) findViewById(R.id.lv_coupon);
        layout_empty_data = (LinearLayout) findViewById(R.id.layout_empty_data);
        fl_container = findViewById(R.id.fl_container);

        adapter = new CouponAdapter(this, coupons);
        lv_coupon.setAdapter(adapter);
        lv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes coupons, which holds only the filtered usable entries, so
                // the returned code is from a coupon that passed the filter.
                back(coupons.get(position).getCode());
            }
        });

        iv_back.setOnClickListener(this);
        tv_no_use.setOnClickListener(this);
        layout_usable.setOnClickListener(this);
        layout_expired.setOnClickListener(this);

        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams(UrlAccessUtil.couponListUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A non-success type leaves the current list and adapter untouched.
                    if ("success".equals(jsonObject.getString("type"))) {
                        // "t" holds the coupon array as a JSON string, which Gson turns into
                        // Coupon objects.
                        String t = jsonObject.getString("t");
                        Gson gson = new Gson();
                        List<Coupon> cs = gson.fromJson(t, new TypeToken<List<Coupon>>() {
                        }.getType());
                        coupons.clear();
                        // Gson gives null when "t" is JSON null; the list then stays empty.
                        if (cs != null) {
                            for (int i = 0; i < cs.size(); i++) {
                                // Keeps coupons that are neither used nor expired; for example, 5
                                // coupons with one used and one expired leave 3 on the list.
                                if (!cs.get(i).isUsed() && !cs.get(i).isHasExpired()) {
                                    coupons.add(cs.get(i));
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after parsing even if the JSON failed, so the empty-data view appears
                // whenever the list is empty, including after a malformed reply.
                if (coupons.size() > 0) {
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

    /**
     * Both choice paths exit through here: a coupon code when a row is tapped, or "" when no
     * coupon is wanted.
     */
    private void back(String code) {
        Intent intent = new Intent();
        intent.putExtra("code", code);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Finishing without setResult gives the caller RESULT_CANCELED, which is different
                // from the empty code returned by "no use".
                finish();
                break;
            case R.id.tv_no_use:
                back("");
                break;
            case R.id.layout_usable:
                // The selected tab gets green text and a visible indicator, and the other tab is
                // greyed; only one of the usable list and fl_container is visible at a time.
                tv_usable.setTextColor(Color.parseColor("#2eb039"));
                tv_expired.setTextColor(Color.parseColor("#666666"));
                indicator_usable.setVisibility(View.VISIBLE);
                indicator_expired.setVisibility(View.GONE);
                layout_usable_list.setVisibility(View.VISIBLE);
                fl_container.setVisibility(View.GONE);
                break;
            case R.id.layout_expired:
                tv_usable.setTextColor(Color.parseColor("#666666"));
                tv_expired.setTextColor(Color.parseColor("#2eb039"));
                indicator_usable.setVisibility(View.GONE);
                indicator_expired.setVisibility(View.VISIBLE);
                layout_usable_list.setVisibility(View.GONE);
                fl_container.setVisibility(View.VISIBLE);
                if (expiredCouponFragment == null) {
                    expiredCouponFragment = new ExpiredCouponFragment();
                    // The fragment is added once into fl_container; after that the tab only
                    // toggles visibility, so the fragment's loaded state is kept.
                    getSupportFragmentManager().beginTransaction().add(R.id.fl_container, expiredCouponFragment).commit();
                }
                break;
            default:
                break;
        }
    }
}
