/*
 * Lists products the user has already reviewed, each with image and name, and opens
 * EvaluateDetailActivity for the tapped product. Rows are recycled through a ViewHolder kept in
 * the view tag, so image, name and click listener are all rebound on every call.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.EvaluateProduct;
import com.welteria.healthLife.ui.activity.EvaluateDetailActivity;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 已经评价的adapter
 */
public class HasEvaluateAdapter extends BaseAdapter{

    private Context mContext;
    private List<EvaluateProduct> data;

    public HasEvaluateAdapter(Context mContext, List<EvaluateProduct> data) {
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
    /**
     * Holds the row's views so recycled rows skip findViewById; it is filled only when a row is
     * first inflated.
     */
    class ViewHolder {
        public ImageView image;
        public TextView tv_name;
        public RelativeLayout layout_evaluate;
        public TextView tv_evaluate;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_has_evaluate, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.layout_evaluate = (RelativeLayout) convertView.findViewById(R.id.layout_evaluate);
            viewHolder.tv_evaluate = (TextView) convertView.findViewById(R.id.tv_evaluate);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final EvaluateProduct product = data.get(position);
        // FIT_XY stretches the image to the view bounds, and the default image covers both loading
        // and failure.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.default_img)
                .setFailureDrawableId(R.drawable.default_img)
                .setUseMemCache(true)
                .build();
        // A recycled row still shows the previous product's image, so the null case explicitly
        // resets it to the default drawable instead of leaving it alone.
        if (product.getImage()!=null){
            // Absolute http or https URLs are used as they are; other values are treated as
            // relative paths under a fixed image base URL.
            if(product.getImage().startsWith("http")){
                x.image().bind(viewHolder.image, product.getImage(), imageOptions);
            }else {
                x.image().bind(viewHolder.image, "https://img11.360buyimg.com/n7/"+product.getImage(), imageOptions);
            }
        }else {
            viewHolder.image.setImageResource(R.drawable.default_img);
        }
        viewHolder.tv_name.setText(product.getName());
        // The listener is replaced on every bind, so a recycled row opens the product now at its
        // position rather than the one it was first built for.
        viewHolder.layout_evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EvaluateDetailActivity.class);
                // The whole product is passed as an extra, which putExtra only accepts for a
                // Serializable or Parcelable type.
                intent.putExtra("evaluateProduct",product);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
