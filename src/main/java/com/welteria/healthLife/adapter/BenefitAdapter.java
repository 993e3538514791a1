/*
 * List adapter for the history of rights redemptions. Each row shows the redeemed project's title,
 * the record time, the rights spent, the quantity and the remaining rights value, all read from
 * the StockRecordInfo at that position.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.StockRecordInfo;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 享受权益记录
 */
public class BenefitAdapter extends BaseAdapter {

    private Context mContext;
    private List<StockRecordInfo> data;

    public BenefitAdapter(Context mContext, List<StockRecordInfo> data) {
        this.mContext = mContext;
        this.data = data;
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
        View view = View.inflate(mContext, R.layout.item_benefit, null);
        StockRecordInfo stockRecordInfo = data.get(position);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_rights = (TextView) view.findViewById(R.id.tv_rights);
        TextView tv_quantity = (TextView) view.findViewById(R.id.tv_quantity);
        TextView tv_surplusRights = (TextView) view.findViewById(R.id.tv_surplusRights);

        // A record without an exchange project shows the generic "rights exchange" title instead,
        // which avoids a null dereference.
        tv_title.setText(stockRecordInfo.getExchangeProject() == null ? "权益兑换" : stockRecordInfo.getExchangeProject().getTitle());
        // createdDate is read as epoch milliseconds and shown as year.month.day hour:minute.
        tv_time.setText(new SimpleDateFormat("yyyy.MM.dd HH:mm").format(stockRecordInfo.getCreatedDate()));
        // Rights are always shown as a deduction. For example, rights 5 is shown as "-5", so a
        // stored negative value would show a double sign.
        tv_rights.setText("-" + stockRecordInfo.getRights());
        tv_quantity.setText("数量: " + stockRecordInfo.getQuantity());
        tv_surplusRights.setText("剩余权益值: " + stockRecordInfo.getSurplusRights());
        return view;
    }
}
