/*
 * Lists account entries, each with a frozen marker, type text, creation time, balance and a signed
 * amount, plus a memo panel that can be expanded. The expanded state is kept on each AccountDetail
 * through isOpen and setOpen, so it survives rebinding. Tapping a row's header flips that flag,
 * and notifyDataSetChanged redraws every row.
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
import com.welteria.healthLife.model.AccountDetail;

import java.text.SimpleDateFormat;
import java.util.List;

public class CashCouponAdapter extends BaseAdapter {

    private Context mContext;
    private List<AccountDetail> data;

    public CashCouponAdapter(Context mContext, List<AccountDetail> data) {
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Ignores the recycled view and inflates a new row each time, so no visibility or icon
        // state carries over from another entry.
        view = View.inflate(mContext, R.layout.item_cash_coupon, null);
        final AccountDetail accountDetail = data.get(position);
        final ImageView iv_frozen = (ImageView) view.findViewById(R.id.iv_frozen);
        final ImageView iv_type = (ImageView) view.findViewById(R.id.iv_type);
        LinearLayout layout_income = (LinearLayout) view.findViewById(R.id.layout_income);
        TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_balance = (TextView) view.findViewById(R.id.tv_balance);
        TextView tv_credit = (TextView) view.findViewById(R.id.tv_credit);
        final ImageView iv_open = (ImageView) view.findViewById(R.id.iv_open);
        final LinearLayout layout_remark = (LinearLayout) view.findViewById(R.id.layout_remark);
        TextView tv_memo = (TextView) view.findViewById(R.id.tv_memo);
        if (accountDetail.isFrozen()) {
            iv_frozen.setVisibility(View.VISIBLE);
        } else {
            iv_frozen.setVisibility(View.GONE);
        }
        tv_type.setText(accountDetail.getTypeStr());
        //实例化SimpleDateFormat对象，显示时间格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        // Formats the creation time as year.month.day hour:minute, using a 24-hour clock.
        tv_time.setText(sdf.format(accountDetail.getCreatedDate()));
        tv_balance.setText(accountDetail.getBalance());
        // A credit of 0 marks an expense, shown as "-" followed by the debit. Otherwise it is
        // income, shown as "+" followed by the credit. For example, a credit of 0 and a debit of
        // 50 shows "-50".
        if (accountDetail.getCredit() == 0) {
            iv_type.setImageResource(R.drawable.ic_expend);
            tv_credit.setText("-" + accountDetail.getDebit());
        } else {
            iv_type.setImageResource(R.drawable.ic_income);
            tv_credit.setText("+" + accountDetail.getCredit());
        }
        tv_memo.setText(accountDetail.getMemo());
        // The open flag controls both the memo's visibility and the up or down arrow, so the two
        // always match.
        if (accountDetail.isOpen()) {
            layout_remark.setVisibility(View.VISIBLE);
            iv_open.setImageResource(R.drawable.ic_income_up);
        } else {
            layout_remark.setVisibility(View.GONE);
            iv_open.setImageResource(R.drawable.ic_income_down);
        }
        layout_income.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the entry's flag. The list refresh then rebinds this row with the memo
                // shown or hidden.
                if (accountDetail.isOpen()) {
                    accountDetail.setOpen(false);
                } else {
                    accountDetail.setOpen(true);
                }
                notifyDataSetChanged();
            }
        });
        return view;
    }
}
