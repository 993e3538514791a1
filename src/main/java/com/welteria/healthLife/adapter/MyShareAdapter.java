/*
 * Renders an equity list, one row per StockInfo. Each row is headed by the record's year and
 * month, followed by signer counts and amounts. Amounts pass through CommonUtils.getTwoDecimal,
 * while the two counts are set as the getters return them.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.StockInfo;
import com.welteria.healthLife.utils.CommonUtils;

import java.util.List;

/**
 * 我的股权 列表
 */
public class MyShareAdapter extends BaseAdapter {
    private Context mContext;
    private List<StockInfo> data;

    public MyShareAdapter(Context mContext, List<StockInfo> data) {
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
        View view = View.inflate(mContext, R.layout.item_my_share, null);
        StockInfo stockInfo = data.get(position);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_signerNum = (TextView) view.findViewById(R.id.tv_signerNum);
        TextView tv_signerDateAmount = (TextView) view.findViewById(R.id.tv_signerDateAmount);
        TextView tv_signerYearAmount = (TextView) view.findViewById(R.id.tv_signerYearAmount);
        TextView tv_signerDateNum = (TextView) view.findViewById(R.id.tv_signerDateNum);
        TextView tv_totalAmount = (TextView) view.findViewById(R.id.tv_totalAmount);
        TextView tv_signerAmount = (TextView) view.findViewById(R.id.tv_signerAmount);

        // createdDate must have at least two '-'-separated parts, or indexing times[1] throws. A
        // value shaped year-month-day becomes year年month月, and the day part is dropped.
        String[] times = stockInfo.getCreatedDate().split("-");
        tv_time.setText(times[0] + "年" + times[1] + "月");
        tv_signerNum.setText(stockInfo.getSignerNum());
        // The amounts go through CommonUtils.getTwoDecimal, while the counts above and below are
        // passed straight to setText.
        tv_signerDateAmount.setText(CommonUtils.getTwoDecimal(stockInfo.getSignerDateAmount()));
        tv_signerYearAmount.setText(CommonUtils.getTwoDecimal(stockInfo.getSignerYearAmount()));
        tv_signerDateNum.setText(stockInfo.getSignerDateNum());
        tv_totalAmount.setText(CommonUtils.getTwoDecimal(stockInfo.getTotalAmount()));
        tv_signerAmount.setText(CommonUtils.getTwoDecimal(stockInfo.getSignerAmount()));

        return view;
    }
}
