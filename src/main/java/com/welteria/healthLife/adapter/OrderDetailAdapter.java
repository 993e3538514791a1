/*
 * Feeds a list with one row per item of a single order, showing picture, name, price and quantity.
 * The boolean given at construction decides for every row at once whether the refund/replace panel
 * shows. That panel's button opens a new refund/replace request for the item, or the edit screen
 * when the item already has a return id. The items are only read, never changed.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.OrderItem;
import com.welteria.healthLife.ui.activity.EditRefundReplaceActivity;
import com.welteria.healthLife.ui.activity.RefundReplaceActivity;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class OrderDetailAdapter extends BaseAdapter
{
    private Context mContext;
    
    private List<OrderItem> data;
    
    /**
     * Set once in the constructor; true shows the refund/replace panel on every row, false hides
     * it on every row.
     */
    private boolean isReceived;
    
    public OrderDetailAdapter(Context context, List<OrderItem> mList, boolean isReceived)
    {
        this.isReceived = false;
        this.mContext = context;
        this.data = mList;
        this.isReceived = isReceived;
    }
    
    @Override
    public int getCount()
    {
        // A null list counts as empty, so the adapter may be built before the items arrive.
        return data == null ? 0 : data.size();
    }
    
    /**
     * getItem and getItemId return null and 0 for every position, so callers must read items from
     * the list they passed in.
     */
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
        
        // A fresh row is inflated on every call and convertView is ignored, so nothing from a
        // previously shown item can stay in the row.
        convertView = View.inflate(mContext, R.layout.item_order_detail, null);
        final OrderItem orderItem = data.get(position);
        ImageView iv_product = (ImageView)convertView.findViewById(R.id.iv_product);
        TextView tv_name = (TextView)convertView.findViewById(R.id.tv_name);
        TextView tv_price = (TextView)convertView.findViewById(R.id.tv_price);
        TextView tv_num = (TextView)convertView.findViewById(R.id.tv_num);
        LinearLayout layout_refund_replace = (LinearLayout)convertView.findViewById(R.id.layout_refund_replace);
        TextView tv_refund_replace = (TextView)convertView.findViewById(R.id.tv_refund_replace);
        
        // With no thumbnail nothing is bound and the view keeps its layout default. A value
        // starting with "http" is loaded as given; any other value is appended to a fixed image
        // base address. The default image shows while loading and on failure.
        if (orderItem.getThumbnail() != null)
        {
            ImageOptions imageOptions =
                new ImageOptions.Builder().setLoadingDrawableId(R.drawable.default_img)
                    .setFailureDrawableId(R.drawable.default_img)
                    .setUseMemCache(true)
                    .build();
            if (orderItem.getThumbnail().startsWith("http"))
            {
                x.image().bind(iv_product, orderItem.getThumbnail(), imageOptions);
            }
            else
            {
                x.image().bind(iv_product, "https://img11.360buyimg.com/n7/" + orderItem.getThumbnail(), imageOptions);
            }
            
        }
        
        tv_name.setText(orderItem.getName());
        tv_price.setText("￥" + orderItem.getPrice());
        tv_num.setText("x" + orderItem.getQuantity());
        if (isReceived)
        {
            layout_refund_replace.setVisibility(View.VISIBLE);
        }
        else
        {
            layout_refund_replace.setVisibility(View.GONE);
        }
        tv_refund_replace.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The new-request screen gets the whole item under "orderItem"; the edit screen
                // built below gets only the return id under "id".
                Intent intent = new Intent(mContext, RefundReplaceActivity.class);
                intent.putExtra("orderItem", orderItem);
                // An item that already has a request opens that request for editing.
                if (orderItem.getReturnId() != null)
                {
                    intent = new Intent(mContext, EditRefundReplaceActivity.class);
                    intent.putExtra("id", orderItem.getReturnId());
                }
                mContext.startActivity(intent);
            }
        });
        
        return convertView;
    }
    
}
