/*
 * Shows each shopping-cart entry as a row with its check state, product image, name, price and
 * quantity, and links the row's controls to cart requests sent with xUtils HTTP. Tapping check,
 * confirming delete, or tapping plus or minus posts to a cart endpoint. On a reply whose "type" is
 * "success", the matching Cart or the data list is changed, the list is refreshed, and the
 * listener gets the new total price from the reply's "t" object. Quantity edits record the value
 * just sent in pendingQuantity, so quick repeated taps build on it before the server answers.
 * Errors and cancellations leave local data unchanged.
 */
package com.welteria.healthLife.adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.Cart;
import com.welteria.healthLife.utils.CommonUtils;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class CartAdapter2 extends BaseAdapter {
    private Context mContext;
    private List<Cart> data;
    /**
     * Called after each successful check, delete or edit with the total price and item count.
     */
    private CartChangeListener cartChangeListener;
    // Quantity last sent for a cart whose edit request has not finished yet.
    private Map<Cart, Integer> pendingQuantity = new IdentityHashMap<Cart, Integer>();

    /**
     * The list is kept by reference, so removals made by deleteCart also change the caller's list.
     */
    public CartAdapter2(Context mContext, List<Cart> data, CartChangeListener cartChangeListener) {
        this.mContext = mContext;
        this.data = data;
        this.cartChangeListener = cartChangeListener;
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_cart, null);
            holder.layout_check = (LinearLayout) view.findViewById(R.id.layout_check);
            holder.iv_check = (ImageView) view.findViewById(R.id.iv_check);
            holder.iv_product = (ImageView) view.findViewById(R.id.iv_product);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
            holder.iv_minus = (ImageView) view.findViewById(R.id.iv_minus);
            holder.tv_num = (TextView) view.findViewById(R.id.tv_num);
            holder.iv_plus = (ImageView) view.findViewById(R.id.iv_plus);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Cart cart = data.get(position);

        // A null state counts as unchecked. Any value other than "unChecked" shows the checked
        // icon.
        if (cart.getCartItemState() == null || "unChecked".equals(cart.getCartItemState())) {
            holder.iv_check.setImageResource(R.drawable.ic_cart_normal2);
        } else {
            holder.iv_check.setImageResource(R.drawable.ic_cart_check2);
        }

        ImageOptions imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.default_img)   //设置占位图
                .setFailureDrawableId(R.drawable.default_img)   //设置加载失败图片
                .setUseMemCache(true)                           //设置使用缓存
                .build();

        // Paths that do not start with "http" are joined onto a fixed image host prefix. For
        // example, "a/b.jpg" becomes that prefix followed by "a/b.jpg".
        if(cart.getProduct().getImage().startsWith("http")){
            x.image().bind(holder.iv_product, cart.getProduct().getImage(), imageOptions);
        }else{
            x.image().bind(holder.iv_product, "https://img11.360buyimg.com/n7/" + cart.getProduct().getImage(), imageOptions);
        }
        holder.tv_name.setText(cart.getProduct().getName());
        // A member price of 0 means there is none, so the regular price is shown instead.
        if (cart.getProduct().getMemberPrice() == 0) {
            holder.tv_price.setText("￥" + cart.getProduct().getPrice());
        } else {
            holder.tv_price.setText("￥" + cart.getProduct().getMemberPrice());
        }
        // Shows the confirmed quantity, not a pending one, so the number changes only after the
        // server accepts an edit.
        holder.tv_num.setText(cart.getQuantity() + "");

        // A new confirmation dialog is built on every bind, and it captures this row's cart and
        // position for the confirm button.
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_del_cart, null);
        final TextView tv_cancle = (TextView) dialogView.findViewById(R.id.tv_cancle);
        TextView tv_confirm = (TextView) dialogView.findViewById(R.id.tv_confirm);
        final Dialog dialog = new Dialog(mContext, R.style.NoFrameNoDim_Dialog);
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Fixes the dialog width at 265 dp, converted to pixels for this device.
        lp.width = CommonUtils.dip2px(mContext, 265); // 宽度
        dialogWindow.setAttributes(lp);

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the product's default SKU id. The dialog is dismissed inside deleteCart's
                // success callback, not here.
                deleteCart(cart.getProduct().getDefaultSkuId(), position, dialog);
            }
        });

        holder.layout_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check(cart);
            }
        });
        holder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.show();
            }
        });
        holder.iv_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts from the pending quantity when one exists. From 3, two quick taps send 2
                // and then 1, instead of 2 twice.
                int num = currentQuantity(cart);
                // The quantity never drops below 1 through this button; a row at 1 can only be
                // removed with delete.
                if (num > 1) {
                    num--;
                    editCart(cart, num);
                }
            }
        });
        holder.iv_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same stacking as minus, with no upper limit: from 3, two quick taps send 4 and
                // then 5.
                int num = currentQuantity(cart);
                num++;
                editCart(cart, num);
            }
        });
        return view;
    }

    /**
     * Posts the cart id. On success it flips the local state between "checked" and "unChecked" to
     * match the server toggle.
     */
    private void check(final Cart cart) {
        RequestParams params = new RequestParams("http://www.shop.example/app/cart/check");
        params.addBodyParameter("id", cart.getId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                    if ("success".equals(json.getString("type"))) {
                        if (cart.getCartItemState() == null || "unChecked".equals(cart.getCartItemState())) {
                            cart.setCartItemState("checked");
                        } else {
                            cart.setCartItemState("unChecked");
                        }
                        notifyDataSetChanged();
                        // The price comes from the server, but the count comes from getTotalNum
                        // over the local rows, unlike delete and edit, which use the server's
                        // "quantity".
                        cartChangeListener.cartChange((float) json.getJSONObject("t").getDouble("effectivePrice"), getTotalNum());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * On success it removes the row at the position captured when the row was bound.
     */
    private void deleteCart(String skuId, final int position, final Dialog dialog) {
        RequestParams params = new RequestParams("http://www.shop.example/app/cart/delete");
        params.addBodyParameter("skuId", skuId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                    if ("success".equals(json.getString("type"))) {
                        data.remove(position);
                        notifyDataSetChanged();
                        cartChangeListener.cartChange((float) json.getJSONObject("t").getDouble("effectivePrice"), json.getJSONObject("t").getInt("quantity"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after parsing whether or not the reply was "success" or could be parsed. It
                // is not reached through onError, though, so the dialog stays open after a request
                // error.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Records num as pending before posting, so currentQuantity returns it while this request is
     * in flight.
     */
    private void editCart(final Cart cart, final int num) {
        RequestParams params = new RequestParams("http://www.shop.example/app/cart/edit");
        params.addBodyParameter("skuId", cart.getProduct().getDefaultSkuId());
        params.addBodyParameter("quantity", num + "");
        pendingQuantity.put(cart, num);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                    if ("success".equals(json.getString("type"))) {
                        // The local quantity changes only when the server confirms it.
                        cart.setQuantity(num);
                        notifyDataSetChanged();
                        cartChangeListener.cartChange((float) json.getJSONObject("t").getDouble("effectivePrice"), json.getJSONObject("t").getInt("quantity"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Clears the entry only if it still holds this request's value. If 4 and then 5
                // were sent, the map holds 5 when the 4 request finishes, so 5 stays until its own
                // request finishes. The map compares Cart objects by identity.
                if (Integer.valueOf(num).equals(pendingQuantity.get(cart))) {
                    pendingQuantity.remove(cart);
                }
            }
        });
    }

    /**
     * Returns the quantity that the next plus or minus tap should start from.
     */
    private int currentQuantity(Cart cart) {
        Integer pending = pendingQuantity.get(cart);
        return pending != null ? pending : cart.getQuantity();
    }

    /**
     * Adds up the quantities of every row, checked or not. An empty list gives 0.
     */
    private int getTotalNum() {
        int totalNum = 0;
        for(int i=0;i<data.size();i++){
            totalNum = totalNum + data.get(i).getQuantity();
        }
        return totalNum;
    }

    public interface CartChangeListener {
        public void cartChange(float totalPrice, int totalNum);
    }

    /**
     * Holds the row's child views once they are found, so recycled rows skip further findViewById
     * calls.
     */
    class ViewHolder {
        public LinearLayout layout_check;
        public ImageView iv_check;
        public ImageView iv_product;
        public TextView tv_name;
        public ImageView iv_delete;
        public TextView tv_price;
        public ImageView iv_minus;
        public TextView tv_num;
        public ImageView iv_plus;
    }
}
