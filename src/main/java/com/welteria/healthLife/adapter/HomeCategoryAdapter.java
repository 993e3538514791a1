/*
 * Feeds the home-page category grid, capping it at ten cells and appending a fixed local-service
 * tile when there are fewer than ten categories. Category icons are loaded by id from a fixed
 * server path.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.ProductCategory;

import java.util.List;

import org.xutils.x;

public class HomeCategoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<ProductCategory> data;

    public HomeCategoryAdapter(Context mContext, List<ProductCategory> categories) {
        this.mContext = mContext;
        this.data = categories;
    }

    @Override
    public int getCount() {
        if (data.size() == 0) {
            return 0;
        }

        // Fewer than ten categories add one cell for the local-service tile; ten or more show only
        // the first ten categories with no extra tile. For example, 4 categories give 5 cells and
        // 12 categories give 10.
        return data.size() < 10 ? data.size() + 1 : 10;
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
        View itemView = View.inflate(mContext, R.layout.item_home_category, null);
        ImageView iv_image = itemView.findViewById(R.id.image);
        TextView tv_name = itemView.findViewById(R.id.tv_name);
        if (data.size() < 10) {
            // The last cell, at getCount() - 1, which equals data.size(), is the local-service
            // tile; with 4 categories that is position 4.
            if (position == getCount() - 1) {
                iv_image.setImageResource(R.drawable.ic_local_service);
                tv_name.setText("本地服务");
            } else {
                ProductCategory category = data.get(position);
                // The icon URL is the category id plus .png under the fixed icon path.
                x.image().bind(iv_image, "http://www.healthshop.example/resources/app/img/icon/sy/" + category.getId() + ".png");
                tv_name.setText(category.getName());
            }
        } else {
            ProductCategory category = data.get(position);
            x.image().bind(iv_image, "http://www.healthshop.example/resources/app/img/icon/sy/" + category.getId() + ".png");
            tv_name.setText(category.getName());
        }
        return itemView;
    }
}
