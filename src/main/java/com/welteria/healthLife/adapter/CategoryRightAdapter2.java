/*
 * Fills the grid of child categories shown inside each CategoryRightAdapter row. Each cell shows
 * the category name and an icon fetched from a fixed address built from the category id. The icon
 * is hidden when the fetch gives nothing or fails. Tapping a cell opens ProductListActivity for
 * that category, with the same extras that the header row uses.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.ProductCategory;
import com.welteria.healthLife.ui.activity.ProductListActivity;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CategoryRightAdapter2 extends BaseAdapter {

    private Context mContext;
    private List<ProductCategory> data;

    public CategoryRightAdapter2(Context mContext, List<ProductCategory> data) {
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
        View inflate = View.inflate(this.mContext, R.layout.item_category_right2, null);

        final ProductCategory productCategory = this.data.get(i);

        // The ImageView is final so the asynchronous callback below can change it after getView
        // has returned.
        final ImageView image = (ImageView)inflate.findViewById(R.id.image);
        TextView tv_name = (TextView)inflate.findViewById(R.id.tv_name);
        tv_name.setText(productCategory.getName());

        // Only memory caching is set here; scaling and placeholders stay at the library defaults,
        // because the drawable is applied by hand instead of through bind.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setUseMemCache(true)
                .build();

        // The icon address is a fixed base followed by the category id and ".png"; for id 42 the
        // file part is "42.png".
        String cateIconUrl= "http://www.shop.example/resources/app/img/category/"+productCategory.getId()+".png";

        x.image().loadDrawable(cateIconUrl, imageOptions, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                // A null result hides the icon so no blank space is left, and a real drawable
                // makes it visible. The layout's starting visibility decides what shows before the
                // callback runs.
                if(result==null){
                    image.setVisibility(View.GONE);
                }else{
                    image.setVisibility(View.VISIBLE);
                    image.setImageDrawable(result);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                image.setVisibility(View.GONE);
            }

            // Cancellation and completion do nothing, so a cancelled load leaves the icon with the
            // visibility it was inflated with.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

        // The listener goes on the whole cell, so a tap anywhere in it, on the icon or the name,
        // opens the product list.
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProductListActivity.class);
                intent.putExtra("productCategoryId", productCategory.getId());
                intent.putExtra("title", productCategory.getName());
                mContext.startActivity(intent);
            }
        });

        return inflate;
    }
}
