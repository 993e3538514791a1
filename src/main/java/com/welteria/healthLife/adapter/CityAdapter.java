/*
 * List adapter for a list of cities. Each row inflates item_city and shows the name of the
 * LocalArea at that position.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.LocalArea;

import java.util.List;

/**
 * 城市列表
 */
public class CityAdapter extends BaseAdapter {

    private Context mContext;
    private List<LocalArea> data;

    public CityAdapter(Context mContext, List<LocalArea> data) {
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
        // Inflates a new view per row without reusing convertView; only the name field of
        // LocalArea is read.
        View itemView = View.inflate(mContext, R.layout.item_city, null);
        TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        tv_name.setText(data.get(position).getName());
        return itemView;
    }
}
