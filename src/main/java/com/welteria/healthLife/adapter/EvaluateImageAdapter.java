/*
 * Supplies the photo cells of a review's image grid from a list of ProductImage entries. getView
 * inflates a new cell, builds xUtils image options, and starts an asynchronous load of the entry's
 * thumbnail into the cell's ImageView. A null list counts as zero cells.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.ProductImage;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 商品评论图片适配器
 */

public class EvaluateImageAdapter extends BaseAdapter {
    private Context mContext;
    private List<ProductImage> data;

    public EvaluateImageAdapter(Context mContext, List<ProductImage> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = View.inflate(mContext, R.layout.item_evaluate_img, null);
        final ProductImage image = data.get(position);
        ImageView iv_head = (ImageView) itemView.findViewById(R.id.image);
        // Options stretch the image to fill the cell, show the default image while loading and
        // after a failure, and allow the memory cache.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.default_img)
                .setFailureDrawableId(R.drawable.default_img)
                .setUseMemCache(true)
                .build();
        // With an empty or null thumbnail no load starts, so the cell keeps whatever image its
        // layout defines.
        if(!TextUtils.isEmpty(image.getThumbnail())){
            x.image().bind(iv_head, image.getThumbnail(), imageOptions);
        }
        return itemView;
    }

}
