/*
 * Renders each top-level product category as a titled row that holds a nested grid of its
 * subcategories. For every row it copies the category's children, drops those whose isPullOff() is
 * true and hands the rest to a fresh CategoryTextAdapter bound to the row's MyGridView.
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
import com.welteria.healthLife.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class ProductCategoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<ProductCategory> data;

    public ProductCategoryAdapter(Context mContext, List<ProductCategory> data) {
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
        View contentView = View.inflate(mContext, R.layout.item_product_category,null);
        ProductCategory category = data.get(i);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.imageView);
        TextView tv_name = (TextView) contentView.findViewById(R.id.tv_name);
        MyGridView gridView = (MyGridView) contentView.findViewById(R.id.gridView);
        tv_name.setText(category.getName());
        // A new list is built, so the category's own children list is left untouched.
        List<ProductCategory> children = new ArrayList<>();
        // getChildren() must not return null, because its size() is read on every pass. Example:
        // children A (pulled off), B and C give a grid showing B and C.
        for (int j = 0; j < category.getChildren().size(); j++) {
            if (!category.getChildren().get(j).isPullOff()){
                children.add(category.getChildren().get(j));
            }
        }
        CategoryTextAdapter categoryTextAdapter = new CategoryTextAdapter(mContext, children);
        gridView.setAdapter(categoryTextAdapter);
        return contentView;
    }
}
