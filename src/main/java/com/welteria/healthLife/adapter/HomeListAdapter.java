/*
 * Builds the category sections of a list. Each row is a coloured label plus a nested grid of the
 * row's children, rendered by HomeGridAdapter2. Tapping a grid cell opens ProductListActivity for
 * that child. Tapping the row's more area opens SecondCategoryActivity for the row's own category.
 * Both listeners capture the row's BaseTxt, so a click looks up the same children list that the
 * grid was built from.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.BaseTxt;
import com.welteria.healthLife.ui.activity.ProductListActivity;
import com.welteria.healthLife.ui.activity.SecondCategoryActivity;
import com.welteria.healthLife.view.MyGridView;

import java.util.List;

public class HomeListAdapter extends BaseAdapter {

    private Context mContext;

    private List<BaseTxt> data;

    public HomeListAdapter(Context context, List<BaseTxt> data) {
        this.mContext = context;
        this.data = data;
    }

    @Override
    public int getCount() {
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
        View itemView = View.inflate(mContext, R.layout.item_home_list, null);

        final BaseTxt item = data.get(position);

        RelativeLayout layout_name = (RelativeLayout) itemView.findViewById(R.id.layout_name);
        TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        LinearLayout layout_more = (LinearLayout) itemView.findViewById(R.id.layout_more);
        MyGridView gridView = (MyGridView) itemView.findViewById(R.id.gridView);

        // Label backgrounds cycle through four drawables by position. For example, position 5
        // gives 5 % 4 = 1, the blue label, and position 8 gives 0, the red one. Positions are
        // never negative, so the default branch is not reached.
        switch (position % 4) {
            case 0:
                layout_name.setBackgroundResource(R.drawable.label_red);
                break;
            case 1:
                layout_name.setBackgroundResource(R.drawable.label_blue);
                break;
            case 2:
                layout_name.setBackgroundResource(R.drawable.label_orange);
                break;
            case 3:
                layout_name.setBackgroundResource(R.drawable.label_green);
                break;
            default:
                break;
        }

        // The label text comes from the subtitle, while the title is the value passed to
        // SecondCategoryActivity.
        tv_name.setText(item.getSubTitle());

        HomeGridAdapter2 adapter = new HomeGridAdapter2(mContext, item.getChildren());
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This position parameter shadows the row position and indexes the nested grid.
                // The grid was given this same children list, so the index picks the tapped child.
                BaseTxt txt = item.getChildren().get(position);

                // The child's id travels as productCategoryId, and its title becomes the next
                // screen's title extra.
                Intent intent = new Intent(mContext, ProductListActivity.class);
                intent.putExtra("productCategoryId", txt.getId());
                intent.putExtra("title", txt.getTitle());
                mContext.startActivity(intent);
            }
        });

        layout_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SecondCategoryActivity.class);
                intent.putExtra("categoryId", item.getId());
                intent.putExtra("title", item.getTitle());
                mContext.startActivity(intent);
            }
        });

        return itemView;
    }
}
