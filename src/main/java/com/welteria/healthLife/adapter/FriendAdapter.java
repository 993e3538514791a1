/*
 * Lists the user's friends as name chips and highlights the chip whose friend id equals the
 * currently selected mId. All other chips get the grey style.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Friend;

import java.util.List;

/**
 * 健康好友右边邀请好友adapter
 */
public class FriendAdapter extends BaseAdapter {

    private Context mContext;
    private List<Friend> data;
    /**
     * The selected friend's id; it must not be null because getView calls equals on it.
     */
    private String mId;

    public FriendAdapter(Context mContext, List<Friend> data, String mId) {
        this.mContext = mContext;
        this.data = data;
        this.mId = mId;
    }

    /**
     * Changing the selection does not refresh the list; the caller must call notifyDataSetChanged
     * afterwards for the highlight to move.
     */
    public void setmId(String mId) {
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
        View itemView = View.inflate(mContext, R.layout.item_friend, null);
        Friend friend = data.get(position);
        TextView tv_name = itemView.findViewById(R.id.tv_name);
        tv_name.setText(friend.getUsername());
        // When ids are unique, at most one row matches; a duplicate id highlights every matching
        // row.
        if (mId.equals(friend.getmId())) {
            tv_name.setTextColor(Color.parseColor("#24b230"));
            tv_name.setBackgroundResource(R.drawable.btn_green2);
        } else {
            tv_name.setTextColor(Color.parseColor("#999999"));
            tv_name.setBackgroundResource(R.drawable.btn_grey2);
        }
        return itemView;
    }
}
