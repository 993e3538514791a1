/*
 * Draws the left-hand category column: one text row per ProductCategory from item_category_left,
 * styled by the category's isCheck flag. The selection state lives on the model objects, not in
 * the adapter. getView reads the flag again on every redraw, so changing isCheck on list items
 * shows up the next time the list is drawn.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.ProductCategory;

import java.util.List;

public class CategoryLeftAdapter extends BaseAdapter {

    private Context mContext;
    private List<ProductCategory> data;

    public CategoryLeftAdapter(Context mContext, List<ProductCategory> data) {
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        View inflate = View.inflate(this.mContext, R.layout.item_category_left, null);
        ProductCategory productCategory = data.get(i);

        TextView tv_name = (TextView)inflate.findViewById(R.id.tv_name);
        View tag = inflate.findViewById(R.id.tag);
        tv_name.setText(productCategory.getName());
        // A checked row gets a white background, green text and a visible marker view. Every other
        // row gets a grey background, dark text and a marker set to GONE, so it takes no space.
        // Both branches set all three properties.
        if(productCategory.isCheck()){
            tv_name.setBackgroundColor(Color.WHITE);
            tv_name.setTextColor(Color.parseColor("#2eb039"));
            tag.setVisibility(View.VISIBLE);
        }else{
            tv_name.setBackgroundColor(Color.parseColor("#f1f1f1"));
            tv_name.setTextColor(Color.parseColor("#333333"));
            tag.setVisibility(View.GONE);
        }
        return inflate;
    }
}
