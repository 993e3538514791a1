/*
 * Shows a list of Discount entries as expandable rows with a type, a timestamp, a signed point
 * amount and a memo. The expanded state lives on each Discount object rather than on the view, so
 * it survives rows being rebuilt: getView reads isOpen to show or hide the memo area and to choose
 * the arrow icon. Tapping a row header flips that flag and calls notifyDataSetChanged, which
 * rebuilds the visible rows with the new state.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Discount;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 优惠券明细适配器
 */
public class DiscountAdapter extends BaseAdapter{
    private Context mContext;
    private List<Discount> data;

    public DiscountAdapter(Context mContext, List<Discount> data) {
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
        // A new row is inflated for every position, so the click listener below is always attached
        // to a view bound to this position's Discount.
        View itemView = View.inflate(mContext, R.layout.item_income, null);
        final Discount discount = data.get(position);
        LinearLayout layout_income = (LinearLayout) itemView.findViewById(R.id.layout_income);
        TextView tv_type = (TextView) itemView.findViewById(R.id.tv_type);
        TextView tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        TextView tv_credit = (TextView) itemView.findViewById(R.id.tv_credit);
        ImageView iv_open = (ImageView) itemView.findViewById(R.id.iv_open);
        LinearLayout layout_remark = (LinearLayout) itemView.findViewById(R.id.layout_remark);
        TextView tv_memo = (TextView) itemView.findViewById(R.id.tv_memo);

        tv_type.setText(discount.getTypeStr());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        String time = sdf.format(discount.getCreatedDate());
        tv_time.setText(time);
        // An input of exactly 0 marks the entry as spending: input 0 and output 30 displays "-30",
        // while input 30 displays "+30" and the output is not shown.
        if(discount.getInputPoint() == 0){ // 支出
            tv_credit.setText("-" + discount.getOutputPoint());
        } else {
            tv_credit.setText("+" + discount.getInputPoint());
        }

        tv_memo.setText(discount.getMemo());

        // The memo area and the arrow icon are driven together by the same flag, so they always
        // agree.
        if(discount.isOpen()){
            layout_remark.setVisibility(View.VISIBLE);
            iv_open.setImageResource(R.drawable.ic_income_up);
        } else {
            layout_remark.setVisibility(View.GONE);
            iv_open.setImageResource(R.drawable.ic_income_down);
        }

        // The listener captures the final discount of this position; the flag changes on the
        // model, not on the view, and notifyDataSetChanged redraws every row.
        layout_income.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(discount.isOpen()){
                    discount.setOpen(false);
                } else {
                    discount.setOpen(true);
                }
                notifyDataSetChanged();
            }
        });

        return itemView;
    }

}
