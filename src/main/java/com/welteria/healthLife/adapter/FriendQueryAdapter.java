/*
 * Shows friend search results with the username and a bracketed mobile, marking the selected
 * result with a tick.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Friend;

import java.util.List;

/**
 * 邀请健康好友搜索adapter
 */
public class FriendQueryAdapter extends BaseAdapter {

    private Context mContext;
    private List<Friend> data;
    /**
     * Selection id: an empty string ticks every row, and any other value ticks only rows whose
     * friend id equals it. It must not be null.
     */
    private String mId;

    public FriendQueryAdapter(Context mContext, List<Friend> data, String mId) {
        this.mContext = mContext;
        this.data = data;
        this.mId = mId;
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
        View itemView = View.inflate(mContext, R.layout.item_friend_query, null);
        Friend friend = data.get(position);
        TextView tv_username = itemView.findViewById(R.id.tv_username);
        TextView tv_mobile = itemView.findViewById(R.id.tv_mobile);
        ImageView iv_tick = itemView.findViewById(R.id.iv_tick);
        // For example, with mId empty all results show the tick; with mId set to one friend's id
        // only that row does, and with no match none does.
        if ("".equals(mId)) {
            iv_tick.setVisibility(View.VISIBLE);
        } else {
            if (mId.equals(friend.getmId())) {
                iv_tick.setVisibility(View.VISIBLE);
            } else {
                iv_tick.setVisibility(View.GONE);
            }
        }
        tv_username.setText(friend.getUsername());
        // The mobile is wrapped in parentheses beside the name, e.g. (13812345678).
        tv_mobile.setText("(" + friend.getMobile() + ")");
        return itemView;
    }
}
