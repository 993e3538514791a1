/*
 * Lists performance records, one newly inflated row each, showing the period, two amounts, the
 * done date and a settled or unsettled icon. Each row has two actions. One finishes the hosting
 * ProductManagerActivity, and the other opens PerformanceQueryActivity with the record's creation
 * date. The context passed in must be that activity, or the cast in the first action fails.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Performance;
import com.welteria.healthLife.ui.activity.PerformanceQueryActivity;
import com.welteria.healthLife.ui.activity.ProductManagerActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProductManagerAdapter extends BaseAdapter {

    private Context mContext;
    private List<Performance> data;

    public ProductManagerAdapter(Context mContext, List<Performance> data) {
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        View contentView = View.inflate(mContext, R.layout.item_product_manager, null);
        final Performance performance = data.get(i);
        TextView tv_time = (TextView) contentView.findViewById(R.id.tv_time);
        TextView tv_oamount = (TextView) contentView.findViewById(R.id.tv_oamount);
        TextView tv_amount = (TextView) contentView.findViewById(R.id.tv_amount);
        TextView tv_doneDate = (TextView) contentView.findViewById(R.id.tv_doneDate);
        TextView tv_account_query = (TextView) contentView.findViewById(R.id.tv_account_query);
        TextView tv_performance_query = (TextView) contentView.findViewById(R.id.tv_performance_query);
        ImageView iv_status = (ImageView) contentView.findViewById(R.id.iv_status);

        // getCreatedDate() is taken as epoch milliseconds.
        final Date date = new Date(performance.getCreatedDate());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM.dd");
        String start=simpleDateFormat.format(date);

        // The period runs from the creation day to the last day of that month. The code adds one
        // month and then sets the day to 0, which the lenient Calendar rolls back to the last day
        // of the previous month. Example: created 03.15 becomes 04.15, and day 0 gives 03.31,
        // shown as "03.15-03.31".
        Calendar lastDate = Calendar.getInstance();
        lastDate.setTime(date);
        lastDate.add(Calendar.MONTH, 1);
        lastDate.set(Calendar.DATE, 0);
        String end=simpleDateFormat.format(lastDate.getTime());
        tv_time.setText(start+"-"+end);
        tv_oamount.setText(performance.getOamount());
        tv_amount.setText(performance.getAmount());
        // getDoneDate() must be a value SimpleDateFormat.format accepts, such as a Date or a
        // Number.
        tv_doneDate.setText(new SimpleDateFormat("yyyy-MM-dd").format(performance.getDoneDate()));
        // A status of 1 shows the settled icon, and any other value counts as unsettled.
        if (performance.getStatus() == 1){
            iv_status.setImageResource(R.drawable.ic_settled);
        }else {
            iv_status.setImageResource(R.drawable.ic_unsettled);
        }
        tv_account_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ProductManagerActivity) mContext).finish();
            }
        });
        tv_performance_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PerformanceQueryActivity.class);
                // Date is Serializable, so it travels as a serializable extra.
                intent.putExtra("date",date);
                mContext.startActivity(intent);
            }
        });
        return contentView;
    }
}
