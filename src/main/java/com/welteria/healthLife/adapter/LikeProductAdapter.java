/*
 * Builds rows for a recommended-product list, inflating a new row view on every call. Each row
 * loads the product image and shows the product name. It then shows either a single price or a
 * member-price block with the market price, depending on whether a member price is set.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Product;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 猜您喜欢
 */
public class LikeProductAdapter extends BaseAdapter {
    private Context mContext;
    private List<Product> data;

    public LikeProductAdapter(Context mContext, List<Product> data) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = View.inflate(mContext, R.layout.item_like_product, null);
        Product product = data.get(position);
        ImageView iv_product = (ImageView) view.findViewById(R.id.iv_product);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
        LinearLayout layout_price = (LinearLayout) view.findViewById(R.id.layout_price);
        TextView tv_member_price = (TextView) view.findViewById(R.id.tv_member_price);
        TextView tv_original_price = (TextView) view.findViewById(R.id.tv_original_price);

        // Both the loading and the failure placeholder are default_img, and the memory cache is
        // on. A null image path skips loading entirely, leaving the layout's own image.
        ImageOptions imageOptions = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.default_img).setFailureDrawableId(R.drawable.default_img).setUseMemCache(true).build();
        if(product.getImage() != null) {
            // A path starting with "http" is used as it is; any other path is treated as relative
            // and prefixed with a fixed image host.
            if(product.getImage().startsWith("http")){
                x.image().bind(iv_product, product.getImage(), imageOptions);
            } else {
                x.image().bind(iv_product,"https://img11.360buyimg.com/n7/"+product.getImage(), imageOptions);
            }
        }

        tv_name.setText(product.getName());
        // All three price texts are filled whichever block ends up visible, and the market-price
        // line reuses getPrice.
        tv_price.setText("￥"+product.getPrice());
        tv_member_price.setText("￥"+product.getMemberPrice());
        tv_original_price.setText("市场价: ￥" + product.getPrice());

        // A member price of 0 is treated as none, so only tv_price shows. Otherwise tv_price is
        // hidden and the block with the member price and market price is shown.
        if(product.getMemberPrice() == 0){
            tv_price.setVisibility(View.VISIBLE);
            layout_price.setVisibility(View.GONE);
        } else {
            tv_price.setVisibility(View.GONE);
            layout_price.setVisibility(View.VISIBLE);
        }


        return view;
    }
}
