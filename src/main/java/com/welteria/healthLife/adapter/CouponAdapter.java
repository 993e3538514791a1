/*
 * Turns a list of Coupon records into rows showing the discount amount, the minimum spend and
 * quantity that unlock it, and its validity span. Each call to getView inflates a new row rather
 * than reusing convertView, then picks one of three backgrounds from the coupon's used and expired
 * flags. getCount treats a null list as empty, while getItem returns null and getItemId returns 0
 * for every position.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Coupon;
import com.welteria.healthLife.utils.CommonUtils;

import java.util.List;

/**
 * 优惠券适配器
 */
public class CouponAdapter extends BaseAdapter{
    private Context mContext;
    private List<Coupon> data;

    public CouponAdapter(Context mContext, List<Coupon> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = View.inflate(mContext, R.layout.item_coupon, null);
        final Coupon coupon = data.get(position);
        TextView tv_price = (TextView) itemView.findViewById(R.id.tv_price);
        TextView tv_min_price = (TextView) itemView.findViewById(R.id.tv_min_price);
        TextView tv_min_quantity = (TextView) itemView.findViewById(R.id.tv_min_quantity);
        TextView tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        // Concatenating with "" turns the numeric discount into text before it reaches setText.
        tv_price.setText(coupon.getPrivilegePrice() + "");
        tv_min_price.setText("满" + coupon.getMinimumPrice() + "元可用");
        tv_min_quantity.setText("满" + coupon.getMinimumQuantity() + "件可用");
        // The validity span is the begin and end dates each passed through CommonUtils.getDay and
        // joined with a hyphen.
        tv_time.setText(CommonUtils.getDay(coupon.getBeginDate()) + "-" + CommonUtils.getDay(coupon.getEndDate()));
        // 优惠券样式
        if(!coupon.isUsed() && !coupon.isHasExpired()){
            itemView.setBackgroundResource(R.drawable.bg_coupon_normal);
        } else if(coupon.isUsed()){
            itemView.setBackgroundResource(R.drawable.bg_coupon_used);
        } else if(!coupon.isUsed() && coupon.isHasExpired()){
            itemView.setBackgroundResource(R.drawable.bg_coupon_expired);
        } else {
            itemView.setBackgroundResource(R.drawable.bg_coupon_normal);
        }
        return itemView;
    }

}
