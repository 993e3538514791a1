/*
 * Renders daily feedback records, splitting each record's creation time into a day-of-month label
 * and a year.month label next to five per-day figures. Rows are recycled through a ViewHolder
 * stored as the view's tag, so each bind must overwrite every field it shows.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Feedback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FeedbackAdapter extends BaseAdapter {

    private Context mContext;
    private List<Feedback> data;

    public FeedbackAdapter(Context mContext, List<Feedback> dataList) {
        this.mContext = mContext;
        this.data = dataList;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a newly inflated row looks up its seven TextViews; a recycled row reuses the holder
        // saved with setTag, which avoids repeated findViewById calls while scrolling.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_feedback, null);
            viewHolder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tv_totalPointOneDay = (TextView) convertView.findViewById(R.id.tv_totalPointOneDay);
            viewHolder.tv_useCapital = (TextView) convertView.findViewById(R.id.tv_useCapital);
            viewHolder.tv_surPlusCapital = (TextView) convertView.findViewById(R.id.tv_surPlusCapital);
            viewHolder.tv_todayRights = (TextView) convertView.findViewById(R.id.tv_todayRights);
            viewHolder.tv_totalRightsOneDay = (TextView) convertView.findViewById(R.id.tv_totalRightsOneDay);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Feedback feedback = data.get(position);
        // Both formatters use the device's default locale and time zone, so a record near midnight
        // can show a different day on devices in other zones.
        Date date = new Date(feedback.getCreatedDate());
        // dd gives a two-digit day, so the 5th shows as 05.
        SimpleDateFormat format = new SimpleDateFormat("dd");
        String day = format.format(date);
        viewHolder.tv_day.setText(day);

        // yyyy.MM gives the year and the two-digit month separated by a dot, so March shows as its
        // year followed by .03.
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy.MM");
        String day2 = format2.format(date);
        viewHolder.tv_date.setText(day2);

        viewHolder.tv_totalPointOneDay.setText(feedback.getTotalPointOneDay());
        viewHolder.tv_useCapital.setText(feedback.getUseCapital());
        viewHolder.tv_surPlusCapital.setText(feedback.getSurPlusCapital());
        viewHolder.tv_todayRights.setText(feedback.getTodayRights());
        viewHolder.tv_totalRightsOneDay.setText(feedback.getTotalRightsOneDay());
        return convertView;
    }

    /**
     * Caches the row's TextViews; its fields are filled once per inflated row and reused on each
     * later bind.
     */
    class ViewHolder{
        public TextView tv_day;
        public TextView tv_date;
        public TextView tv_totalPointOneDay;
        public TextView tv_useCapital;
        public TextView tv_surPlusCapital;
        public TextView tv_todayRights;
        public TextView tv_totalRightsOneDay;
    }
}
