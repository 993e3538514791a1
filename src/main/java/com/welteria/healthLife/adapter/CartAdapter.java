/*
 * Drives an expandable cart list in which each group is a store and each child is one of that
 * store's products. Tapping a store's check box, a product's check box, delete (after a
 * confirmation dialog), plus or minus posts to a cart endpoint through xUtils. Only a reply whose
 * "type" is "success" changes the local Store or CartProduct, calls CheckInterface or
 * ModifyCountInterface, and reports totals from the reply's "t" object to CartChangeListener. The
 * two interfaces are supplied through setters rather than the constructor, and they are used
 * inside reply callbacks, so they must be set before any such reply arrives. pendingNum links the
 * quantity taps to the edit callbacks, in the same way as in the order list.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.model.CartProduct;
import com.welteria.healthLife.model.Store;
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

public class CartAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<Store> data;

    /**
     * Called with the new checked state after a store or product check succeeds on the server.
     */
    private CheckInterface checkInterface;
    /**
     * In this adapter only childDelete is called, after a successful delete.
     */
    private ModifyCountInterface modifyCountInterface;
    private CartChangeListener cartChangeListener;
    // Quantity last sent for a product whose edit request has not finished yet.
    private Map<CartProduct, Integer> pendingNum = new IdentityHashMap<CartProduct, Integer>();

    public CartAdapter(Context mContext, List<Store> data, CartChangeListener cartChangeListener) {
        this.mContext = mContext;
        this.data = data;
        this.cartChangeListener=cartChangeListener;
    }

    @Override
    public int getGroupCount() {
        // One group per store. data must not be null here.
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the number of products in that store. The last-row test in
        // getChildView depends on this.
        return data.get(groupPosition).getProducts().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        // Row views are looked up once and cached in the holder stored as the view's tag. A
        // recycled view reads them back from that tag.
        if (convertView == null) {
            convertView = View.inflate(mContext,R.layout.item_cart_group, null);
            groupViewHolder=new GroupViewHolder();
            groupViewHolder.layout_check= (RelativeLayout) convertView.findViewById(R.id.layout_check);
            groupViewHolder.iv_check= (ImageView) convertView.findViewById(R.id.iv_check);
            groupViewHolder.tv_name= (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder= (GroupViewHolder) convertView.getTag();
        }
        // A clickable row consumes its own taps, so tapping the store header is not handled as the
        // list's group click.
        convertView.setClickable(true);
        final Store store=data.get(groupPosition);
        if(store.isCheck()){
            groupViewHolder.iv_check.setImageResource(R.drawable.ic_cart_check2);
        }else {
            groupViewHolder.iv_check.setImageResource(R.drawable.ic_cart_normal2);
        }
        groupViewHolder.tv_name.setText(store.getStoreName());
        // The listener is set again on every bind, so a recycled row acts on the store now shown,
        // not an earlier one.
        groupViewHolder.layout_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkStore(store,groupPosition);
            }
        });
        return convertView;
    }
    /**
     * Asks the server for the opposite of the store's current state. checked is computed before
     * the post, so the reply applies the flip seen at tap time.
     */
    private void checkStore(final Store store, final int groupPositon) {
        RequestParams params=new RequestParams("http://www.shop.example/app/cart/checkByStoreId");
        params.addBodyParameter("storeId",store.getSorteId());
        final boolean checked=!store.isCheck();
        if(store.isCheck()){
            params.addBodyParameter("checked","false");
        }else {
            params.addBodyParameter("checked","true");
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info",result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    if("success".equals(jsonObject.getString("type"))){
                        // Local state and the CheckInterface callback change only after a
                        // "success" reply. Any other reply leaves the store as it was.
                        store.setCheck(checked);
                        checkInterface.checkGroup(groupPositon,checked);
                        // The price is read as a double and narrowed to float. The count comes
                        // from "cartItemCount".
                        cartChangeListener.cartChange((float) jsonObject.getJSONObject("t").getDouble("effectivePrice"),jsonObject.getJSONObject("t").getInt("cartItemCount"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            childViewHolder=new ChildViewHolder();
            convertView = View.inflate(mContext,R.layout.item_cart, null);
            childViewHolder.layout_check= (LinearLayout) convertView.findViewById(R.id.layout_check);
            childViewHolder.iv_check= (ImageView) convertView.findViewById(R.id.iv_check);
            childViewHolder.iv_product= (ImageView) convertView.findViewById(R.id.iv_product);
            childViewHolder.tv_name= (TextView) convertView.findViewById(R.id.tv_name);
            childViewHolder.layout_delete= (RelativeLayout) convertView.findViewById(R.id.layout_delete);
            childViewHolder.tv_price= (TextView) convertView.findViewById(R.id.tv_price);
            childViewHolder.layout_minus= (RelativeLayout) convertView.findViewById(R.id.layout_minus);
            childViewHolder.tv_num=  (TextView) convertView.findViewById(R.id.tv_num);
            childViewHolder.layout_plus= (RelativeLayout) convertView.findViewById(R.id.layout_plus);
            childViewHolder.layout_bottom= (LinearLayout) convertView.findViewById(R.id.layout_bottom);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder= (ChildViewHolder) convertView.getTag();
        }
        // Children are taken straight from the store's product list by position and cast to
        // CartProduct.
        final CartProduct cartProduct=(CartProduct) data.get(groupPosition).getProducts().get(childPosition);
        if(cartProduct.isCheck()){
            childViewHolder.iv_check.setImageResource(R.drawable.ic_cart_check2);
        }else {
            childViewHolder.iv_check.setImageResource(R.drawable.ic_cart_normal2);
        }
        ImageOptions options= new ImageOptions.Builder().setLoadingDrawableId(R.drawable.default_img).setFailureDrawableId(R.drawable.default_img).setUseMemCache(true).build();
        // Same URL rule as for order thumbnails: a value starting with "http" is used as is, and
        // anything else gets the fixed image host prefix. getImg must not be null here.
        if(cartProduct.getImg().startsWith("http")){
            x.image().bind(childViewHolder.iv_product,cartProduct.getImg(),options);
        }else {
            x.image().bind(childViewHolder.iv_product,"https://img11.360buyimg.com/n7/"+cartProduct.getImg(),options);
        }
        childViewHolder.tv_name.setText(cartProduct.getProductName());
        childViewHolder.tv_price.setText("￥"+cartProduct.getPrice());
        childViewHolder.tv_num.setText(""+cartProduct.getNum());
        // The bottom section appears only under a store's last product. With 3 products, only
        // childPosition 2 shows it.
        if(childPosition==getChildrenCount(groupPosition)-1){
            childViewHolder.layout_bottom.setVisibility(View.VISIBLE);
        }else {
            childViewHolder.layout_bottom.setVisibility(View.GONE);
        }
        // All child listeners are set again on each bind, so recycled rows capture the current
        // product and positions.
        childViewHolder.layout_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check(cartProduct,groupPosition,childPosition);
            }
        });
        childViewHolder.layout_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteCart(cartProduct,groupPosition,childPosition);
            }
        });
        childViewHolder.layout_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the quantity still in flight, if any. From 3, two quick plus taps
                // send 4 and then 5. Minus never goes below 1.
                int num=pendingNum.containsKey(cartProduct)?pendingNum.get(cartProduct):cartProduct.getNum();
                if(num>1){
                    num--;
                    editCart(cartProduct,num);
                }
            }
        });
        childViewHolder.layout_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num=pendingNum.containsKey(cartProduct)?pendingNum.get(cartProduct):cartProduct.getNum();
                num++;
                editCart(cartProduct,num);
            }
        });
        return convertView;
    }
    /**
     * Sends only the cart item id, with no wanted state. After a "success" reply the local flag is
     * flipped from whatever it is when the reply arrives, and the new state is passed to
     * checkChild.
     */
    private void check(final CartProduct cartProduct, final int groupPositon, final int childPositon){
        RequestParams params=new RequestParams("http://www.shop.example/app/cart/check");
        params.addBodyParameter("id",cartProduct.getCartItemId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info",result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    if("success".equals(jsonObject.getString("type"))){
                        if(cartProduct.isCheck()){
                            cartProduct.setCheck(false);
                            checkInterface.checkChild(groupPositon,childPositon,false);
                        }else {
                            cartProduct.setCheck(true);
                            checkInterface.checkChild(groupPositon,childPositon,true);
                        }
                        // The count here is read from "cartItemCount", as in checkStore.
                        cartChangeListener.cartChange((float) jsonObject.getJSONObject("t").getDouble("effectivePrice"),jsonObject.getJSONObject("t").getInt("cartItemCount"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
     * Builds a centred confirmation dialog whose width is CommonUtils.dip2px(mContext, 265).
     * Cancel only dismisses it, and confirm starts the delete request.
     */
    private void showDeleteCart(final CartProduct cartProduct, final int groupPosition, final int childPosition) {
        final View view= LayoutInflater.from(mContext).inflate(R.layout.dialog_del_cart,null);
        TextView tv_cancle= (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_confirm= (TextView) view.findViewById(R.id.tv_confirm);
        final Dialog dialog=new Dialog(mContext, R.style.NoFrameNoDim_Dialog);
        dialog.setContentView(view);
        Window dialogWindow =dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp =dialogWindow.getAttributes();
        lp.width=CommonUtils.dip2px(mContext, 265);
        dialogWindow.setAttributes(lp);
        dialog.show();
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open while the request runs. deleteCart dismisses it when the
                // reply arrives.
                deleteCart(cartProduct.getSkuId(),groupPosition,childPosition,dialog);
            }
        });
    }

    /**
     * Deletes by skuId. On a "success" reply, childDelete gets the positions captured when the row
     * was bound, so removing the row is left to that listener.
     */
    private void deleteCart(String skuId,final int groupPosition, final int childPosition, final Dialog dialog) {
        RequestParams params=new RequestParams("http://www.shop.example/app/cart/delete");
        params.addBodyParameter("skuId",skuId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info",result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    if("success".equals(jsonObject.getString("type"))){
                        modifyCountInterface.childDelete(groupPosition,childPosition);
                        // Unlike the check endpoints, the count here is read from the "quantity"
                        // key.
                        cartChangeListener.cartChange((float) jsonObject.getJSONObject("t").getDouble("effectivePrice"),jsonObject.getJSONObject("t").getInt("quantity"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs for every reply that reaches onSuccess, including a non-success type
                // or unparsable JSON. The dialog is not dismissed from onError.
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
     * Posts skuId and the wanted quantity. num is stored as pending before the post, so taps
     * during the request build on it rather than on the displayed value.
     */
    private void editCart(final CartProduct cartProduct, final int num){
        RequestParams params=new RequestParams("http://www.shop.example/app/cart/edit");
        params.addBodyParameter("skuId",cartProduct.getSkuId());
        params.addBodyParameter("quantity",num+"");
        pendingNum.put(cartProduct,num);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info",result);
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    if("success".equals(jsonObject.getString("type"))){
                        // The quantity is committed only on a "success" reply.
                        // notifyDataSetChanged then rebinds the rows so the new number is shown.
                        cartProduct.setNum(num);
                        notifyDataSetChanged();
                        cartChangeListener.cartChange((float) jsonObject.getJSONObject("t").getDouble("effectivePrice"),jsonObject.getJSONObject("t").getInt("quantity"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // The entry is cleared only if no later tap has replaced it. If this request sent
                // 4 and a later tap stored 5, the 5 is kept until its own request finishes.
                if(Integer.valueOf(num).equals(pendingNum.get(cartProduct))){
                    pendingNum.remove(cartProduct);
                }
            }
        });
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public CheckInterface getCheckInterface() {
        return checkInterface;
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

    public ModifyCountInterface getModifyCountInterface() {
        return modifyCountInterface;
    }

    public void setModifyCountInterface(ModifyCountInterface modifyCountInterface) {
        this.modifyCountInterface = modifyCountInterface;
    }

    /**
     * Lets the host react to check changes confirmed by the server.
     */
    public interface CheckInterface {
        /**
         * 组元素的选择
         *
         * @param groupPosition 组元素的位置
         * @param isChecked     组元素的选择框状态
         */
        void checkGroup(int groupPosition, boolean isChecked);

        /**
         * 子元素的选择
         *
         * @param groupPosition 组元素的位置
         * @param childPosition 子元素的位置
         * @param isChecked     子元素的选择框状态
         */
        void checkChild(int groupPosition, int childPosition, boolean isChecked);
    }

    /**
     * Lets the host react to row-level cart changes. In this adapter only childDelete is invoked.
     */
    public interface ModifyCountInterface {
        /**
         * 增加操作
         *
         * @param groupPosition    组元素的位置
         * @param childPosition    子元素的位置
         * @param showCountView    用于展示变化后数量的View
         * @param isChecked        子元素选中与否
         */
        void doIncrease(int groupPosition, int childPosition, View showCountView, boolean isChecked);

        /**
         * 删减操作
         *
         * @param groupPosition    组元素的位置
         * @param childPosition    子元素的位置
         * @param showCountView    用于展示变化后数量的View
         * @param isChecked        子元素选中与否
         */
        void doDecrease(int groupPosition, int childPosition, View showCountView, boolean isChecked);

        /**
         * 删除子item
         *
         * @param groupPosition 组元素的位置
         * @param childPosition 子元素的位置
         */
        void childDelete(int groupPosition, int childPosition);

        void doUpdate(int groupPosition, int childPosition, View showCountView, boolean isChecked);
    }

    private int getTotalNum(){
        int num=0;
        for (int i = 0; i <data.size() ; i++) {

        }
        return num;
    }

    /**
     * Caches a store row's views, stored as that row's tag.
     */
    class GroupViewHolder{
        public RelativeLayout layout_check;
        public ImageView iv_check;
        public TextView tv_name;
    }
    /**
     * Caches a product row's views, stored as that row's tag, so a rebind does no view lookups.
     */
    class ChildViewHolder{
        public LinearLayout layout_check;
        public ImageView iv_check;
        public ImageView iv_product;
        public TextView tv_name;
        public RelativeLayout layout_delete;
        public TextView tv_price;
        public RelativeLayout layout_minus;
        public TextView tv_num;
        public RelativeLayout layout_plus;
        public LinearLayout layout_bottom;
    }
    /**
     * Receives the effective price and an item count after each successful check, delete or
     * quantity edit.
     */
    public interface CartChangeListener {
        void cartChange(float price,int num);
    }
}
