/*
 * Shows product categories as cells with an icon and a name, capped at the first eight. Each icon
 * is loaded through xUtils from a server path built from the category id plus ".png". A fresh cell
 * is inflated for every call.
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

public class SecondCategoryAdapter extends BaseAdapter {
    private List<ProductCategory> data;
    private Context mContext;

    public SecondCategoryAdapter(Context mContext,List<ProductCategory> data) {
        this.mContext = mContext;
        this.data=data;
    }

    @Override
    public int getCount() {
        // Caps the count at 8. Five categories give 5 cells and twelve give 8, so positions past 7
        // are never requested.
        return data.size()<=8?data.size():8;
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
        View v=View.inflate(mContext,R.layout.item_second_category,null);
        ProductCategory productCategory=data.get(position);
        ImageView img=(ImageView)v.findViewById(R.id.img);
        TextView tv_name=(TextView)v.findViewById(R.id.tv_name);
        // The icon URL depends only on the category id; for example, id 3 loads ".../imgc/3.png".
        x.image().bind(img,"http://shop.example/resources/app/img/icon/imgc/"+productCategory.getId()+".png");

        tv_name.setText(productCategory.getName());
        return v;
    }
}
