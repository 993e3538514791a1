/*
 * List adapter for membership-level rights. Each row shows one RankInfo's name and its content
 * text, inflated from item_member_right.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.RankInfo;

import java.util.List;

/**
 * 会员等级权益列表
 */
public class MemberRightAdapter extends BaseAdapter {

    private Context mContext;
    private List<RankInfo> data;

    public MemberRightAdapter(Context mContext, List<RankInfo> data) {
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
        // A new view per row; the name and the content are read from the same RankInfo at this
        // position.
        View view = View.inflate(mContext, R.layout.item_member_right, null);
        RankInfo rankInfo = data.get(position);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_name.setText(rankInfo.getName());
        tv_content.setText(rankInfo.getContent());
        return view;
    }
}
