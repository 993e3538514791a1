/*
 * Renders grid cells that show a BaseTxt title, subtitle and icon. HomeListAdapter creates one of
 * these for each of its rows, using that row's children. The icon URL is built as in
 * HomeGridAdapter, but it is bound with xUtils default options, so no placeholder drawables are
 * set here.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.BaseTxt;

import java.util.List;

import org.xutils.x;

public class HomeGridAdapter2 extends BaseAdapter {

    private Context mContext;

    private List<BaseTxt> data;

    public HomeGridAdapter2(Context mContext, List<BaseTxt> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        // Null data gives zero cells, so a row whose children list is null shows an empty grid.
        return data == null ? 0 : data.size();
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
        View itemView = View.inflate(mContext, R.layout.item_home_grid2, null);

        final BaseTxt txt = data.get(position);

        TextView tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        TextView tv_subTitle = (TextView) itemView.findViewById(R.id.tv_subTitle);
        ImageView img = (ImageView) itemView.findViewById(R.id.img);

        tv_title.setText(txt.getTitle());
        tv_subTitle.setText(txt.getSubTitle());
        // String concatenation turns a null image name into the literal text null at the end of
        // the URL, so that cell asks for an image path ending in null.
        x.image().bind(img, "http://healthlife.example/resources/app/img/icon/sy/" + txt.getImage());
        return itemView;
    }
}
