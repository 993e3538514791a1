/*
 * Lists the items of one exchange Order, one row per order item. Each row repeats the order-level
 * consignee and status, then shows the item's image, name, price, quantity and subtotal looked up
 * by position in getOrderItems. The adapter holds the Order itself, so a null order item list
 * counts as zero rows but the order must be non-null.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Order;
import com.welteria.healthLife.view.CircleImageView;

import org.xutils.x;

/**
 * 兑换商品适配器
 */

public class ExchangeProAdapter extends BaseAdapter {

    private Context mContext;
    private Order data;

    public ExchangeProAdapter(Context mContext, Order data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.getOrderItems() == null ? 0 : data.getOrderItems().size();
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
        View itemView = View.inflate(mContext, R.layout.item_exchange_pro, null);
        TextView tv_memo = (TextView) itemView.findViewById(R.id.tv_memo);
        TextView tv_consignee = (TextView) itemView.findViewById(R.id.tv_consignee);
        TextView tv_status = (TextView) itemView.findViewById(R.id.tv_status);
        CircleImageView iv_product = (CircleImageView) itemView.findViewById(R.id.iv_product);
        TextView tv_product_name = (TextView) itemView.findViewById(R.id.tv_product_name);
        TextView tv_price = (TextView) itemView.findViewById(R.id.tv_price);
        TextView tv_quantity = (TextView) itemView.findViewById(R.id.tv_quantity);
        TextView tv_subtotal = (TextView) itemView.findViewById(R.id.tv_subtotal);

        tv_consignee.setText(data.getConsignee());
        // Only this exact status text is shortened to the shorter awaiting-shipment label; every
        // other status is shown as returned, and a null status would fail on equals.
        String status = data.getOrderStatusShow();
        if(status.equals("已支付,等待发货")){
            tv_status.setText("待发货");
        } else {
            tv_status.setText(status);
        }
        // 商品信息
        x.image().bind(iv_product, "https://img11.360buyimg.com/n7/" + data.getOrderItems().get(position).getThumbnail());
        tv_product_name.setText(data.getOrderItems().get(position).getName());
        tv_price.setText("￥" + data.getOrderItems().get(position).getPrice());
        tv_quantity.setText("x" + data.getOrderItems().get(position).getQuantity());
        // The subtotal is always shown with a leading minus, marking it as spent.
        tv_subtotal.setText("-" + data.getOrderItems().get(position).getSubtotal());

        return itemView;
    }

}
