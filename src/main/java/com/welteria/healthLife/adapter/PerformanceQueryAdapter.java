/*
 * Shows one row per performance record: product, unit price, rebate scale, order amount, quantity
 * and resulting amount. Status 1 marks its amount as a gain in a highlight colour and hides the
 * status label; every other status shows the plain amount in a second colour beside its status
 * text.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.PerformanceDetail;

import java.util.List;

public class PerformanceQueryAdapter extends BaseAdapter
{
    private Context mContext;
    
    private List<PerformanceDetail> data;
    
    public PerformanceQueryAdapter(Context context, List<PerformanceDetail> mList)
    {
        this.mContext = context;
        this.data = mList;
    }
    
    @Override
    public int getCount()
    {
        // No null check here, so the list passed to the constructor must be non-null.
        return data.size();
    }
    
    @Override
    public Object getItem(int arg0)
    {
        return null;
    }
    
    @Override
    public long getItemId(int arg0)
    {
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Rows are inflated fresh on every call, so the colour and visibility set below never
        // carry over from another record.
        convertView = View.inflate(mContext, R.layout.item_performance_query, null);
        
        PerformanceDetail performanceDetail = data.get(position);
        
        TextView tv_productName = (TextView)convertView.findViewById(R.id.tv_productName);
        TextView tv_price = (TextView)convertView.findViewById(R.id.tv_price);
        TextView tv_rebateScale = (TextView)convertView.findViewById(R.id.tv_rebateScale);
        TextView tv_oamount = (TextView)convertView.findViewById(R.id.tv_oamount);
        TextView tv_quantity = (TextView)convertView.findViewById(R.id.tv_quantity);
        TextView tv_amount = (TextView)convertView.findViewById(R.id.tv_amount);
        TextView tv_status = (TextView)convertView.findViewById(R.id.tv_status);
        
        tv_productName.setText(performanceDetail.getProductName());
        tv_price.setText(performanceDetail.getPrice() + "元");
        tv_rebateScale.setText(performanceDetail.getRebateScale());
        tv_oamount.setText("￥" + performanceDetail.getOamount());
        tv_quantity.setText(performanceDetail.getQuantity() + "件");
        tv_status.setText(performanceDetail.getStatusStr());
        // For an amount of 12.5, status 1 shows "+12.5元" with no status label, while any other
        // status shows "12.5元" and the label text from getStatusStr.
        if (performanceDetail.getStatus() == 1)
        {
            tv_amount.setText("+" + performanceDetail.getAmount() + "元");
            tv_amount.setTextColor(Color.parseColor("#ff5240"));
            tv_status.setVisibility(View.GONE);
        }
        else
        {
            tv_amount.setText(performanceDetail.getAmount() + "元");
            tv_amount.setTextColor(Color.parseColor("#333333"));
            tv_status.setVisibility(View.VISIBLE);
        }
        
        return convertView;
    }
    
}
