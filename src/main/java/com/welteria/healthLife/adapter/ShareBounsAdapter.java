/*
 * Lists ShareBouns entries with memo, date, credit and balance, plus a remark panel that expands
 * or collapses when the entry's header is tapped. The open state is stored on each ShareBouns
 * object, not on the view. This lets the state survive redraws even though a new row is inflated
 * on every call. The click handler flips that flag and asks the list to redraw.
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
import com.welteria.healthLife.model.ShareBouns;
import com.welteria.healthLife.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class ShareBounsAdapter extends BaseAdapter {
    private Context mContext;
    private List<ShareBouns> data;

    public ShareBounsAdapter(Context mContext, List<ShareBouns> data){
        this.mContext=mContext;
        this.data=data;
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
        View view= View.inflate(mContext,R.layout.item_share_bouns,null);
        ShareBouns shareBouns=data.get(position);

        LinearLayout layoutIncome=(LinearLayout)view.findViewById(R.id.layout_income);
        TextView tvType=(TextView)view.findViewById(R.id.tv_type);
        TextView tvTime=(TextView)view.findViewById(R.id.tv_time);
        TextView tvCredit=(TextView)view.findViewById(R.id.tv_credit);
        ImageView ivOpen=(ImageView)view.findViewById(R.id.iv_open);
        LinearLayout layoutRemark=(LinearLayout)view.findViewById(R.id.layout_remark);
        TextView tvBalance=(TextView)view.findViewById(R.id.tv_balance);
        TextView tvMemo=(TextView)view.findViewById(R.id.tv_memo);
        tvType.setText(shareBouns.getMemo());
        // Dates are shown with dots between year, month and day, using a new formatter per row.
        tvTime.setText(new SimpleDateFormat("yyyy.MM.dd").format(shareBouns.getCreatedDate()));
        // Credit gets a leading "+" and, like the balance, is formatted through
        // CommonUtils.getTwoDecimal.
        tvCredit.setText("+"+CommonUtils.getTwoDecimal(shareBouns.getCredit()));
        tvBalance.setText(CommonUtils.getTwoDecimal(shareBouns.getBalance()));
        tvMemo.setText(shareBouns.getMemo());

        // The remark panel and the arrow icon both follow the stored open flag, so they stay
        // consistent after any redraw.
        if(shareBouns.isOpen()){
            layoutRemark.setVisibility(View.VISIBLE);
            ivOpen.setImageResource(R.drawable.ic_income_up);
        }else{
            layoutRemark.setVisibility(View.GONE);
            ivOpen.setImageResource(R.drawable.ic_income_down);
        }

        // The click only flips the model's flag. The panel itself changes when
        // notifyDataSetChanged makes getView rebuild the row from that flag.
        layoutIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareBouns.isOpen()){
                    shareBouns.setOpen(false);
                }else{
                    shareBouns.setOpen(true);
                }
                notifyDataSetChanged();
            }
        });

        return view;
    }
}
