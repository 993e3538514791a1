/*
 * Lists FriendDetail records as rows showing a display name, signer status, sign-up date, mobile
 * number and order amount. Each call to getView inflates a new row and fills it straight from the
 * record.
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

import java.text.SimpleDateFormat;
import java.util.List;

public class ServiceChargeAdapter extends BaseAdapter {
    private Context mContext;
    private List<FriendDetail> data;

    public ServiceChargeAdapter(Context mContext, List<FriendDetail> data){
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
        View v= View.inflate(mContext, R.layout.item_service_charge,null);
        FriendDetail friendDetail=data.get(position);

        TextView tvUsername=(TextView)v.findViewById(R.id.tv_username);
        TextView tvTime=(TextView)v.findViewById(R.id.tv_time);
        TextView tvSign=(TextView)v.findViewById(R.id.tv_sign);
        TextView tvMobile=(TextView)v.findViewById(R.id.tv_mobile);
        TextView tvOrderAmount=(TextView)v.findViewById(R.id.tv_orderAmount);
        // TextUtils.isEmpty is true for both null and "", so either case falls back to the
        // username.
        if(TextUtils.isEmpty(friendDetail.getName())){
            tvUsername.setText(friendDetail.getUsername());
        }else{
            tvUsername.setText(friendDetail.getName());
        }
        // The signer flag chooses between the "signed member" and "non-signed member" labels.
        if(friendDetail.isSigner()){
            tvSign.setText("签约会员");
        }else{
            tvSign.setText("非签约会员");
        }
        // A new formatter is created for each row and uses the device's default locale and time
        // zone, so a date near midnight can show a different day on another device.
        tvTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(friendDetail.getCreatedDate()));
        tvMobile.setText(friendDetail.getMobile());
        // The order amount is shown unrounded, turned into text by appending "".
        tvOrderAmount.setText(friendDetail.getOrderAmount()+"");
        return v;
    }
}
