/*
 * List adapter for location search results from the map search SDK. Each row shows one PoiItem's
 * title and its snippet text.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.welteria.healthLife.R;

import java.util.List;

/**
 * 搜索位置结果列表
 */
public class SearchPositionAdapter extends BaseAdapter {

    private Context mContext;
    private List<PoiItem> data;

    public SearchPositionAdapter(Context mContext, List<PoiItem> data) {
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
        // Inflates a fresh row per position; the title and snippet come straight from the SDK's
        // PoiItem.
        View itemView = View.inflate(mContext, R.layout.item_search_position, null);
        TextView tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        TextView tv_snippet = (TextView) itemView.findViewById(R.id.tv_snippet);
        PoiItem poiItem = data.get(position);
        tv_title.setText(poiItem.getTitle());
        tv_snippet.setText(poiItem.getSnippet());
        return itemView;
    }
}
