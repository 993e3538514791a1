/*
 * Renders ShareBouns records as rows holding a date, a memo and four money amounts. getView
 * inflates a fresh row each time, formats the creation date with a Chinese year-month-day pattern,
 * wraps the memo in a remark label, and sends the balance, credit, total balance and usable
 * balance through CommonUtils.getTwoDecimal before display. getCount reads the list directly, so a
 * null list is not handled.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.ShareBouns;
import com.welteria.healthLife.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 我的优惠内购币适配器
 */

public class DiscountDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<ShareBouns> data;

    public DiscountDetailAdapter(Context mContext, List<ShareBouns> data) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = View.inflate(mContext, R.layout.item_discount_detail, null);
        final ShareBouns bouns = data.get(position);
        TextView tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        TextView tv_memo = (TextView) itemView.findViewById(R.id.tv_memo);
        TextView tv_balance = (TextView) itemView.findViewById(R.id.tv_balance);
        TextView tv_credit = (TextView) itemView.findViewById(R.id.tv_credit);
        TextView tv_totalBalance = (TextView) itemView.findViewById(R.id.tv_totalBalance);
        TextView tv_enableBalance = (TextView) itemView.findViewById(R.id.tv_enableBalance);
        // 时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        String time = sdf.format(bouns.getCreatedDate());
        tv_time.setText(time);
        // 文字描述
        tv_memo.setText("(备注: " + bouns.getMemo() + ")");
        // 金额
        tv_balance.setText(CommonUtils.getTwoDecimal(bouns.getBalance()));
        tv_credit.setText(CommonUtils.getTwoDecimal(bouns.getCredit()));
        tv_totalBalance.setText(CommonUtils.getTwoDecimal(bouns.getTotalBalance()));
        tv_enableBalance.setText(CommonUtils.getTwoDecimal(bouns.getEnableBalance()));
        return itemView;
    }

}
