/*
 * Lists the products of one order inside a row of OrderListAdapter, one row per item with picture,
 * name, price and a count line; the items are only read.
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

public class OrderProductAdapter extends BaseAdapter
{

    private Context mContext;

    private List<OrderItem> data;

    public OrderProductAdapter(Context context, List<OrderItem> mList)
    {
        this.mContext = context;
        this.data = mList;
    }

    @Override
    public int getCount()
    {
        // A null item list shows as no products.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int arg0)
    {
        return null;
    }

    @Override
    public long getItemId(int arg0)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on every call, ignoring convertView, so each row starts from the
        // layout's defaults.
        convertView = View.inflate(mContext, R.layout.item_order_product, null);

        OrderItem orderItem = data.get(position);

        ImageView iv_product = (ImageView) convertView.findViewById(R.id.iv_product);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);
        TextView tv_num = (TextView) convertView.findViewById(R.id.tv_num);
        // A thumbnail starting with "http" is loaded as given; any other value is appended to a
        // fixed image base address. A null thumbnail binds nothing, and the default image covers
        // loading and failure.
        if (orderItem.getThumbnail() != null)
        {
            ImageOptions imageOptions = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.default_img).setFailureDrawableId(R.drawable.default_img).setUseMemCache(true).build();
            if (orderItem.getThumbnail().startsWith("http"))
            {
                x.image().bind(iv_product, orderItem.getThumbnail(), imageOptions);
            } else
            {
                x.image().bind(iv_product, "https://img11.360buyimg.com/n7/" + orderItem.getThumbnail(), imageOptions);
            }

        }

        tv_name.setText(orderItem.getName());
        tv_price.setText("￥" + orderItem.getPrice());
        // A quantity of 3 reads "共3件商品".
        tv_num.setText("共" + orderItem.getQuantity() + "件商品");

        return convertView;
    }

}
