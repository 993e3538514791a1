/*
 * Lists FriendDetail records as signed family members, showing a display name, sign-up date,
 * mobile number, family size and four money values. A new row is inflated for each call. Each
 * money value is passed through CommonUtils.getTwoDecimal before display.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.FriendDetail;
import com.welteria.healthLife.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class SignFamilyAdapter extends BaseAdapter {
    private Context mContext;
    private List<FriendDetail> data;

    public SignFamilyAdapter(Context mContext, List<FriendDetail> data){
        this.mContext=mContext;
        this.data=data;
    }
    @Override
    public int getCount() {
        return data.size();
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
        View v= View.inflate(mContext, R.layout.item_sign_family,null);
        FriendDetail friendDetail=data.get(position);

        TextView tvUsername=(TextView)v.findViewById(R.id.tv_username);
        TextView tvTime=(TextView)v.findViewById(R.id.tv_time);
        TextView tvMobile=(TextView)v.findViewById(R.id.tv_mobile);
        TextView tvFamilySize=(TextView)v.findViewById(R.id.tv_familySize);
        TextView tvOrderAmount=(TextView)v.findViewById(R.id.tv_orderAmount);
        TextView tvFrozenBalance=(TextView)v.findViewById(R.id.tv_frozenBalance);
        TextView tvTotalSigningBonus=(TextView)v.findViewById(R.id.tv_totalSigningBonus);
        TextView tvFrozenSigningBonus=(TextView)v.findViewById(R.id.tv_frozenSigningBonus);

        // An empty or null name falls back to the username, since TextUtils.isEmpty treats both as
        // empty.
        if(TextUtils.isEmpty(friendDetail.getName())){
            tvUsername.setText(friendDetail.getUsername());
        }else{
            tvUsername.setText(friendDetail.getName());
        }
        // Formats the created date as year-month-day with a fresh formatter, using the default
        // locale and time zone.
        tvTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(friendDetail.getCreatedDate()));
        tvMobile.setText(friendDetail.getMobile());
        // The family size is passed to setText unchanged, with no conversion to text here.
        tvFamilySize.setText(friendDetail.getFamilySize());
        // The order amount, frozen balance, total signing bonus and frozen signing bonus all share
        // the same two-decimal formatting.
        tvOrderAmount.setText(CommonUtils.getTwoDecimal(friendDetail.getOrderAmount()));
        tvFrozenBalance.setText(CommonUtils.getTwoDecimal(friendDetail.getFrozenBalance()));
        tvTotalSigningBonus.setText(CommonUtils.getTwoDecimal(friendDetail.getTotalSigningBonus()));
        tvFrozenSigningBonus.setText(CommonUtils.getTwoDecimal(friendDetail.getFrozenSigningBonus()));

        return v;
    }
}
