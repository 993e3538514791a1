/*
 * Shows search results as product rows and lets the user add one unit of a product to the cart
 * from each row. Rows are reused through a ViewHolder kept in the view tag. Each bind reattaches
 * the add-to-cart click handler for the product currently shown. A click posts the product id to
 * the cart endpoint through xUtils. On a "success" reply, the server's message is shown and the
 * CartChangeListener passed to the constructor is called, so the owning screen can refresh its
 * cart state.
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

public class SearchProductAdapter extends BaseAdapter {
    private List<Product> data;
    private Context mContext;
    /**
     * Called after each successful cart add, with no null check, so callers must pass a non-null
     * listener.
     */
    private CartChangeListener cartChangeListener;

    public SearchProductAdapter(Context mContext, List<Product> data,CartChangeListener cartChangeListener) {
        this.mContext = mContext;
        this.data = data;
        this.cartChangeListener=cartChangeListener;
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
        ViewHolder holder;
        // No recycled row is available, so a new one is inflated and all seven child views are
        // cached in a new holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_search_product, null);
            holder.iv_product = (ImageView) convertView.findViewById(R.id.iv_product);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.layout_price = (LinearLayout) convertView.findViewById(R.id.layout_price);
            holder.tv_member_price = (TextView) convertView.findViewById(R.id.tv_member_price);
            holder.tv_original_price = (TextView) convertView.findViewById(R.id.tv_original_price);
            holder.tv_add_cart=(TextView)convertView.findViewById(R.id.tv_add_cart);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listener created below can capture this row's product.
        final Product product = data.get(position);

        ImageOptions imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.default_img)
                .setFailureDrawableId(R.drawable.default_img)
                .setUseMemCache(true)
                .build();
        // A null image skips binding. An "http" prefix marks a full URL. Other values are appended
        // to a fixed image host prefix.
        if(product.getImage()!=null){
            if(product.getImage().startsWith("http")){
                x.image().bind(holder.iv_product,product.getImage(),imageOptions);
            }else{
                x.image().bind(holder.iv_product,"https://img11.360buyimg.com/n7/"+product.getImage(),imageOptions);
            }
        }
        holder.tv_name.setText(product.getName());
        holder.tv_price.setText("￥" + product.getPrice());
        holder.tv_member_price.setText("￥" + product.getMemberPrice());
        holder.tv_original_price.setText("市场价: ￥" + product.getPrice());
        // A member price of exactly 0 means there is none, so only the plain price text is
        // visible. Otherwise the plain price is hidden and the layout holding the member and
        // market prices is shown. For example, price 50 with member price 45 shows "￥45" beside
        // market price "￥50".
        if (product.getMemberPrice() == 0f) {
            holder.tv_price.setVisibility(View.VISIBLE);
            holder.layout_price.setVisibility(View.GONE);
        } else {
            holder.tv_price.setVisibility(View.GONE);
            holder.layout_price.setVisibility(View.VISIBLE);
        }

        // Setting a new listener replaces the old one, so a recycled row always adds the product
        // it currently displays.
        holder.tv_add_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCart(product.getId());
            }
        });
        return convertView;
    }

    class ViewHolder {
        public ImageView iv_product;
        public TextView tv_name;
        public TextView tv_price;
        public LinearLayout layout_price;
        public TextView tv_member_price;
        public TextView tv_original_price;
        public TextView tv_add_cart;
    }

    /**
     * Posts productId with quantity "1" as form body parameters. The reply arrives later on the
     * callback, not on the calling thread's return.
     */
    private void addCart(final String productId){
        String url ="http://shop.example/app/cart/add";
        final RequestParams params =new RequestParams(url);
        params.addBodyParameter("id", productId);
        params.addBodyParameter("quantity", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info",result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // Only a reply whose "type" is "success" shows its "content" text and notifies
                    // the listener. Replies of any other type change nothing. Invalid JSON or a
                    // missing key lands in the catch and only prints a stack trace.
                    if("success".equals(jsonObject.getString("type"))){
                        Toast.makeText(mContext,jsonObject.getString("content"),Toast.LENGTH_SHORT).show();
                        cartChangeListener.cartChange();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
     * Implemented by the owning screen to react after an item has been added to the cart.
     */
    public interface CartChangeListener{
        void cartChange();
    }
}
