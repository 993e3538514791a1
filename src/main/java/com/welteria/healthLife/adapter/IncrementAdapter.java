/*
 * Lists StockTotalInfo summaries, one row per entry. The creation timestamp is split into a day
 * number and a year.month line. The company name, share total, average and current prices, their
 * totals and the gain are put into text views exactly as returned.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.StockTotalInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IncrementAdapter extends BaseAdapter {

    private Context mContext;

    private List<StockTotalInfo> data;

    public IncrementAdapter(Context mContext, List<StockTotalInfo> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        // There is no null check, so data must be set before the list is drawn.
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
        View itemView = View.inflate(mContext, R.layout.item_increment, null);

        final StockTotalInfo info = data.get(position);

        TextView tv_companyName = (TextView) itemView.findViewById(R.id.tv_companyName);
        TextView tv_day = (TextView) itemView.findViewById(R.id.tv_day);
        TextView tv_date = (TextView) itemView.findViewById(R.id.tv_date);
        TextView tv_totalStock = (TextView) itemView.findViewById(R.id.tv_totalStock);
        TextView tv_avgPrice = (TextView) itemView.findViewById(R.id.tv_avgPrice);
        TextView tv_avgTotalPrice = (TextView) itemView.findViewById(R.id.tv_avgTotalPrice);
        TextView tv_currentPrice = (TextView) itemView.findViewById(R.id.tv_currentPrice);
        TextView tv_currentTotalPrice = (TextView) itemView.findViewById(R.id.tv_currentTotalPrice);
        TextView tv_gainPrice = (TextView) itemView.findViewById(R.id.tv_gainPrice);


        // getCreateDate is passed to the Date constructor and is therefore read as milliseconds
        // since the epoch. Both formatters use the device's default time zone, so a timestamp near
        // midnight can show a different day on devices in other zones.
        Date date = new Date(info.getCreateDate());

        tv_day.setText(new SimpleDateFormat("dd").format(date));
        tv_date.setText(new SimpleDateFormat("yyyy.MM").format(date));

        tv_companyName.setText(info.getCompanyName());
        // The stock values are shown as returned, with no rounding, separators or currency sign
        // added here.
        tv_totalStock.setText(info.getTotalStock());
        tv_avgPrice.setText(info.getAvgPrice());
        tv_avgTotalPrice.setText(info.getAvgTotalPrice());
        tv_currentPrice.setText(info.getCurrentPrice());
        tv_currentTotalPrice.setText(info.getCurrentTotalPrice());
        tv_gainPrice.setText(info.getGainPrice());

        return itemView;
    }
}
