/*
 * Lists products as rows with an image, name and keyword, loading images through xUtils. Each
 * getView inflates a new row, reads the product at that index from the caller's list and builds
 * the image URL from the product's image string.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Product;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PlatformProductAdapter extends BaseAdapter {

    private Context mContext;
    private List<Product> data;

    public PlatformProductAdapter(Context mContext, List<Product> data) {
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
        View contentView = View.inflate(mContext, R.layout.item_platform_product,null);
        Product product = data.get(i);
        TextView tv_name = (TextView) contentView.findViewById(R.id.tv_name);
        TextView tv_key = (TextView) contentView.findViewById(R.id.tv_key);
        ImageView iv_product = (ImageView) contentView.findViewById(R.id.iv_product);

        // The same placeholder is used while loading and on failure, and the memory cache lets
        // repeated rows reuse a decoded image.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.default_img)
                .setFailureDrawableId(R.drawable.default_img)
                .setUseMemCache(true)
                .build();
        String image = product.getImage();
        // There are three cases. A null image shows the placeholder directly. A value containing
        // "upload" is used as is when it starts with "http", and is otherwise prefixed with the
        // shop's app base address. Any other value is joined to an external image host path.
        // Example: "upload/a.jpg" gets the shop prefix, while "abc.jpg" gets the external host
        // prefix.
        if (image == null) {
            iv_product.setImageResource(R.drawable.default_img);
        } else if (image.contains("upload")){
            if (image.startsWith("http")){
                x.image().bind(iv_product, image, imageOptions);
            }else {
                x.image().bind(iv_product, "http://www.healthshop.example/app/" +image, imageOptions);
            }
        }else {
            x.image().bind(iv_product, "https://img11.360buyimg.com/n7/" +image, imageOptions);
        }

        tv_name.setText(product.getName());
        tv_key.setText(product.getKeyword());
        return contentView;
    }
}
