/*
 * Displays messages as a title, a short date and the content, reusing the row views the list
 * passes back as convertView.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Msg;

import java.text.SimpleDateFormat;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
    private Context mContext;
    private List<Msg> data;

    public MessageAdapter(Context mContext, List<Msg> data) {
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
        ViewHolder holder;
        View view = null;
        // When there is no view to recycle, the layout is inflated and its three TextViews are
        // cached in a ViewHolder stored as the view's tag. Later calls reuse convertView and read
        // the holder back, skipping both inflation and findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            //1.加载布局
            view = View.inflate(mContext, R.layout.item_message, null);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        Msg msg = data.get(position);
        //2.给控件赋值
        holder.tv_title.setText(msg.getTitle());
        // Only month and day are shown, e.g. 03-07, with no year. getCreateDate must return a Date
        // or Number for format to accept it.
        holder.tv_time.setText(new SimpleDateFormat("MM-dd").format(msg.getCreateDate()));
        holder.tv_content.setText(msg.getContent());
        return view;
    }

    /**
     * Holds one row's view references. All three fields are set at inflation, so they are non-null
     * whenever a recycled row reads them.
     */
    class ViewHolder {
        public TextView tv_title;
        public TextView tv_time;
        public TextView tv_content;
    }
}
