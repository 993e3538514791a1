/*
 * Turns a list of ProductCategory objects into plain text rows built from item_category_text. Each
 * name is clickable and opens ProductListActivity with that category's id and name. Unlike its
 * sibling adapters, this one tolerates a null list.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.ProductCategory;
import com.welteria.healthLife.ui.activity.ProductListActivity;

import java.util.List;

public class CategoryTextAdapter extends BaseAdapter {

    private Context mContext;
    private List<ProductCategory> data;

    public CategoryTextAdapter(Context mContext, List<ProductCategory> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list reports 0 rows, so the list never calls getView and never reaches the
        // data.get call below.
        return data == null? 0: data.size();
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
        View inflate = View.inflate(this.mContext, R.layout.item_category_text, null);
        final ProductCategory productCategory = this.data.get(i);
        // The click listener is on the TextView, not the whole row, so only taps on the name text
        // start navigation.
        final TextView tv_name = (TextView)inflate.findViewById(R.id.tv_name);
        tv_name.setText(productCategory.getName());
        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras "title" and "productCategoryId" are the keys the other category
                // adapters also send to ProductListActivity; the order they are put in makes no
                // difference.
                Intent intent = new Intent(mContext, ProductListActivity.class);
                intent.putExtra("title",productCategory.getName());
                intent.putExtra("productCategoryId", productCategory.getId());
                mContext.startActivity(intent);
            }
        });
        return inflate;
    }
}
