/*
 * Renders a vertical tracking timeline of logistics entries, inflating a new row each call. The
 * row at position 0 is drawn as the current step. The type given at construction chooses which
 * pair of Logistic fields supplies each row's text and time.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Logistic;

import java.util.List;

public class LogisticAdapter extends BaseAdapter {
    private Context mContext;
    private List<Logistic> data;
    /**
     * A value of 1 selects opInfo and createTime; any other value selects context and time.
     */
    private int type;

    public LogisticAdapter(Context mContext, List<Logistic> data, int type) {
        this.mContext = mContext;
        this.data = data;
        this.type = type;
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
        View view = View.inflate(mContext, R.layout.item_logistic, null);
        Logistic logistic = data.get(position);
        View top_line = view.findViewById(R.id.top_line);
        ImageView iv_now = (ImageView) view.findViewById(R.id.iv_now);
        TextView tv_info = (TextView) view.findViewById(R.id.tv_info);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);

        // Row 0 has no connecting line above it and uses the current-step icon. Every later row
        // shows the line and the plain step icon, so the list order decides which entry looks
        // current.
        if(position == 0){
            top_line.setVisibility(View.INVISIBLE);
            iv_now.setImageResource(R.drawable.ic_logistic_cur);
        } else {
            top_line.setVisibility(View.VISIBLE);
            iv_now.setImageResource(R.drawable.ic_logistic);
        }

        if(type == 1){
            tv_info.setText(logistic.getOpInfo());
            tv_time.setText(logistic.getCreateTime());
        } else{
            tv_info.setText(logistic.getContext());
            tv_time.setText(logistic.getTime());
        }

        return view;
    }
}
