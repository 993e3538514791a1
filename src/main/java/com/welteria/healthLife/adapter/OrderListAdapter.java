/*
 * Drives the member's order list: each row shows an order's number, status and total, its products
 * through a nested OrderProductAdapter, and action buttons chosen from the order's status, type
 * and expiry. Some buttons open other screens (detail, payment, logistics). Cancel and
 * confirm-receipt first show a confirmation dialog, whose confirm button posts the order number to
 * the server. The set of cancelled order numbers and the order list are shared between getView and
 * those request callbacks, which change them and call notifyDataSetChanged so the rows redraw. A
 * further dialog shows the consumption code of experience orders as text and QR code.
 */
package com.welteria.healthLife.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Order;
import com.welteria.healthLife.ui.activity.LogisticListActivity;
import com.welteria.healthLife.ui.activity.OrderDetailActivity;
import com.welteria.healthLife.ui.activity.OrderPayActivity;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.utils.CompleteInfoUtil;
import com.welteria.healthLife.utils.QrcodeBitmapUtil;
import com.welteria.healthLife.utils.SharedPreferenceUtils;
import com.welteria.healthLife.view.MyListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderListAdapter extends BaseAdapter
{
    
    private Context mContext;
    
    /**
     * The same list object the caller passed in; confirmReceive removes orders from it directly,
     * so the caller's list loses them too.
     */
    private List<Order> data;
    
    /**
     * Order numbers cancelled while this adapter lives. It is checked before the server status, so
     * such a row reads as cancelled with every button hidden even though this class never updates
     * the Order object itself.
     */
    private Set<String> cancelledSns = new HashSet<String>();
    
    public OrderListAdapter(Context context, List<Order> mList)
    {
        this.mContext = context;
        this.data = mList;
    }
    
    @Override
    public int getCount()
    {
        // Unlike the item adapters there is no null check, so the list must be non-null.
        return data.size();
    }
    
    /**
     * getItem and getItemId return null and 0 for every position; nothing here relies on them.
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
        ViewHolder holder;
        // Rows are recycled through a ViewHolder kept in the view's tag, so child views are looked
        // up only when a row is first inflated.
        if (convertView == null)
        {
            holder = new ViewHolder();
            
            convertView = View.inflate(mContext, R.layout.item_order_list, null);
            holder.tv_sn = (TextView)convertView.findViewById(R.id.tv_sn);
            holder.tv_order_status = (TextView)convertView.findViewById(R.id.tv_order_status);
            holder.lv_order_item = (MyListView)convertView.findViewById(R.id.lv_order_item);
            holder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
            holder.tv_cancle_order = (TextView)convertView.findViewById(R.id.tv_cancle_order);
            holder.tv_pay = (TextView)convertView.findViewById(R.id.tv_pay);
            holder.tv_logistic = (TextView)convertView.findViewById(R.id.tv_logistic);
            holder.tv_confirm_receive = (TextView)convertView.findViewById(R.id.tv_confirm_receive);
            holder.tv_consumption_code = (TextView)convertView.findViewById(R.id.tv_consumption_code);
            
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        final Order order = data.get(position);
        // A new product adapter is built on every bind, so a recycled row always lists the
        // products of the order now at this position.
        OrderProductAdapter productAdapter = new OrderProductAdapter(mContext, order.getOrderItems());
        holder.lv_order_item.setAdapter(productAdapter);
        
        holder.tv_sn.setText(order.getSn());
        holder.tv_order_status.setText(order.getOrderStatusShow());
        holder.tv_price.setText("￥" + order.getAmount());
        
        // Every button is hidden first because a recycled row may still show the buttons of the
        // order it held before; the branches below reveal only what the current order allows.
        holder.tv_cancle_order.setVisibility(View.GONE);
        holder.tv_pay.setVisibility(View.GONE);
        holder.tv_logistic.setVisibility(View.GONE);
        holder.tv_confirm_receive.setVisibility(View.GONE);
        holder.tv_consumption_code.setVisibility(View.GONE);
        
        // Buttons by case: pendingPayment gets cancel and pay; payFailed gets cancel;
        // pendingReview gets cancel and, for an experience order, the code button with status text
        // "待使用"; pendingShipment gets only that code button and text, and only for an experience
        // order; shipped gets logistics and confirm-receipt; received, completed, any other status
        // and any expired order get none. For example, a pendingReview experience order shows
        // cancel plus code, while a pendingReview order of another type shows cancel only.
        if (cancelledSns.contains(order.getSn()))
        {
            holder.tv_order_status.setText("已取消");
        }
        else if (!order.isHasExpired())
        {
            if ("pendingPayment".equals(order.getStatus()))
            {
                holder.tv_cancle_order.setVisibility(View.VISIBLE);
                holder.tv_pay.setVisibility(View.VISIBLE);
            }
            else if ("payFailed".equals(order.getStatus()))
            {
                holder.tv_cancle_order.setVisibility(View.VISIBLE);
            }
            else if ("pendingReview".equals(order.getStatus()))
            {
                holder.tv_cancle_order.setVisibility(View.VISIBLE);
                if ("experience".equals(order.getType()))
                {
                    holder.tv_consumption_code.setVisibility(View.VISIBLE);
                    holder.tv_order_status.setText("待使用");
                }
            }
            else if ("pendingShipment".equals(order.getStatus()))
            {
                if ("experience".equals(order.getType()))
                {
                    holder.tv_consumption_code.setVisibility(View.VISIBLE);
                    holder.tv_order_status.setText("待使用");
                }
            }
            else if ("shipped".equals(order.getStatus()))
            {
                holder.tv_logistic.setVisibility(View.VISIBLE);
                holder.tv_confirm_receive.setVisibility(View.VISIBLE);
            }
            else if ("received".equals(order.getStatus()))
            {
            
            }
            else if ("completed".equals(order.getStatus()))
            {
            
            }
        }
        
        // Listeners are set anew on every bind so they capture the order now at this position, not
        // the one the recycled row held before.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("sn", order.getSn());
                mContext.startActivity(intent);
            }
        });
        
        // A tap on a product line in the nested list opens the same detail screen as a tap on the
        // row itself.
        holder.lv_order_item.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("sn", order.getSn());
                mContext.startActivity(intent);
            }
            
        });
        
        // A successful cancel records the order as cancelled and redraws the list.
        holder.tv_cancle_order.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                showCancleOrder(order, holder);
            }
        });
        
        // Confirming receipt removes the order from the list rather than marking it, so the row
        // disappears once the server reports success.
        holder.tv_confirm_receive.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                showConfirmReceive(order, holder);
            }
        });
        
        holder.tv_pay.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Payment needs an id card number saved in shared preferences; when it is missing
                // or empty the user is sent to complete their profile instead of to payment.
                String idcard = (String)SharedPreferenceUtils.get(mContext, "idcard", "");
                if (TextUtils.isEmpty(idcard))
                {
                    CompleteInfoUtil.goCompleteInfo(mContext);
                }
                else
                {
                    // The payment screen takes a list of orders, so the single order is wrapped in
                    // one. The cast picks the Serializable overload of putExtra, and "from" is 2
                    // for this entry point.
                    List<Order> orders = new ArrayList<Order>();
                    orders.add(order);
                    Intent intent = new Intent(mContext, OrderPayActivity.class);
                    intent.putExtra("orders", (Serializable)orders);
                    intent.putExtra("from", 2);
                    mContext.startActivity(intent);
                }
            }
        });
        
        holder.tv_logistic.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mContext, LogisticListActivity.class);
                intent.putExtra("sn", order.getSn());
                mContext.startActivity(intent);
            }
        });
        
        holder.tv_consumption_code.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                showCode(order);
            }
        });
        
        return convertView;
    }
    
    /**
     * Holds a row's child views so a recycled row skips the findViewById lookups; one instance
     * lives in each row's tag.
     */
    class ViewHolder
    {
        public TextView tv_sn;
        
        public TextView tv_order_status;
        
        public MyListView lv_order_item;
        
        public TextView tv_price;
        
        public TextView tv_cancle_order;
        
        public TextView tv_pay;
        
        public TextView tv_logistic;
        
        public TextView tv_confirm_receive;
        
        public TextView tv_consumption_code;
        
    }
    
    /**
     * 显示取消订单
     */
    private void showCancleOrder(final Order order, final ViewHolder viewHolder)
    {
        
        // Builds a centred dialog 265 dp wide from the cancel layout; its cancel button only
        // closes it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_cancle_order, null);
        TextView tv_cancle = (TextView)view.findViewById(R.id.tv_cancle);
        TextView tv_confirm = (TextView)view.findViewById(R.id.tv_confirm);
        
        final Dialog dialog = new Dialog(mContext, R.style.NoFrameNoDim_Dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonUtils.dip2px(mContext, 265);
        window.setAttributes(lp);
        dialog.show();
        
        tv_cancle.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        
        tv_confirm.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // cancelOrder only starts an asynchronous request, so the dialog is gone before
                // the result toast appears.
                cancelOrder(order, viewHolder);
                dialog.dismiss();
            }
        });
    }
    
    /**
     * 显示确认收货
     */
    private void showConfirmReceive(final Order order, final ViewHolder viewHolder)
    {
        
        // Same dialog shape and width as the cancel dialog, built from the confirm-receipt layout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_confirm_receiver, null);
        TextView tv_cancle = (TextView)view.findViewById(R.id.tv_cancle);
        TextView tv_confirm = (TextView)view.findViewById(R.id.tv_confirm);
        
        final Dialog dialog = new Dialog(mContext, R.style.NoFrameNoDim_Dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonUtils.dip2px(mContext, 265);
        window.setAttributes(lp);
        dialog.show();
        
        tv_cancle.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        
        tv_confirm.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The request runs asynchronously; the dialog closes at once and the result
                // arrives later as a toast.
                confirmReceive(order, viewHolder);
                dialog.dismiss();
            }
        });
    }
    
    /**
     * 取消订单
     */
    private void cancelOrder(final Order order, final ViewHolder viewHolder)
    {
        // Posts the order number as form field "orderSn"; the reply is read as JSON with "type"
        // and "content" keys.
        String url = "https://www.shop.example/app/member/order/cancel";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("orderSn", order.getSn());
        x.http().post(params, new Callback.CommonCallback<String>()
        {
            
            @Override
            public void onCancelled(Callback.CancelledException arg0)
            {
                
            }
            
            @Override
            public void onError(Throwable arg0, boolean arg1)
            {
                // Only a transport failure reaches this toast; a reply that refuses the cancel
                // arrives in onSuccess with a type other than "success".
                Toast.makeText(mContext, "取消订单失败，请检查网络", Toast.LENGTH_SHORT).show();
            }
            
            @Override
            public void onFinished()
            {
                
            }
            
            @Override
            public void onSuccess(String arg0)
            {
                Log.i("info", arg0);
                try
                {
                    JSONObject jsonObject = new JSONObject(arg0);
                    // The server's "content" text is shown on both outcomes. On success the order is
                    // recorded as cancelled and the list is redrawn with "已取消" and no buttons. A missing key or a
                    // non-JSON body throws JSONException, which only prints a stack trace.
                    if ("success".equals(jsonObject.getString("type")))
                    {
                        Toast.makeText(mContext, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                        cancelledSns.add(order.getSn());
                        notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(mContext, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                    
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                
            }
        });
    }
    
    /**
     * 确认收货
     */
    private void confirmReceive(final Order order, final ViewHolder holder)
    {
        // Same request shape as cancelOrder, posted to the receive endpoint.
        String url = "https://www.shop.example/app/member/order/receive";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("orderSn", order.getSn());
        x.http().post(params, new Callback.CommonCallback<String>()
        {
            
            @Override
            public void onCancelled(Callback.CancelledException arg0)
            {
                
            }
            
            // A network failure here shows nothing to the user and leaves the row unchanged.
            @Override
            public void onError(Throwable arg0, boolean arg1)
            {
                
            }
            
            @Override
            public void onFinished()
            {
                
            }
            
            @Override
            public void onSuccess(String arg0)
            {
                Log.i("info", arg0);
                try
                {
                    JSONObject jsonObject = new JSONObject(arg0);
                    // On success the order leaves the list and the rows redraw; otherwise only the
                    // server's "content" text shows. A reply that is not JSON or lacks a key
                    // throws JSONException, which is only printed, so nothing changes on screen.
                    if ("success".equals(jsonObject.getString("type")))
                    {
                        Toast.makeText(mContext, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                        
                        data.remove(order);
                        notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(mContext, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                    
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                
            }
        });
    }
    
    /**
     * 显示消费码
     */
    private void showCode(final Order order)
    {
        // Fills a centred dialog 300 dp wide with the order's name, creation time, number and
        // consumption code, plus a QR image of that code 135 dp square.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_code, null);
        TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
        TextView tv_time = (TextView)view.findViewById(R.id.tv_time);
        TextView tv_sn = (TextView)view.findViewById(R.id.tv_sn);
        TextView tv_consumption_code = (TextView)view.findViewById(R.id.tv_consumption_code);
        ImageView iv_qrcode = (ImageView)view.findViewById(R.id.iv_qrcode);
        // If the QR encoder throws WriterException the trace is printed, the image view keeps its
        // layout default, and the rest of the dialog still shows.
        try
        {
            iv_qrcode.setImageBitmap(QrcodeBitmapUtil.createQRCode(order.getConsumptionCode(),
                CommonUtils.dip2px(mContext, 135)));
        }
        catch (WriterException e)
        {
            e.printStackTrace();
        }
        tv_name.setText(order.getName());
        // Formats the creation date as four-digit year, month and day, then 24-hour time with
        // seconds, in the device's default locale and time zone.
        tv_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(order.getCreateDate()));
        tv_sn.setText(order.getSn());
        // The shown text goes through CommonUtils.insertSpace, while the QR image above encodes
        // the raw code.
        tv_consumption_code.setText(CommonUtils.insertSpace(order.getConsumptionCode()));
        
        final Dialog dialog = new Dialog(mContext, R.style.NoFrameNoDim_Dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonUtils.dip2px(mContext, 300);
        window.setAttributes(lp);
        dialog.show();
    }
}
