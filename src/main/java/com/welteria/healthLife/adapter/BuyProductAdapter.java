/*
 * Shows one row per order item with its image, name, price and quantity, greying out items that
 * are not on sale, and lets the user step each quantity up or down. A tap on plus or minus posts
 * the new quantity to the cart edit endpoint through xUtils. Only a "success" reply commits the
 * quantity to the item, redraws the list and passes the new effective price and cart tag to the
 * OrderChangeListener. pendingQuantity is shared between the click handlers and the request
 * callbacks so that fast repeated taps build on the last quantity sent.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.OrderItem;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class BuyProductAdapter extends BaseAdapter {
    private List<OrderItem> data;
    private Context mContext;
    private OrderChangeListener orderChangeListener;
    // Quantity last sent for an item whose edit request has not finished yet.
    private Map<OrderItem, Integer> pendingQuantity = new IdentityHashMap<OrderItem, Integer>();

    public BuyProductAdapter(Context mContext, List<OrderItem> data,OrderChangeListener orderChangeListener) {
        this.mContext = mContext;
        this.data = data;
        this.orderChangeListener=orderChangeListener;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows.
        return data == null ? 0 : data.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call instead of reusing convertView, so the listeners
        // set below always capture this position's item.
        View view=View.inflate(mContext, R.layout.item_buy_product,null);
        final OrderItem orderItem=data.get(position);
        ImageView iv_product= (ImageView) view.findViewById(R.id.iv_product);
        TextView tv_name= (TextView) view.findViewById(R.id.tv_name);
        TextView tv_price= (TextView) view.findViewById(R.id.tv_price);
        final RelativeLayout layout_minus= (RelativeLayout) view.findViewById(R.id.layout_minus);
        final TextView tv_num=  (TextView) view.findViewById(R.id.tv_num);
        final RelativeLayout layout_plus= (RelativeLayout) view.findViewById(R.id.layout_plus);
        final View alpha=  view.findViewById(R.id.alpha);
        if(orderItem.getThumbnail()!=null) {
            ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.default_img).setFailureDrawableId(R.drawable.default_img).setUseMemCache(true).build();
            // A thumbnail starting with "http" is used as a full URL. Any other value is appended
            // to a fixed image host prefix, so "a/b.jpg" becomes that prefix followed by
            // "a/b.jpg".
            if(orderItem.getThumbnail().startsWith("http")){
                x.image().bind(iv_product, orderItem.getThumbnail(), options);
            }else {
                x.image().bind(iv_product, "https://img11.360buyimg.com/n7/" + orderItem.getThumbnail(), options);
            }
        }
        tv_name.setText(orderItem.getName());
        tv_price.setText("￥"+orderItem.getPrice());
        tv_num.setText(""+orderItem.getQuantity());
        // Items on sale get normal text colours and the overlay is hidden. Other items get grey
        // text and a visible overlay.
        if(orderItem.isSale()){
            tv_name.setTextColor(Color.parseColor("#000000"));
            tv_price.setTextColor(Color.parseColor("#df0000"));
            tv_num.setTextColor(Color.parseColor("#666666"));
            alpha.setVisibility(View.GONE);
        }else {
            tv_name.setTextColor(Color.parseColor("#999999"));
            tv_price.setTextColor(Color.parseColor("#999999"));
            tv_num.setTextColor(Color.parseColor("#999999"));
            alpha.setVisibility(View.VISIBLE);
        }
        layout_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base value is the quantity still in flight, if any, and the confirmed
                // quantity otherwise. From 3, two quick taps therefore send 2 and then 1, not 2
                // twice.
                int num=pendingQuantity.containsKey(orderItem)?pendingQuantity.get(orderItem):orderItem.getQuantity();
                // Minus never asks for less than 1. At 1 the tap does nothing.
                if(num>1){
                    num--;
                    editCart(orderItem,num);
                }
            }
        });
        layout_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num=pendingQuantity.containsKey(orderItem)?pendingQuantity.get(orderItem):orderItem.getQuantity();
                num++;
                editCart(orderItem,num);
            }
        });
        return view;
    }
    /**
     * Posts skuId and the wanted quantity. num is recorded as pending before the post, so taps
     * made during the request start from it.
     */
    private void editCart(final OrderItem orderItem, final int num){
        RequestParams params=new RequestParams("http://www.shop.example/app/cart/edit");
        params.addBodyParameter("skuId",orderItem.getSkuId());
        params.addBodyParameter("quantity",num+"");
        pendingQuantity.put(orderItem,num);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info",result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // Any other reply type leaves the item unchanged. The pending entry is still
                    // cleared in onFinished, so the next tap starts again from the confirmed
                    // quantity.
                    if("success".equals(jsonObject.getString("type"))){
                        orderItem.setQuantity(num);
                        notifyDataSetChanged();
                        // The reply's "t" object supplies effectivePrice, read as a double and
                        // narrowed to float, and cartTag.
                        orderChangeListener.orderChange((float) jsonObject.getJSONObject("t").getDouble("effectivePrice"),jsonObject.getJSONObject("t").getString("cartTag"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("info", "cart edit failed", ex);
                Toast.makeText(mContext, "修改数量失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // The entry is removed only if it still holds this request's value. If a later tap
                // has already stored 5 while this request sent 4, the entry is kept for that later
                // request. A missing entry gives null, which never equals the boxed num.
                if(Integer.valueOf(num).equals(pendingQuantity.get(orderItem))){
                    pendingQuantity.remove(orderItem);
                }
            }
        });
    }

    /**
     * Receives the cart's new effective price and tag after each successful quantity edit.
     */
    public interface OrderChangeListener {
        void orderChange(float money,String tag);
    }
}
