/*
 * Lists account credit records, one newly inflated row each, showing the type label, the creation
 * time as year.month.day hour:minute, and the credit amount.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.AccountDetail;

import java.text.SimpleDateFormat;
import java.util.List;

public class RechargeAdapter extends BaseAdapter {

    private Context mContext;
    private List<AccountDetail> data;

    public RechargeAdapter(Context mContext, List<AccountDetail> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        View contentView = View.inflate(mContext, R.layout.item_recharge,null);
        AccountDetail detail = data.get(i);
        TextView tv_type = (TextView) contentView.findViewById(R.id.tv_type);
        TextView tv_time = (TextView) contentView.findViewById(R.id.tv_time);
        TextView tv_credit = (TextView) contentView.findViewById(R.id.tv_credit);
        tv_type.setText(detail.getTypeStr());
        // getCreatedDate() must be a value SimpleDateFormat.format accepts. The pattern uses the
        // device's default locale and time zone.
        tv_time.setText(new SimpleDateFormat("yyyy.MM.dd HH:mm").format(detail.getCreatedDate()));
        // The plus sign is added as text in front of the credit value.
        tv_credit.setText("+"+detail.getCredit());
        return contentView;
    }
}
