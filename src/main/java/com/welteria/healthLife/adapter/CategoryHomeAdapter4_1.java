/*
 * Turns a list of Product objects into rows built from item_category_home4_1 and inflates a new
 * row on every getView call. Each row shows the product picture, loaded asynchronously through
 * xUtils, then the name, a market-price line and a member-price line; the data comes straight from
 * the list the caller passed in.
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

public class CategoryHomeAdapter4_1 extends BaseAdapter {

    private Context mContext;
    private List<Product> data;

    public CategoryHomeAdapter4_1(Context mContext, List<Product> data) {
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
        View inflate = View.inflate(this.mContext, R.layout.item_category_home4_1, null);

        final Product product = this.data.get(i);

        ImageView iv_product = (ImageView) inflate.findViewById(R.id.iv_product);
        TextView tv_name = (TextView) inflate.findViewById(R.id.tv_name);
        TextView tv_price = (TextView) inflate.findViewById(R.id.tv_price);
        TextView tv_member_price = (TextView) inflate.findViewById(R.id.tv_member_price);

        // FIT_XY stretches the picture to the view; one placeholder covers both the loading state
        // and a failed load, and the memory cache is enabled.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.default_img)
                .setFailureDrawableId(R.drawable.default_img)
                .setUseMemCache(true)
                .build();
        // A null image leaves the view as laid out. Values starting with "http" load as given;
        // anything else, such as a bare path, is appended to a fixed image-host prefix.
        if(product.getImage()!=null){
            if(product.getImage().startsWith("http")){
                x.image().bind(iv_product, product.getImage(), imageOptions);
            }else{
                x.image().bind(iv_product, "https://img11.360buyimg.com/n7/"+product.getImage(), imageOptions);
            }
        }
        tv_name.setText(product.getName());
        tv_price.setText("市场价: ￥"+product.getPrice());
        // A member price of 0 means no member price, so the regular price fills that line: price
        // 12 with member price 0 shows "￥12", and with member price 10 it shows "￥10".
        if(product.getMemberPrice()==0){
            tv_member_price.setText("￥"+product.getPrice());
        }else{
            tv_member_price.setText("￥"+product.getMemberPrice());
        }
        return inflate;
    }
}
