/*
 * Lists ExchangeProject titles and highlights the row whose index equals checkPos with blue text
 * and a blue background, while every other row is grey. setCheckPos only stores the index. The
 * highlight moves when rows are redrawn, for example after notifyDataSetChanged.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.ExchangeProject;

import java.util.List;

public class RightExchangeAdapter extends BaseAdapter{
    private List<ExchangeProject> data;
    private Context mContext;
    /**
     * Index of the highlighted row. It starts at 0, so the first item is highlighted before any
     * selection is made. An index outside the list highlights no row.
     */
    private int checkPos=0;

    public void setCheckPos(int checkPos) {
        this.checkPos = checkPos;
    }

    public RightExchangeAdapter(Context mContext, List<ExchangeProject> data) {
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
        View v=View.inflate(mContext,R.layout.item_right_exchange,null);
        ExchangeProject exchangeProject=data.get(position);
        TextView tv_name=(TextView)v.findViewById(R.id.tv_name);
        tv_name.setText(exchangeProject.getTitle());

        // Every row is styled on each call, so a row that loses the selection goes back to grey
        // when it is redrawn.
        if(position==checkPos){
            tv_name.setTextColor(Color.parseColor("#35a0fb"));
            tv_name.setBackgroundResource(R.drawable.item_blue);
        }else{
            tv_name.setTextColor(Color.parseColor("#aaaaaa"));
            tv_name.setBackgroundResource(R.drawable.item_grey);
        }

        return v;
    }
}
