/*
 * Turns a list of ConsumeDetail records into cards built from item_consume_detail. Each card shows
 * the date, store, consignee, a paid or refunded status with a signed amount, and the day's
 * returned points. Rows are reused through a ViewHolder kept in the view tag. A nested MyListView
 * in each card gets a new ConsumeProductAdapter for that record's order, which lists the order's
 * items.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.ConsumeDetail;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.List;

public class ConsumeDetailAdapter extends BaseAdapter {

    private Context mContext;
    private List<ConsumeDetail> data;

    public ConsumeDetailAdapter(Context mContext, List<ConsumeDetail> data) {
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
        ViewHolder viewHolder;
        View convertView;
        // With no recycled view, a row is inflated once, all its child views are looked up and the
        // holder is stored as the tag. A recycled view is assumed to carry a holder from this same
        // branch.
        if (view == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_consume_detail, null);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.listView = (MyListView) convertView.findViewById(R.id.listView);
            viewHolder.tv_storeName = (TextView) convertView.findViewById(R.id.tv_storeName);
            viewHolder.tv_consignee = (TextView) convertView.findViewById(R.id.tv_consignee);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.tv_capital = (TextView) convertView.findViewById(R.id.tv_capital);
            viewHolder.tv_totalPointlOneDay = (TextView) convertView.findViewById(R.id.tv_totalPointlOneDay);
            convertView.setTag(viewHolder);
        }else{
            convertView = view;
            viewHolder = (ViewHolder) view.getTag();
        }

        ConsumeDetail consumeDetail = data.get(i);
        // The date shows as year, month and day separated by dots. Because rows are reused, each
        // field is written again on every call so nothing from the previous record stays behind.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        viewHolder.tv_time.setText(sdf.format(consumeDetail.getCreateDate()));
        viewHolder.tv_storeName.setText(consumeDetail.getOrder().getStoreName());
        viewHolder.tv_consignee.setText(consumeDetail.getOrder().getConsignee());
        // Type 1 means a payment, shown as 已支付 (paid) with a plus sign. Every other type is shown
        // as 已退款 (refunded) with a minus sign: a capital of 100 shows "+100" for type 1 and "-100"
        // otherwise.
        if (consumeDetail.getType() == 1) {
            viewHolder.tv_status.setText("已支付");
            viewHolder.tv_capital.setText("+" + consumeDetail.getOrder().getCapital());
        } else {
            viewHolder.tv_status.setText("已退款");
            viewHolder.tv_capital.setText("-" + consumeDetail.getOrder().getCapital());
        }
        viewHolder.tv_totalPointlOneDay.setText("￥"+ CommonUtils.getTwoDecimal(consumeDetail.getTotalPointOneDay())); //当日返积分
        // A new inner adapter is set on every bind, including reused rows, so the nested list
        // always shows the current record's order items.
        ConsumeProductAdapter consumeProductAdapter = new ConsumeProductAdapter(mContext, consumeDetail.getOrder());
        viewHolder.listView.setAdapter(consumeProductAdapter);

        return convertView;
    }

    /**
     * Holds the child views found at inflation so reused rows skip the findViewById lookups.
     */
    class ViewHolder {
        public TextView tv_time;
        public MyListView listView;
        public TextView tv_storeName;
        public TextView tv_status;
        public TextView tv_consignee;
        public TextView tv_capital;
        public TextView tv_totalPointlOneDay;
    }

}
