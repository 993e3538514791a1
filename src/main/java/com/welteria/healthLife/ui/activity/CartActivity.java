/*
 * Shows the shopping cart as an expandable list of stores (groups) and their products (children),
 * reloaded from the server each time the activity becomes visible. onStart resets the count, list
 * and totals, then initData fetches the stores as JSON, parses them with Gson into the shared
 * carts list that CartAdapter also reads, expands every group and switches between the empty view
 * and the buy bar. The adapter reports price and selection changes back through CartChangeListener
 * and the check interfaces, which keep store flags, the select-all flag and its icon in step.
 * Clearing, select-all and checkout each send their own request, and local state changes only when
 * the reply's type is "success".
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.CartAdapter;
import com.welteria.healthLife.model.CartProduct;
import com.welteria.healthLife.model.Receiver;
import com.welteria.healthLife.model.Store;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.utils.OnMultiClickListener;
import com.welteria.healthLife.view.ToastDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 购物车
 */

public class CartActivity extends Activity implements CartAdapter.CheckInterface, CartAdapter.ModifyCountInterface {
    /**
     * The same list instance is handed to CartAdapter, so code changes it in place (clear, addAll,
     * remove) and then calls notifyDataSetChanged instead of replacing it.
     */
    private List<Store> carts = new ArrayList<>();
    private ImageView iv_back, iv_check_all;
    private TextView tv_clear, tv_buy, tv_total_price;
    private LinearLayout layout_empty_data, layout_buy, layout_check_all;
    private ExpandableListView listView;
    private CartAdapter adapter;
    /**
     * Drives the select-all icon; it is set from the server reply in checkAll and recomputed from
     * the store flags in checkGroup and checkChild.
     */
    private boolean ischeckAll = false;
    /**
     * Checkout proceeds only when this is above zero; it is written by the adapter listener and by
     * checkAll's reply, and reset to 0 in onStart and clearCart.
     */
    private int checkNum = 0;//记录选中的数量
    /**
     * Loading dialog shown while initData's request runs; showClearCart declares a local Dialog
     * with the same name that hides this field inside that method.
     */
    private ToastDialog dialog;
    /**
     * Both come from the launching Intent; isProDetail makes a product tap return its id as a
     * result, and isNewAddr is passed on to the order screen.
     */
    private boolean isNewAddr, isProDetail;
    /**
     * Passed unchanged to ConfirmOrderActivity; it is null when the launching Intent carried no
     * receiver extra.
     */
    private Receiver selectReceiver;//选中的地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        Intent intent = getIntent();
        isNewAddr = intent.getBooleanExtra("isNewAddr", false);
        isProDetail = intent.getBooleanExtra("isProDetail", false);
        selectReceiver = (Receiver) intent.getSerializableExtra("receiver");

        dialog = new ToastDialog(this);
        iv_back = findViewById(R.id.iv_back);
        tv_clear = findViewById(R.id.tv_clear);
        layout_empty_data = findViewById(R.id.layout_empty_data);
        listView = findViewById(R.id.listView);
        layout_buy = findViewById(R.id.layout_buy);
        layout_check_all = findViewById(R.id.layout_check_all);
        iv_check_all = findViewById(R.id.iv_check_all);
        tv_total_price = findViewById(R.id.tv_total_price);
        tv_buy = findViewById(R.id.tv_buy);

        listView.setGroupIndicator(null);//不显示group前面的箭头
        // The adapter supplies the computed total and selected count; storing count in checkNum
        // keeps the buy check in line with the label, e.g. count 3 and total 59.9 show "(3)" and
        // "￥59.9".
        adapter = new CartAdapter(CartActivity.this, carts, new CartAdapter.CartChangeListener() {

            @Override
            public void cartChange(float totalPrice, int count) {
                checkNum = count;
                tv_buy.setText("去结算 (" + count + ")");
                tv_total_price.setText("￥" + totalPrice);
            }
        });
        adapter.setCheckInterface(this);// 关键步骤1,设置复选框的接口
        adapter.setModifyCountInterface(this); // 关键步骤2,设置数量增减的接口
        listView.setAdapter(adapter);

        // When opened from a product detail page, a tap returns RESULT_OK with the tapped
        // productId and closes this screen; otherwise it opens a new detail page. The positions
        // index carts directly, so they must match the list the adapter currently shows.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                if (isProDetail) {
                    Intent intent = new Intent();
                    intent.putExtra("productId", carts.get(groupPosition).getProducts().get(childPosition).getProductId());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent(CartActivity.this, ProductDetailActivity.class);
                    intent.putExtra("productId", carts.get(groupPosition).getProducts().get(childPosition).getProductId());
                    startActivity(intent);
                }
                return false;
            }
        });

        // All four views share one listener that dispatches on the view id.
        iv_back.setOnClickListener(multiListener);
        tv_clear.setOnClickListener(multiListener);
        tv_buy.setOnClickListener(multiListener);
        layout_check_all.setOnClickListener(multiListener);
    }

    /**
     * Builds a centered confirmation dialog 265dp wide from dialog_del_cart; cancel just closes
     * it, while confirm calls clearCart and then closes it.
     */
    private void showClearCart() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.dialog_del_cart, null);
        TextView tv_cancle = (TextView) v.findViewById(R.id.tv_cancle);
        TextView tv_confirm = (TextView) v.findViewById(R.id.tv_confirm);

        // Declared final so both click listeners can dismiss it.
        final Dialog dialog = new Dialog(this, R.style.NoFrameNoDim_Dialog);
        dialog.setContentView(v);

        // 获得dialog的window窗口
        Window window = dialog.getWindow();
        // 设置dialog在屏幕中间
        window.setGravity(Gravity.CENTER);
        // 获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置窗口宽度为265dp
        lp.width = CommonUtils.dip2px(this, 265);
        // 将属性设置给窗口
        window.setAttributes(lp);

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CartActivity.this.clearCart();
                dialog.dismiss();
            }
        });

        dialog.show();          //显示对话框  
    }

    /**
     * Runs on every return to this screen, for example after LoginActivity or
     * ConfirmOrderActivity, so the cart is rebuilt from the server; the old stores are cleared
     * first so the new reply is not appended to them.
     */
    @Override
    protected void onStart() { //活动可见时进行加载网络请求
        super.onStart();
        checkNum = 0;
        carts.clear();
        // Notifying right after the clear keeps stale rows off screen while the request is in
        // flight.
        adapter.notifyDataSetChanged();
        tv_total_price.setText("￥0.0");
        tv_buy.setText("去结算 (0)");
        initData();
    }

    /**
     * Shows the loading dialog and GETs the store list; on a "success" reply t.currentCart is a
     * JSON array string parsed into List<Store>, with a TypeToken supplying the generic type Gson
     * cannot get from the erased List class.
     */
    private void initData() {
        dialog.show();
        RequestParams params = new RequestParams("https://www.shop.example/app/cart/storelist");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if ("success".equals(object.getString("type"))) {
                        // A fresh load always starts with select-all off and its icon unchecked.
                        ischeckAll = false;
                        iv_check_all.setImageResource(R.drawable.ic_cart_normal2);
                        JSONObject t = object.getJSONObject("t");
                        String car = t.getString("currentCart");
                        Gson gson = new Gson();
                        TypeToken<List<Store>> typeToken = new TypeToken<List<Store>>() {
                        };
                        List<Store> list = gson.fromJson(car, typeToken.getType());
                        // Appended to the list that onStart emptied, so the adapter sees the new
                        // stores on the next notify.
                        carts.addAll(list);

                        // Expanding every group after the data is added shows each store's
                        // products without a tap on the store.
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // This check runs even when the type is not "success", so a failed reply on
                    // the emptied list shows the empty view and hides the clear and buy controls.
                    if (carts.size() > 0) {
                        layout_empty_data.setVisibility(View.GONE);
                        tv_clear.setVisibility(View.VISIBLE);
                        layout_buy.setVisibility(View.VISIBLE);
                    } else {
                        layout_empty_data.setVisibility(View.VISIBLE);
                        tv_clear.setVisibility(View.GONE);
                        layout_buy.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after both a parsed reply and a JSONException, since the catch falls
                // through to here.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(CartActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private OnMultiClickListener multiListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            // Back closes the screen, clear asks for confirmation first, buy checks the selection,
            // and the select-all row toggles every item.
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_clear:
                    showClearCart();
                    break;
                case R.id.tv_buy:
                    // With nothing selected a toast asks the user to choose products and no login
                    // request is sent.
                    if (checkNum > 0) {
                        checkLogin();
                    } else {
                        Toast.makeText(CartActivity.this, "请选择购买商品", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.layout_check_all:
                    checkAll();
                    break;
            }
        }
    };

    /**
     * Asks the server whether the user is logged in; a "success" reply opens ConfirmOrderActivity
     * with from=0 and the address extras received at launch, any other type opens LoginActivity.
     * Coming back from either screen runs onStart again and reloads the cart.
     */
    private void checkLogin() {
        RequestParams params = new RequestParams("https://www.shop.example/app/login/check");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if ("success".equals(object.getString("type"))) {
                        //跳转
                        Intent intent = new Intent(CartActivity.this, ConfirmOrderActivity.class);
                        intent.putExtra("from", 0);
                        intent.putExtra("isNewAddr", isNewAddr);
                        intent.putExtra("receiver", selectReceiver);
                        startActivity(intent);
                    } else {
                        //跳转登录页
                        Intent intent = new Intent(CartActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(CartActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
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
     * POSTs the clear request and, only on "success", empties the local list, zeroes count and
     * total and shows the empty view, the same state initData sets for an empty cart.
     */
    private void clearCart() { //清空购物车
        RequestParams params = new RequestParams("https://www.shop.example/app/cart/clear");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if ("success".equals(object.getString("type"))) {
                        checkNum = 0;
                        carts.clear();
                        tv_total_price.setText("￥0.0");
                        tv_buy.setText("去结算 (" + 0 + ")");
                        adapter.notifyDataSetChanged();

                        layout_empty_data.setVisibility(View.VISIBLE);
                        tv_clear.setVisibility(View.GONE);
                        layout_buy.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(CartActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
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
     * Toggles select-all on the server; on success t.cartItemCount becomes checkNum and the button
     * count, t.effectivePrice becomes the total, and doCheckAll copies the new flag locally. With
     * 2 stores of 3 products each, turning it on sets 8 flags to true.
     */
    private void checkAll() { //全选、取消全选
        RequestParams params = new RequestParams("https://www.shop.example/app/cart/checkAll");
        // Sends the opposite of the current state; the local flag takes that value only in onSuccess, so
        // a reply that is not "success" leaves the icon and selections unchanged.
        final boolean checked = !ischeckAll;
        if (ischeckAll) {
            params.addBodyParameter("checked", "false");
        } else {
            params.addBodyParameter("checked", "true");
        }

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if ("success".equals(object.getString("type"))) {
                        ischeckAll = checked;
                        iv_check_all.setImageResource(checked ? R.drawable.ic_cart_check2 : R.drawable.ic_cart_normal2);
                        checkNum = object.getJSONObject("t").getInt("cartItemCount");
                        tv_buy.setText("去结算 (" + object.getJSONObject("t").getInt("cartItemCount") + ")");
                        tv_total_price.setText("￥" + object.getJSONObject("t").getDouble("effectivePrice"));

                        doCheckAll();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(CartActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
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
     * Applies ischeckAll to each store and every product in it, so it must run after ischeckAll is
     * updated; it changes local flags only and sends nothing.
     */
    private void doCheckAll() {
        for (int i = 0; i < carts.size(); i++) {
            Store store = carts.get(i);
            store.setCheck(ischeckAll);
            for (int j = 0; j < store.getProducts().size(); j++) {
                CartProduct cartProduct = store.getProducts().get(j);
                cartProduct.setCheck(ischeckAll);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the activity directly and consumes the event; every other key goes
        // to the default handling.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判断购物车是否全选
     *
     * @return 所有店铺都选中时为true
     */
    private boolean isCheckAll() {
        // An empty cart yields true, since no store fails the test.
        for (Store store : carts) {
            if (!store.isCheck()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void checkGroup(int groupPosition, boolean isChecked) {
        // Called when a store's box changes; copies isChecked onto each of that store's products,
        // then recomputes select-all from all store flags. The store's own flag is read by
        // isCheckAll but not written here.
        Store store = carts.get(groupPosition);
        for (int i = 0; i < store.getProducts().size(); i++) {
            CartProduct cartProduct = store.getProducts().get(i);
            cartProduct.setCheck(isChecked);
        }

        ischeckAll = isCheckAll();
        if (ischeckAll) {
            iv_check_all.setImageResource(R.drawable.ic_cart_check2);
        } else {
            iv_check_all.setImageResource(R.drawable.ic_cart_normal2);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void checkChild(int groupPosition, int childPosition, boolean isChecked) {
        // The store becomes checked only if every product already equals isChecked, so the tapped
        // product must hold its new value before this call. For [true, true, true] after checking
        // the last item the store is true; unchecking the first gives [false, true, true] and the
        // store is false.
        Store store = carts.get(groupPosition);
        boolean allChildChecked = true;
        for (int i = 0; i < store.getProducts().size(); i++) {
            CartProduct cartProduct = store.getProducts().get(i);
            if (cartProduct.isCheck() != isChecked) {
                allChildChecked = false;
                break;
            }
        }
        if (allChildChecked) {
            store.setCheck(isChecked);
        } else {
            store.setCheck(false);
        }

        ischeckAll = isCheckAll();
        if (ischeckAll) {
            iv_check_all.setImageResource(R.drawable.ic_cart_check2);
        } else {
            iv_check_all.setImageResource(R.drawable.ic_cart_normal2);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void doIncrease(int groupPosition, int childPosition, View showCountView, boolean isChecked) {

    }

    @Override
    public void doDecrease(int groupPosition, int childPosition, View showCountView, boolean isChecked) {

    }

    @Override
    public void childDelete(int groupPosition, int childPosition) {
        // Removes the product from carts; if it was the store's last product the store group goes
        // too, so later group positions move down by one.
        Store store = carts.get(groupPosition);
        store.getProducts().remove(childPosition);
        if (store.getProducts().size() == 0) {
            carts.remove(groupPosition);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void doUpdate(int groupPosition, int childPosition, View showCountView, boolean isChecked) {

    }
}
