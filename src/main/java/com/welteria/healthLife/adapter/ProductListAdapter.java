/*
 * Shows products in either a list or a grid layout and lets each row add its product to the cart
 * over HTTP. getView reuses rows through a ViewHolder, binds the image, name and prices, and wires
 * the add-cart button. addCart posts the product id with quantity 1. On a "success" reply it shows
 * the server's message and calls the CartChangeListener given at construction.
 */
package com.welteria.healthLife.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Product;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ProductListAdapter extends BaseAdapter {
    private Context mContext;
    private List<Product> data;
    /**
     * 0 selects the list row layout and any other value selects the grid layout. The value is read
     * only when a row is first inflated.
     */
    private int type;
    /**
     * Called after a successful add so the host screen can update its cart state. It must be
     * non-null by the time a success reply arrives.
     */
    private CartChangeListener cartChangeListener;

    public ProductListAdapter(Context mContext, List<Product> data, int type, CartChangeListener cartChangeListener) {
        this.mContext = mContext;
        this.data = data;
        this.type = type;
        this.cartChangeListener = cartChangeListener;
    }

    @Override
    public int getCount() {
        return data.size();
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A recycled view already carries its ViewHolder in its tag, so the findViewById lookups
        // run only when a row is first created.
        if (convertView == null) {
            holder = new ViewHolder();
            if (type == 0) {
                convertView = View.inflate(mContext, R.layout.item_product_list, null);
            } else {
                convertView = View.inflate(mContext, R.layout.item_product_grid, null);
            }
            holder.iv_product = (ImageView) convertView.findViewById(R.id.iv_product);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.layout_price = (LinearLayout) convertView.findViewById(R.id.layout_price);
            holder.tv_member_price = (TextView) convertView.findViewById(R.id.tv_member_price);
            holder.tv_original_price = (TextView) convertView.findViewById(R.id.tv_original_price);
            holder.tv_add_cart = (TextView) convertView.findViewById(R.id.tv_add_cart);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Product product = data.get(i);
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.default_img)
                .setFailureDrawableId(R.drawable.default_img)
                .setUseMemCache(true)
                .build();
        // Image strings that start with "http" are used as full URLs and any others are joined to
        // an external image host path. A null image shows the placeholder.
        if (product.getImage() != null) {
            if (product.getImage().startsWith("http")) {
                x.image().bind(holder.iv_product, product.getImage(), imageOptions);
            } else {
                x.image().bind(holder.iv_product, "https://img11.360buyimg.com/n7/" + product.getImage(), imageOptions);
            }
        } else {
            holder.iv_product.setImageResource(R.drawable.default_img);
        }
        holder.tv_name.setText(product.getName());
        holder.tv_price.setText("￥"+product.getPrice());
        holder.tv_member_price.setText("￥"+ product.getMemberPrice());
        // The market-price label reuses getPrice() and appears beside the member price inside
        // layout_price.
        holder.tv_original_price.setText("市场价: "+"￥"+ product.getPrice());
        // A member price of 0 means there is no member price, so only the plain price shows.
        // Otherwise the plain price is hidden and the member and market prices show. Both branches
        // set both views, so a recycled row never keeps the previous row's visibility. Example:
        // price 50 with member price 40 shows ￥40 and a market price of ￥50.
        if (product.getMemberPrice() == 0){
            holder.tv_price.setVisibility(View.VISIBLE);
            holder.layout_price.setVisibility(View.GONE);
        }else {
            holder.tv_price.setVisibility(View.GONE);
            holder.layout_price.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind, so a recycled button adds the product now shown and
        // not the one its row was created for.
        holder.tv_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCart(product.getId());
            }
        });
        return convertView;
    }

    /**
     * Posts one unit of the given product id. The reply is parsed as JSON with "type" and
     * "content" fields.
     */
    private void addCart(String id){
        RequestParams params = new RequestParams("http://www.healthshop.example/app/cart/add");
        params.addBodyParameter("id", id);
        params.addBodyParameter("quantity", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Replies that are not "success" are ignored without a message. A reply
                    // lacking these fields throws JSONException, which is only printed.
                    if ("success".equals(jsonObject.getString("type"))){
                        Toast.makeText(mContext, jsonObject.getString("content"),Toast.LENGTH_SHORT).show();
                        cartChangeListener.cartChange();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a request error a fixed failure toast is shown and the listener is not
                // called.
                Log.e("info", "add cart error", ex);
                Toast.makeText(mContext, "加入购物车失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Implemented by the host to react after an item has been added to the cart.
     */
    public interface CartChangeListener{
        void cartChange();
    }

    /**
     * Holds a row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {

        public ImageView iv_product;
        public TextView tv_name;
        public TextView tv_price;
        public TextView tv_member_price;
        public TextView tv_original_price;
        public TextView tv_add_cart;
        public LinearLayout layout_price;
    }


}
