/*
 * Turns a list of ContFeed records into summary rows built from item_cont_feed, inflating a new
 * row on every call. Each row shows the record's date string, a bracketed monthly feedback total,
 * the monthly amounts of two kinds, and the consumption and recharge amounts each paired with the
 * feedback they earned. Every number goes through CommonUtils.getTwoDecimal before display.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.ContFeed;
import com.welteria.healthLife.utils.CommonUtils;

import java.util.List;

public class ContFeedAdapter extends BaseAdapter {

    private Context mContext;
    private List<ContFeed> data;

    public ContFeedAdapter(Context mContext, List<ContFeed> data) {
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
        View inflate = View.inflate(this.mContext, R.layout.item_cont_feed, null);

        ContFeed contFeed = this.data.get(i);

        TextView tv_time = (TextView) inflate.findViewById(R.id.tv_time);
        // The short local names map to layout ids: tv_mf is the monthly feedback total, tv_mcf and
        // tv_mrf are the two monthly amounts, and tv_fb is the consumption feedback.
        TextView tv_mf = (TextView) inflate.findViewById(R.id.tv_monthfeedbackAmount);
        TextView tv_mcf = (TextView) inflate.findViewById(R.id.tv_monthcfAmount);
        TextView tv_mrf = (TextView) inflate.findViewById(R.id.tv_monthrfAmount);
        TextView tv_amount = (TextView) inflate.findViewById(R.id.tv_consumeAmount);
        TextView tv_fb = (TextView) inflate.findViewById(R.id.tv_consumeFeedbackAmount);
        TextView tv_recharge = (TextView) inflate.findViewById(R.id.tv_rechargeAmount);
        TextView tv_recharge_fb = (TextView) inflate.findViewById(R.id.tv_rechargeFeedbackAmount);

        tv_time.setText(contFeed.getDateStr());
        // The monthly total is wrapped as "(本月回馈值累计 …)", meaning "this month's accumulated
        // feedback value", and the formatted number sits inside the brackets.
        tv_mf.setText("(本月回馈值累计 "+ CommonUtils.getTwoDecimal(contFeed.getMonthfeedbackAmount()) +")");
        tv_mcf.setText(CommonUtils.getTwoDecimal(contFeed.getMonthcfAmount()));
        tv_mrf.setText(CommonUtils.getTwoDecimal(contFeed.getMonthrfAmount()));

        // The consumption and recharge pairs each show an amount next to the feedback earned from
        // it, in the same format as the monthly figures.
        tv_amount.setText(CommonUtils.getTwoDecimal(contFeed.getConsumeAmount()));
        tv_fb.setText(CommonUtils.getTwoDecimal(contFeed.getConsumeFeedbackAmount()));
        tv_recharge.setText(CommonUtils.getTwoDecimal(contFeed.getRechargeAmount()));
        tv_recharge_fb.setText(CommonUtils.getTwoDecimal(contFeed.getRechargeFeedbackAmount()));


        return inflate;
    }
}
