/*
 * Draws the right-hand category panel. Each row shows a top-level ProductCategory name, with a
 * grid of its children underneath, and those children are handed to CategoryRightAdapter2. Tapping
 * the header opens ProductListActivity for that category. Before the grid is built, the children
 * are sorted in place by their order value and can be filtered by the static MyApplication.isHide
 * flag.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteria.healthLife.MyApplication;
import com.welteria.healthLife.R;
import com.welteria.healthLife.model.ProductCategory;
import com.welteria.healthLife.ui.activity.ProductListActivity;
import com.welteria.healthLife.view.MyGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CategoryRightAdapter extends BaseAdapter {

    private Context mContext;
    private List<ProductCategory> data;

    public CategoryRightAdapter(Context mContext, List<ProductCategory> data) {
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
        View inflate = View.inflate(this.mContext, R.layout.item_category_right, null);

        final ProductCategory productCategory = this.data.get(i);

        LinearLayout layout_category = (LinearLayout) inflate.findViewById(R.id.layout_category);
        TextView tv_name = (TextView)inflate.findViewById(R.id.tv_name);
        MyGridView gridView = (MyGridView) inflate.findViewById(R.id.gridView);
        // A category with null children gets no grid adapter, so its grid stays empty.
        if(productCategory.getChildren()!=null){
            // This sorts the model's own children list in place, on every getView, so the caller's
            // data ends up reordered too.
            Collections.sort(productCategory.getChildren(), comparator);
            List<ProductCategory> childrenDatas = new ArrayList<>();
            // When isHide is set, children marked pulled-off are left out. Otherwise every child
            // is copied. Either way the grid gets a new list, not the model's.
            if(MyApplication.isHide){
                for (ProductCategory category: productCategory.getChildren()) {
                    if(!category.isAppIsPullOff()){
                        childrenDatas.add(category);
                    }
                }
            }else{
                childrenDatas.addAll(productCategory.getChildren());
            }
            CategoryRightAdapter2 rightAdapter2 = new CategoryRightAdapter2(mContext, childrenDatas);
            gridView.setAdapter(rightAdapter2);
        }
        tv_name.setText(productCategory.getName());
        layout_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras "productCategoryId" and "title" are the same keys that
                // CategoryRightAdapter2 and CategoryTextAdapter send to ProductListActivity.
                Intent intent = new Intent(mContext, ProductListActivity.class);
                intent.putExtra("productCategoryId", productCategory.getId());
                intent.putExtra("title", productCategory.getName());
                mContext.startActivity(intent);
            }
        });
        return inflate;
    }

    /**
     * Orders categories ascending by getOrder: orders 3 and 1 give 3 - 1 = 2, a positive result,
     * so the category with order 1 sorts first.
     */
    Comparator<ProductCategory> comparator = new Comparator<ProductCategory>() {

        @Override
        public int compare(ProductCategory o1, ProductCategory o2) {
            return o1.getOrder() - o2.getOrder();
        }
    };

}
