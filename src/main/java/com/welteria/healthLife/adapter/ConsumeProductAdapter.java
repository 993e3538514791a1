/*
 * Lists the items of a single Order inside a consumption card. Each row shows the thumbnail, the
 * name, an "x" quantity and the subtotal, and tapping a row opens ProductDetailActivity for that
 * item's product. ConsumeDetailAdapter builds one of these for every card it binds.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Order;
import com.welteria.healthLife.ui.activity.ProductDetailActivity;
import com.welteria.healthLife.utils.CommonUtils;

import org.xutils.x;

public class ConsumeProductAdapter extends BaseAdapter {

    private Context mContext;
    private Order data;

    public ConsumeProductAdapter(Context mContext, Order data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null item list reports 0 rows, so getView never indexes into it.
        return data.getOrderItems() == null? 0:data.getOrderItems().size();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        View inflate = View.inflate(this.mContext, R.layout.item_consume_product, null);

        ImageView iv_product = (ImageView) inflate.findViewById(R.id.iv_product);
        TextView tv_product_name = (TextView) inflate.findViewById(R.id.tv_product_name);
        TextView tv_quantity = (TextView) inflate.findViewById(R.id.tv_quantity);
        TextView tv_price = (TextView) inflate.findViewById(R.id.tv_price);
        // The thumbnail is bound with xUtils default options, so there is no placeholder or scale
        // setting like the home adapters have.
        x.image().bind(iv_product, data.getOrderItems().get(position).getThumbnail());
        tv_product_name.setText(data.getOrderItems().get(position).getName());
        tv_quantity.setText("x"+data.getOrderItems().get(position).getQuantity());
        // The subtotal goes through CommonUtils.getTwoDecimal before the "￥" prefix is added.
        tv_price.setText("￥"+ CommonUtils.getTwoDecimal(data.getOrderItems().get(position).getSubtotal()));

        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProductDetailActivity.class);
                // The position is final and the list is read again when the tap happens. Appending
                // "" turns the product id into a String extra, which is the form
                // ProductDetailActivity gets under "productId" here.
                intent.putExtra("productId", data.getOrderItems().get(position).getProductId()+"");
                mContext.startActivity(intent);
            }
        });

        return inflate;
    }
}
