/*
 * Fills a product cell from the item_category_home1_1 layout with the product's image, name,
 * market price and selling price. A new view is inflated for every position, and the image loads
 * asynchronously through xUtils, with a placeholder while loading and on failure.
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

public class CategoryHomeAdapter1_1 extends BaseAdapter {
    private Context mContext;
    private List<Product> data;

    public CategoryHomeAdapter1_1(Context mContext, List<Product> data) {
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
    public View getView(int position, View view, ViewGroup parent) {
        // Ignores the recycled view, so each call pays for an inflation but never shows another
        // product's image or text.
        view = View.inflate(mContext, R.layout.item_category_home1_1, null);
        Product product = data.get(position);
        ImageView iv_product = (ImageView) view.findViewById(R.id.iv_product);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
        TextView tv_member_price = (TextView) view.findViewById(R.id.tv_member_price);

        ImageOptions imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)      //缩放方式
                .setLoadingDrawableId(R.drawable.default_img)   //设置占位图
                .setFailureDrawableId(R.drawable.default_img)   //设置加载失败图片
                .setUseMemCache(true)                           //设置使用缓存
                .build();

        // A null image path skips the binding, so the cell keeps whatever the layout's image view
        // shows by default.
        if (product.getImage() != null) {
            // Full URLs are used as they are. Other paths are joined onto a fixed image host
            // prefix.
            if(product.getImage().startsWith("http")){
                x.image().bind(iv_product, product.getImage(), imageOptions);
            }else{
                x.image().bind(iv_product, "https://img11.360buyimg.com/n7/" + product.getImage(), imageOptions);
            }
        }
        tv_name.setText(product.getName());
        // The market-price line always shows the regular price.
        tv_price.setText("市场价: ￥" + product.getPrice());
        // A member price of 0 means there is none, so the regular price is repeated. For example,
        // a price of 99 and a member price of 0 shows "￥99" on both lines.
        if (product.getMemberPrice() == 0) {
            tv_member_price.setText("￥" + product.getPrice());
        } else {
            tv_member_price.setText("￥" + product.getMemberPrice());
        }
        return view;
    }
}
