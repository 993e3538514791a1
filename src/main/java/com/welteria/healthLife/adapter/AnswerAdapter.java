/*
 * List adapter for the replies to a question. Each row inflates item_answer and shows only the
 * content of the Interlocution at that position, read from the list passed to the constructor.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Interlocution;

import java.util.List;

/**
 * 问题的回复列表
 */
public class AnswerAdapter extends BaseAdapter {

    private Context mContext;

    private List<Interlocution> data;

    public AnswerAdapter(Context mContext, List<Interlocution> data) {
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
        // A fresh view is inflated per row; a null content simply leaves the TextView empty.
        View itemView = View.inflate(mContext, R.layout.item_answer, null);
        TextView tv_content = (TextView) itemView.findViewById(R.id.tv_content);
        tv_content.setText(data.get(position).getContent());
        return itemView;
    }
}
