/*
 * Shows one row per StockInfo entry, with a date split into two fields and several signer counts
 * and amounts. Each call to getView inflates a fresh row and looks up all eight text views.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.StockInfo;

import java.util.List;

public class RewardAdapter extends BaseAdapter {
    private Context mContext;
    private List<StockInfo> data;

    public RewardAdapter(Context mContext, List<StockInfo> data){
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
        // convertView is not used, so a new row is built for every position on every call.
        View v=View.inflate(mContext,R.layout.item_reward,null);
        StockInfo stockInfo=data.get(position);

        TextView tvDay=(TextView)v.findViewById(R.id.tv_day);
        TextView tvDate=(TextView)v.findViewById(R.id.tv_date);
        TextView tvSignerAmount=(TextView)v.findViewById(R.id.tv_signerAmount);
        TextView tvNum=(TextView)v.findViewById(R.id.tv_num);
        TextView tvSignerNum=(TextView)v.findViewById(R.id.tv_signerNum);
        TextView tvDateNum=(TextView)v.findViewById(R.id.tv_dateNum);
        TextView tvSignerDateNum=(TextView)v.findViewById(R.id.tv_signerDateNum);
        TextView tvSignerDateAmount=(TextView)v.findViewById(R.id.tv_signerDateAmount);

        // The created date is split on "-". For a value "X-Y", the day field gets "Y" and the date
        // field gets "X". A value with no "-" leaves only one part, and reading dates[1] then
        // throws.
        String[] dates=stockInfo.getCreatedDate().split("-");
        tvDay.setText(dates[1]);
        tvDate.setText(dates[0]);
        // Appending "" turns the amount into a string, so setText receives text rather than a
        // number.
        tvSignerAmount.setText(stockInfo.getSignerAmount()+"");
        tvNum.setText(stockInfo.getNum());
        tvSignerNum.setText(stockInfo.getSignerNum());
        tvDateNum.setText(stockInfo.getDateNum());
        tvSignerDateNum.setText(stockInfo.getSignerDateNum());
        tvSignerDateAmount.setText(stockInfo.getSignerDateAmount()+"");
        return v;
    }
}
