/*
 * Lists coupons that are expired and were never used. initData fetches the member's whole coupon
 * list once, when the view is created. It keeps only the entries whose isUsed is false and whose
 * isHasExpired is true, and hands that subset to a new adapter. The empty-state view is shown when
 * nothing remains.
 */
package com.welteria.healthLife.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.CouponAdapter;
import com.welteria.healthLife.model.Coupon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 过期优惠券
 */

public class ExpiredCouponFragment extends Fragment {

    // 空数据
    private LinearLayout layout_empty_data;
    private ListView lv_coupon;

    private CouponAdapter adapter;
    /**
     * This stays null until the first success response. Each success replaces it with a freshly
     * filtered list.
     */
    private List<Coupon> coupons;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_coupon, null);

        layout_empty_data = (LinearLayout) view.findViewById(R.id.layout_empty_data);

        lv_coupon = (ListView) view.findViewById(R.id.lv_coupon);

        initData();

        return view;
    }

    /**
     * 获取数据
     */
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
                        String t = object.getString("t");
                        Gson gson = new Gson();
                        TypeToken<List<Coupon>> token = new TypeToken<List<Coupon>>() {
                        };
                        // The "t" value holds the coupon array as a JSON string. It is parsed into
                        // Coupon objects through the TypeToken.
                        List<Coupon> cs = gson.fromJson(t, token.getType());

                        coupons = new ArrayList<Coupon>();
                        if (cs != null) {
                            for (int i = 0; i < cs.size(); i++) {
                                // Both conditions must hold, so a used coupon, or one that has not
                                // yet expired, is left out.
                                if (cs.get(i).isUsed() == false && cs.get(i).isHasExpired() == true) {
                                    coupons.add(cs.get(i));
                                }
                            }


                            // A new adapter is built on each success, and it is set only when the
                            // parsed list is non-null. Otherwise the list view keeps no adapter.
                            adapter = new CouponAdapter(getActivity(), coupons);
                            lv_coupon.setAdapter(adapter);
                        }
                    }
                    // This handles null as well as empty. If the status was not success on the
                    // first load, coupons is still null and the empty-state view is shown.
                    if (coupons != null && coupons.size() > 0) {
                        layout_empty_data.setVisibility(View.GONE);
                    } else {
                        layout_empty_data.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored here. The list and the empty-state view keep whatever state the
            // layout or an earlier load left them in.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
