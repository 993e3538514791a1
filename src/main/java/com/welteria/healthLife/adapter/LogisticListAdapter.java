/*
 * Lists the shipments of an order, one row per OrderShip. Each row uses the first shipped item's
 * name and image as its label and shows the carrier and creation time. The tracking-number row is
 * shown only when a number exists.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.OrderShip;
import com.welteria.healthLife.model.OrderShipItem;

import java.text.SimpleDateFormat;
import java.util.List;

import org.xutils.x;

public class LogisticListAdapter extends BaseAdapter {
    private Context mContext;
    private List<OrderShip> data;

    public LogisticListAdapter(Context mContext, List<OrderShip> data) {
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
        View view = View.inflate(mContext, R.layout.item_logistic_list, null);
        OrderShip orderShip = data.get(position);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_deliveryCorp = (TextView) view.findViewById(R.id.tv_deliveryCorp);
        LinearLayout layout_trackingNo = (LinearLayout) view.findViewById(R.id.layout_trackingNo);
        TextView tv_trackingNo = (TextView) view.findViewById(R.id.tv_trackingNo);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);

        List<OrderShipItem> orderShippingItems = orderShip.getOrderShippingItems();
        // A shipment with a null or empty item list keeps the layout's default name and image.
        // Only item 0 is shown even when several items were shipped.
        if(orderShippingItems != null && orderShippingItems.size() != 0){
            tv_name.setText(orderShippingItems.get(0).getName());
            // xUtils loads the image into the view asynchronously.
            x.image().bind(image, orderShippingItems.get(0).getImage());
        }

        tv_deliveryCorp.setText(orderShip.getDeliveryCorp());
        // A new SimpleDateFormat is built per row, using a 24-hour clock and the default time
        // zone. format(Object) accepts only a Date or a Number, so getCreatedDate must return one
        // of these.
        tv_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(orderShip.getCreatedDate()));
        // TextUtils.isEmpty treats null and "" the same, so either one hides the whole tracking
        // row.
        if(TextUtils.isEmpty(orderShip.getTrackingNo())){
            layout_trackingNo.setVisibility(View.GONE);
        } else {
            layout_trackingNo.setVisibility(View.VISIBLE);
            tv_trackingNo.setText(orderShip.getTrackingNo());
        }

        return view;
    }
}
