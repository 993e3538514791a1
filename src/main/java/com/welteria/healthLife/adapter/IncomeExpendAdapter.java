/*
 * Shows text labels from a string array and highlights the selected one: the label at the selected
 * index gets a green background and text colour, and the others get grey. The caller changes the
 * selection with setPosition and must then call notifyDataSetChanged, since the adapter does not
 * refresh itself.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;

public class IncomeExpendAdapter extends BaseAdapter {

    private Context mContext;
    private String[] data;
    /**
     * Selected index. Any value outside 0 to length minus 1, such as -1, leaves every label
     * unhighlighted.
     */
    private int position = 0;

    public IncomeExpendAdapter(Context context, String[] data, int position) {
        this.mContext = context;
        this.data = data;
        this.position = position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        // The getView parameter is named index, so it does not shadow the selected position field
        // that is compared below.
        View itemView = View.inflate(mContext, R.layout.item_friend, null);

        final String name = data[index];
        TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        tv_name.setText(name);

        if (position == index) {
            tv_name.setTextColor(Color.parseColor("#24b230"));
            tv_name.setBackgroundResource(R.drawable.btn_green2);
        } else {
            tv_name.setTextColor(Color.parseColor("#999999"));
            tv_name.setBackgroundResource(R.drawable.btn_grey2);
        }

        return itemView;
    }

}
