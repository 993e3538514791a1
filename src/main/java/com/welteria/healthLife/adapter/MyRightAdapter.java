/*
 * Renders a rights-overview list, one row per Right record. Each row shows the record's date
 * string and seven amounts, each passed through CommonUtils.getTwoDecimal. The cumulative total is
 * wrapped in parentheses with its own label.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Right;
import com.welteria.healthLife.utils.CommonUtils;

import java.util.List;

/**
 * 权益总览 列表
 */
public class MyRightAdapter extends BaseAdapter {
    private Context mContext;
    private List<Right> data;

    public MyRightAdapter(Context mContext, List<Right> data) {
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
        // A new row is inflated on every call rather than reusing convertView, so no values carry
        // over from an earlier row.
        View view = View.inflate(mContext, R.layout.item_my_right, null);
        Right right = data.get(position);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_rightsAmount = (TextView) view.findViewById(R.id.tv_rightsAmount);
        TextView tv_cashedRights = (TextView) view.findViewById(R.id.tv_cashedRights);
        TextView tv_cashedFeedbackAmount = (TextView) view.findViewById(R.id.tv_cashedFeedbackAmount);
        TextView tv_restRights = (TextView) view.findViewById(R.id.tv_restRights);
        TextView tv_restRightsValue = (TextView) view.findViewById(R.id.tv_restRightsValue);
        TextView tv_lastMonthfeedbackAmount = (TextView) view.findViewById(R.id.tv_lastMonthfeedbackAmount);
        TextView tv_monthRights = (TextView) view.findViewById(R.id.tv_monthRights);

        // The date string is shown exactly as the record supplies it, without reformatting.
        tv_time.setText(right.getDateStr());
        // Only this amount gets surrounding text; the other six are set as bare formatted numbers.
        tv_rightsAmount.setText("(权益累计: " + CommonUtils.getTwoDecimal(right.getRightsAmount()) + ")");
        tv_cashedRights.setText(CommonUtils.getTwoDecimal(right.getCashedRights()));
        tv_cashedFeedbackAmount.setText(CommonUtils.getTwoDecimal(right.getCashedFeedbackAmount()));
        tv_restRights.setText(CommonUtils.getTwoDecimal(right.getRestRights()));
        tv_restRightsValue.setText(CommonUtils.getTwoDecimal(right.getRestRightsValue()));
        tv_lastMonthfeedbackAmount.setText(CommonUtils.getTwoDecimal(right.getLastMonthfeedbackAmount()));
        tv_monthRights.setText(CommonUtils.getTwoDecimal(right.getMonthRights()));

        return view;
    }
}
