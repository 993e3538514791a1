/*
 * Binds product reviews to rows with the reviewer's avatar, a masked name, a star score, the
 * review text, its date and a grid of review photos. Rows are recycled through a ViewHolder tag,
 * so every bind must set each view again, including the avatar and the grid's adapter and click
 * listener. Each grid gets its own EvaluateImageAdapter over the review's images, and tapping a
 * photo opens PhotoPagerActivity with the full image list and the tapped index.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Evaluate;
import com.welteria.healthLife.ui.activity.PhotoPagerActivity;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.view.CircleImageView;
import com.welteria.healthLife.view.MyGridView;
import com.welteria.healthLife.view.StarBar;

import java.io.Serializable;
import java.util.List;

import org.xutils.x;

public class EvaluateAdapter extends BaseAdapter {

    private Context mContext;
    private List<Evaluate> data;

    public EvaluateAdapter(Context mContext, List<Evaluate> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        final ViewHolder holder;
        // A null convertView means the row is new; otherwise it came from this method and carries
        // the holder set by setTag.
        if (itemView == null) {
            holder = new ViewHolder();
            itemView = View.inflate(mContext, R.layout.item_evaluate, null);
            holder.image = (CircleImageView) itemView.findViewById(R.id.image);
            holder.tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            holder.star_score = (StarBar) itemView.findViewById(R.id.star_score);
            holder.tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            holder.gridView = (MyGridView) itemView.findViewById(R.id.gridView);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }
        final Evaluate evaluate = data.get(position);
        // On a recycled row the avatar is always reset, either to the default drawable when the
        // icon is empty or by an xUtils image load, so a previous review's picture does not stay.
        if (TextUtils.isEmpty(evaluate.getMember().getIcon())) {
            holder.image.setImageResource(R.drawable.ic_avatar);
        } else {
            x.image().bind(holder.image, evaluate.getMember().getIcon());
        }
        String name = evaluate.getMember().getName();
        // Names longer than one character keep only the first and last characters around "***", so
        // "abcd" becomes "a***d" and "ab" becomes "a***b"; a single-character, empty or null name
        // is shown unchanged.
        if (!TextUtils.isEmpty(name)) {
            if (name.length() > 1) {
                name = name.substring(0, 1) + "***" + name.substring(name.length()-1);
            }
        }
        holder.tv_name.setText(name);
        holder.star_score.setStarMark(evaluate.getScore());
        // 评论内容
        holder.tv_content.setText(evaluate.getContent());
        holder.tv_time.setText(CommonUtils.getDay(evaluate.getCreatedDate()));
        // 评论图片
        EvaluateImageAdapter imageAdapter = new EvaluateImageAdapter(mContext, evaluate.getReviewImages());
        holder.gridView.setAdapter(imageAdapter);
        // The listener is replaced on each bind so it captures this row's evaluate rather than the
        // one the recycled row last showed; mPosition is the index of the tapped photo within that
        // review's images.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int mPosition, long id) {
                Intent intent = new Intent(mContext, PhotoPagerActivity.class);
                // The list is cast to Serializable so it can travel as an Intent extra.
                intent.putExtra("photos", (Serializable) evaluate.getReviewImages());
                intent.putExtra("position",mPosition);
                mContext.startActivity(intent);
            }
        });
        return itemView;
    }

    class ViewHolder {
        public CircleImageView image;
        public TextView tv_name;
        public StarBar star_score;
        public TextView tv_content;
        public TextView tv_time;
        public MyGridView gridView;
    }
}
