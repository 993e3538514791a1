/*
 * Shows each top-level product category as a row with its name and a grid of its child categories
 * that are not pulled off, filled by CategoryTextAdapter. Tapping the header area opens
 * ProductListActivity for that category, with its id and name passed as extras. A new row is
 * inflated on every bind.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.ProductCategory;
import com.welteria.healthLife.ui.activity.ProductListActivity;
import com.welteria.healthLife.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<ProductCategory> data;

    public CategoryAdapter(Context mContext, List<ProductCategory> data) {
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        view = View.inflate(mContext, R.layout.item_category, null);
        final ProductCategory productCategory = data.get(position);
        LinearLayout layout_category = (LinearLayout) view.findViewById(R.id.layout_category);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        MyGridView gridView = (MyGridView) view.findViewById(R.id.gridView);
        tv_name.setText(productCategory.getName());
        // Builds a new filtered list on each bind, and the category's own children list is left
        // unchanged. A child whose isPullOff is true is skipped.
        List<ProductCategory> productCategoryList = new ArrayList<>();
        for (int i = 0; i < productCategory.getChildren().size(); i++) {
            if (!productCategory.getChildren().get(i).isPullOff()) {
                productCategoryList.add(productCategory.getChildren().get(i));
            }
        }
        // The grid is hidden when no children remain after filtering, whether the list was empty
        // or every child was pulled off.
        if (productCategoryList.size() > 0) {
            gridView.setAdapter(new CategoryTextAdapter(mContext, productCategoryList));
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.GONE);
        }
        layout_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the category id under "productCategoryId" and the name under "title".
                Intent intent = new Intent(mContext, ProductListActivity.class);
                intent.putExtra("productCategoryId", productCategory.getId());
                intent.putExtra("title", productCategory.getName());
                mContext.startActivity(intent);
            }
        });
        return view;
    }
}
