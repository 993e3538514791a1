/*
 * List adapter for the products in a return or exchange. Each row shows the item's thumbnail,
 * name, unit price and quantity. Thumbnails with an absolute URL are loaded as given, and the
 * others are resolved against a fixed image base path.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.OrderItem;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 退换货商品列表
 */
public class ReturnProductAdapter extends BaseAdapter {

    private Context mContext;
    private List<OrderItem> data;

    public ReturnProductAdapter(Context mContext, List<OrderItem> data) {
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
        View itemView = View.inflate(mContext, R.layout.item_return_product, null);
        OrderItem orderItem = data.get(position);
        ImageView iv_product = (ImageView) itemView.findViewById(R.id.iv_product);
        TextView tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        TextView tv_price = (TextView) itemView.findViewById(R.id.tv_price);
        TextView tv_num = (TextView) itemView.findViewById(R.id.tv_num);
        // With a null thumbnail no load starts and the layout's image stays as inflated.
        if (orderItem.getThumbnail() != null) {
            ImageOptions imageOptions = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.default_img).setFailureDrawableId(R.drawable.default_img).setUseMemCache(true).build();
            // Any value starting with "http", including "https", counts as a full URL. A relative
            // value such as "abc.jpg" becomes the base path plus "abc.jpg".
            if (orderItem.getThumbnail().startsWith("http")) {
                x.image().bind(iv_product, orderItem.getThumbnail(), imageOptions);
            } else {
                x.image().bind(iv_product, "https://img11.360buyimg.com/n7/" + orderItem.getThumbnail(), imageOptions);
            }
        }
        tv_name.setText(orderItem.getName());
        // The price is appended as-is after the currency sign, without extra formatting; the
        // quantity is shown as e.g. "x2".
        tv_price.setText("￥" + orderItem.getPrice());
        tv_num.setText("x" + orderItem.getQuantity());
        return itemView;
    }
}
