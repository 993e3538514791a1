/*
 * List adapter for friends' spending records. Each row shows the friend's username, the record
 * time, the spent amount and the friend's earned amount. The earned amount's sign, color and
 * status label depend on whether the record's status is 1. The adapter reads the list it was given
 * directly, so changes to that list appear only after the owner calls notifyDataSetChanged.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.FriendInfo;
import com.welteria.healthLife.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 好友消费明细
 */
public class AllFriendAdapter extends BaseAdapter {

    private Context mContext;
    private List<FriendInfo> data;

    public AllFriendAdapter(Context mContext, List<FriendInfo> data) {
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
        // A new row view is inflated on every call and convertView is not reused, so no state
        // carries over from an earlier row.
        View itemView = View.inflate(mContext, R.layout.item_all_friend, null);
        FriendInfo friendInfo = data.get(position);
        TextView tv_username = (TextView) itemView.findViewById(R.id.tv_username);
        TextView tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        TextView tv_oamount = (TextView) itemView.findViewById(R.id.tv_oamount);
        TextView tv_amount = (TextView) itemView.findViewById(R.id.tv_amount);
        TextView tv_status = (TextView) itemView.findViewById(R.id.tv_status);

        tv_username.setText(friendInfo.getUsername());
        // createdDate is a long that SimpleDateFormat treats as epoch milliseconds and renders as
        // year.month.day hour:minute in the device time zone.
        tv_time.setText(new SimpleDateFormat("yyyy.MM.dd HH:mm").format(friendInfo.getCreatedDate()));
        tv_oamount.setText("消费 ￥" + CommonUtils.getTwoDecimal(friendInfo.getOamount()));
        // Status 1 shows a leading "+", the highlight color and the "settled" label. Any other
        // value, including 0 or negative codes, shows the plain amount, the dark color and the
        // "unsettled" label.
        if (friendInfo.getStatus() == 1) {
            tv_amount.setText("+" + CommonUtils.getTwoDecimal(friendInfo.getAmount()));
            tv_amount.setTextColor(Color.parseColor("#ff5240"));
            tv_status.setText("已结算");
        } else {
            tv_amount.setText(CommonUtils.getTwoDecimal(friendInfo.getAmount()));
            tv_amount.setTextColor(Color.parseColor("#333333"));
            tv_status.setText("未结算");
        }
        return itemView;
    }
}
