/*
 * Lists question entries. Each entry shows its content, an update time and a nested list of
 * replies built by AnswerAdapter. Unlike the other adapters here, it reuses convertView through a
 * ViewHolder kept as the view's tag. Every field shown is therefore set on each call, to overwrite
 * whatever a recycled row last held.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Interlocution;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.view.MyListView;

import java.util.List;

public class InterlocutionAdapter extends BaseAdapter {

    private Context mContext;

    private List<Interlocution> data;

    /**
     * This is fixed per instance at construction. When false, every row hides its time block,
     * although the time text is still filled in.
     */
    private boolean isNeedTime = true;

    public InterlocutionAdapter(Context mContext, List<Interlocution> data, boolean isNeedTime) {
        this.mContext = mContext;
        this.data = data;
        this.isNeedTime = isNeedTime;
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
        View itemView;

        ViewHolder holder;

        // The holder is created and tagged only when a new view is inflated. A recycled view
        // returns its holder through getTag, so the findViewById lookups are skipped.
        if (convertView == null) {
            holder = new ViewHolder();

            itemView = View.inflate(mContext, R.layout.item_interlocution, null);

            holder.tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            holder.listView = (MyListView) itemView.findViewById(R.id.listView);
            holder.tv_no_repeat = (TextView) itemView.findViewById(R.id.tv_no_repeat);

            holder.layout_time = (LinearLayout) itemView.findViewById(R.id.layout_time);
            holder.tv_time = (TextView) itemView.findViewById(R.id.tv_time);

            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolder) itemView.getTag();
        }

        Interlocution interlocution = data.get(position);

        holder.tv_content.setText(interlocution.getContent());
        holder.tv_time.setText("更新于" + CommonUtils.getDay(interlocution.getCreatedDate()));

        // A new AnswerAdapter is made on every bind, because a recycled row's nested list still
        // points at the previous question's replies.
        AnswerAdapter adapter = new AnswerAdapter(mContext, interlocution.getReplyConsultations());
        holder.listView.setAdapter(adapter);

        if (isNeedTime) {
            holder.layout_time.setVisibility(View.VISIBLE);
        } else {
            holder.layout_time.setVisibility(View.GONE);
        }

        // The no-reply placeholder shows only when the reply list is empty; getReplyConsultations
        // must not return null here, or size throws.
        if (interlocution.getReplyConsultations().size() > 0) {
            holder.tv_no_repeat.setVisibility(View.GONE);
        } else {
            holder.tv_no_repeat.setVisibility(View.VISIBLE);
        }

        return itemView;
    }

    class ViewHolder {
        public TextView tv_content, tv_no_repeat, tv_time;
        public MyListView listView;
        public LinearLayout layout_time;
    }
}
