/*
 * Shows up to three product images, each bound by xUtils from the image's source string into a
 * newly inflated row.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.ProductImage;

import java.util.List;

import org.xutils.x;

public class ProductImageAdapter extends BaseAdapter {

    private Context mContext;
    private List<ProductImage> data;

    public ProductImageAdapter(Context mContext, List<ProductImage> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        // Caps the count at three and treats a null list as empty. For example, five images show
        // the first three and two images show both.
        return data == null ? 0 : data.size() > 3 ? 3 : data.size();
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
        View contentView = View.inflate(mContext, R.layout.item_product_image,null);
        ProductImage productImage = data.get(i);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.imageView);
        // This call uses the xUtils default options, so no placeholder drawable is set here.
        x.image().bind(imageView, productImage.getSource());
        return contentView;
    }
}
