/*
 * Binds a list of Contribute records to rows of a daily points summary. getView reuses a recycled
 * row when one is given and keeps its looked-up TextViews in a ViewHolder tag, so each row's
 * children are found only once. Each bind writes the record's creation date as a day field and a
 * year-month field, then copies its point figures into the text views. getCount reads the list
 * directly, so the list must not be null.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Contribute;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 贡献值适配器
 */

public class ContributeAdapter extends BaseAdapter{
    private Context mContext;
    private List<Contribute> data;

    public ContributeAdapter(Context mContext, List<Contribute> data) {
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
        // A non-null convertView was built by this method earlier and already carries a ViewHolder
        // tag; a null one means a fresh row is inflated and its holder attached with setTag.
        View itemView = convertView;
        final ViewHolder holder;
        if(itemView == null){
            holder = new ViewHolder();
            itemView = View.inflate(mContext, R.layout.item_contribute, null);
            holder.tv_day = (TextView) itemView.findViewById(R.id.tv_day);
            holder.tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            holder.tv_totalPointOneDay = (TextView) itemView.findViewById(R.id.tv_totalPointOneDay);
            holder.tv_totalPointOneDay2 = (TextView) itemView.findViewById(R.id.tv_totalPointOneDay2);
            holder.tv_inputPoint = (TextView) itemView.findViewById(R.id.tv_inputPoint);
            holder.tv_todayRefunds = (TextView) itemView.findViewById(R.id.tv_todayRefunds);
            holder.tv_unChangePointToday = (TextView) itemView.findViewById(R.id.tv_unChangePointToday);
            holder.tv_todayPointToCapital = (TextView) itemView.findViewById(R.id.tv_todayPointToCapital);
            holder.tv_totalCapitalOneDay = (TextView) itemView.findViewById(R.id.tv_totalCapitalOneDay);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }
        final Contribute contribute = data.get(position);
        // getCreatedDate is used as epoch milliseconds; the same Date feeds both formats, so a
        // record from the fifth of a month shows "05" in the day field and its year and month,
        // dot-separated, in the date field.
        Date date = new Date(contribute.getCreatedDate());
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
        String day = dateFormat.format(date);
        holder.tv_day.setText(day);
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy.MM");
        String date2 = dateFormat2.format(date);
        holder.tv_date.setText(date2);
        // The daily total is written into two separate views, so both show the same text.
        holder.tv_totalPointOneDay.setText(contribute.getTotalPointOneDay());
        holder.tv_totalPointOneDay2.setText(contribute.getTotalPointOneDay());
        holder.tv_inputPoint.setText(contribute.getInputPoint());
        holder.tv_todayRefunds.setText(contribute.getTodayRefunds());
        holder.tv_unChangePointToday.setText(contribute.getUnChangePointToday());
        holder.tv_todayPointToCapital.setText(contribute.getTodayPointToCapital());
        // The view named for the daily capital total shows the record's getTotalRightsOneDay
        // value.
        holder.tv_totalCapitalOneDay.setText(contribute.getTotalRightsOneDay());
        return itemView;
    }

    /**
     * Holds the nine TextViews of one row so rebinding a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder{
        public TextView tv_day;
        public TextView tv_date;
        public TextView tv_totalPointOneDay;
        public TextView tv_totalPointOneDay2;
        public TextView tv_inputPoint;
        public TextView tv_todayRefunds;
        public TextView tv_unChangePointToday;
        public TextView tv_todayPointToCapital;
        public TextView tv_totalCapitalOneDay;
    }
}
