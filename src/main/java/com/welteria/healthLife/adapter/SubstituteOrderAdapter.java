/*
 * Fills a list with orders that another member asked the user to pay, one row per Order in the
 * given list. getView inflates a row only when no recycled view is passed in, caches its child
 * views in a ViewHolder kept as the row's tag, and then rebinds every field and listener for the
 * current position. Each row nests a product list backed by OrderProductAdapter. Taps on the row
 * or on a product open the detail screen by the order's sn, while the pay button hands that one
 * order to the pay screen.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Order;
import com.welteria.healthLife.ui.activity.OrderDetailActivity2;
import com.welteria.healthLife.ui.activity.OrderPayActivity;
import com.welteria.healthLife.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 代付订单列表
 *
 */
public class SubstituteOrderAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept by reference and not copied, so getCount and getView always read the list's current
     * contents.
     */
    private List<Order> data;

    public SubstituteOrderAdapter(Context context, List<Order> data) {
        this.mContext = context;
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
        ViewHolder holder = null;
        // A null convertView means there is no recycled row: inflate one and do the findViewById
        // lookups once, so recycled rows skip them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_substitute_order, null);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.tv_sn = (TextView) convertView.findViewById(R.id.tv_sn);
            holder.tv_order_status = (TextView) convertView.findViewById(R.id.tv_order_status);
            holder.lv_order_item = (MyListView) convertView.findViewById(R.id.lv_order_item);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_request = (TextView) convertView.findViewById(R.id.tv_request);
            holder.tv_substitute = (TextView) convertView.findViewById(R.id.tv_substitute);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Order order = data.get(position);
        // A new product adapter is built on each bind so the nested list shows this order's items
        // even when the row was last used for another order.
        OrderProductAdapter orderProductAdapter = new OrderProductAdapter(mContext, order.getOrderItems());
        holder.lv_order_item.setAdapter(orderProductAdapter);
        holder.tv_sn.setText(order.getSn());
        holder.tv_order_status.setText(order.getOrderStatusShow());
        holder.tv_price.setText("￥" + order.getAmount());
        holder.tv_request.setText("由" + order.getMemberName() + "发起代付申请");
        // Only an unexpired order whose status is "pendingPayment" gets the green icon and the pay
        // button. Anything else, such as an expired pendingPayment order, gets the grey style,
        // hides the button and replaces the status text set above with "completed".
        if (!order.isHasExpired() && "pendingPayment".equals(order.getStatus())) {
            holder.image.setImageResource(R.drawable.ic_complete_green);
            holder.tv_order_status.setTextColor(Color.parseColor("#2eb039"));
            holder.tv_substitute.setVisibility(View.VISIBLE);
        } else {
            holder.image.setImageResource(R.drawable.ic_complete_grey);
            holder.tv_order_status.setTextColor(Color.parseColor("#aaaaaa"));
            holder.tv_substitute.setVisibility(View.GONE);
            holder.tv_order_status.setText("已完成");
        }

        // Listeners are set again on every bind and capture the final order, so a recycled row
        // opens the order it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OrderDetailActivity2.class);
                intent.putExtra("sn", order.getSn());
                mContext.startActivity(intent);
            }
        });

        // Product rows in the nested list report taps to this listener rather than to the row's
        // click listener, so it opens the same detail screen; the tapped position is not used.
        holder.lv_order_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mContext, OrderDetailActivity2.class);
                intent.putExtra("sn", order.getSn());
                mContext.startActivity(intent);
            }
        });
        holder.tv_substitute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay screen receives a list of orders, so the single order is wrapped in an
                // ArrayList, which is Serializable. Order must be serializable too for the extra
                // to be written.
                List<Order> clicklist = new ArrayList<Order>();
                clicklist.add(order);
                Intent intent = new Intent(mContext, OrderPayActivity.class);
                intent.putExtra("orders", (Serializable) clicklist);
                intent.putExtra("from", 2);
                intent.putExtra("isSubstituteOrder", true);
                mContext.startActivity(intent);

            }
        });

        return convertView;
    }

    /**
     * Caches one row's child views; it is stored as the tag at creation and read back when the row
     * is recycled.
     */
    class ViewHolder {
        public ImageView image;
        public TextView tv_sn;
        public TextView tv_order_status;
        public MyListView lv_order_item;
        public TextView tv_price;
        public TextView tv_request;
        public TextView tv_substitute;
    }
}
