/*
 * Shows account entries as expandable rows. Each row has a type, a timestamp and a signed amount,
 * plus a reward line for recharge and withdrawal entries. A remark section opens and closes when
 * the row is tapped. The open state lives on each AccountDetail, not in the view: the click
 * handler flips it and calls notifyDataSetChanged, and the next getView reads it back to set
 * visibility and the arrow icon.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.AccountDetail;
import com.welteria.healthLife.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class IncomeAdapter extends BaseAdapter {

    private Context mContext;

    private List<AccountDetail> data;

    public IncomeAdapter(Context mContext, List<AccountDetail> data) {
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
        View itemView = View.inflate(mContext, R.layout.item_income, null);

        final AccountDetail accountDetail = data.get(position);

        LinearLayout layout_income = (LinearLayout) itemView.findViewById(R.id.layout_income);
        TextView tv_type = (TextView) itemView.findViewById(R.id.tv_type);
        TextView tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        TextView tv_credit = (TextView) itemView.findViewById(R.id.tv_credit);
        TextView tv_huikui = (TextView) itemView.findViewById(R.id.tv_huikui);
        ImageView iv_open = (ImageView) itemView.findViewById(R.id.iv_open);
        LinearLayout layout_remark = (LinearLayout) itemView.findViewById(R.id.layout_remark);
        TextView tv_memo = (TextView) itemView.findViewById(R.id.tv_memo);

        tv_type.setText(accountDetail.getTypeStr());
        // A new formatter is built for each row, using the device's default locale and time zone,
        // and gives year.month.day hour:minute text.
        tv_time.setText(new SimpleDateFormat("yyyy.MM.dd HH:mm").format(accountDetail.getCreatedDate()));
        // A credit of exactly zero marks the entry as a debit, shown with a minus sign in one
        // colour; any other credit is shown with a plus sign in another. For example, credit 0
        // with debit 30 takes the minus branch, while credit 30 takes the plus branch whatever the
        // debit is.
        if (accountDetail.getCredit() == 0) {
            tv_credit.setText("-" + CommonUtils.getTwoDecimal(accountDetail.getDebit()));
            tv_credit.setTextColor(Color.parseColor("#2eb039"));
        } else {
            tv_credit.setText("+" + CommonUtils.getTwoDecimal(accountDetail.getCredit()));
            tv_credit.setTextColor(Color.parseColor("#ff4949"));
        }

        // This default remark is set first so that the recharge branch below can overwrite it;
        // every other type keeps this text.
        tv_memo.setText(TextUtils.isEmpty(accountDetail.getMemo()) ? "暂无备注" : accountDetail.getMemo());

        if ("recharge".equals(accountDetail.getType())) { //充值
            tv_huikui.setVisibility(View.VISIBLE);
            tv_huikui.setText("充值回馈: +" + accountDetail.getHuikui());
            // For a recharge the remark always gains a bonus line. It stands alone when there is
            // no memo and is otherwise added after the memo on a new line.
            if (TextUtils.isEmpty(accountDetail.getMemo())) {
                tv_memo.setText("充值赠送" + accountDetail.getHuikui() + "回馈值");
            } else {
                tv_memo.setText(accountDetail.getMemo() + "\n充值赠送" + accountDetail.getHuikui() + "回馈值");
            }
        } else if ("balanceWithdrawals".equals(accountDetail.getType())) { //退还
            tv_huikui.setVisibility(View.VISIBLE);
            tv_huikui.setText("退还回馈: -" + accountDetail.getHuikui());
        } else {
            tv_huikui.setVisibility(View.GONE);
        }

        // Both branches set the visibility and the icon explicitly, so the row always matches the
        // entry's current open flag.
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
                // Only the model flag changes here. notifyDataSetChanged rebuilds the visible
                // rows, and that rebuild is what shows or hides the remark section.
                if (accountDetail.isOpen()) {
                    accountDetail.setOpen(false);
                } else {
                    accountDetail.setOpen(true);
                }
                notifyDataSetChanged();
            }
        });

        return itemView;
    }
}
