/*
 * Shows product categories as icon-and-name cells, like the eight-cell category adapter, but
 * capped at the first four and using its own item layout. Each icon is loaded through xUtils from
 * a server path built from the category id plus ".png". A new cell is inflated for every call.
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

public class SecondCategoryAdapter2 extends BaseAdapter {
    private List<ProductCategory> data;
    private Context mContext;

    public SecondCategoryAdapter2(Context mContext,List<ProductCategory> data) {
        this.mContext = mContext;
        this.data=data;
    }

    @Override
    public int getCount() {
        // Caps the count at 4. Three categories give 3 cells and ten give 4, so only positions 0
        // to 3 are ever bound.
        return data.size()<=4?data.size():4;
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
        View v=View.inflate(mContext,R.layout.item_second_category2,null);
        ProductCategory productCategory=data.get(position);
        ImageView img=(ImageView)v.findViewById(R.id.img);
        TextView tv_name=(TextView)v.findViewById(R.id.tv_name);

        // The icon depends only on the category id; for example, id 7 loads ".../imgc/7.png".
        x.image().bind(img,"http://shop.example/resources/app/img/icon/imgc/"+productCategory.getId()+".png");

        tv_name.setText(productCategory.getName());
        return v;
    }
}
