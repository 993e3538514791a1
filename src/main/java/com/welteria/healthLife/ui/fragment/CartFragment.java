/*
 * Shows the user's cart as stores with their products in an expandable list, and keeps the
 * select-all icon, checkout count, total price and bottom-tab badge in line with the server.
 * Whenever the fragment becomes visible, refresh wipes the screen and initData reloads the cart,
 * after which setCartNum asks the server for the badge number. The carts list is shared with
 * CartAdapter, which reports totals through cartChange and reports selection or deletion through
 * the CheckInterface and ModifyCountInterface callbacks implemented here. Select-all, clear and
 * checkout each ask the server first and change local state only when the reply's type is
 * "success".
 */
package com.welteria.healthLife.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.welteria.healthLife.model.Store;
import com.welteria.healthLife.ui.activity.ConfirmOrderActivity;
import com.welteria.healthLife.ui.activity.LoginActivity;
import com.welteria.healthLife.ui.activity.MainActivity;
import com.welteria.healthLife.ui.activity.ProductDetailActivity;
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
 * 首页购物车
 */
public class CartFragment extends Fragment implements CartAdapter.CheckInterface, CartAdapter.ModifyCountInterface {
    /**
     * Stores from the latest cart reply. The list is handed to the adapter once and afterwards
     * only cleared, refilled or edited in place, never reassigned, with notifyDataSetChanged after
     * each change.
     */
    private List<Store> carts = new ArrayList<>();
    private ImageView iv_check_all;
    private TextView tv_clear, tv_buy, tv_total_price;
    private LinearLayout layout_empty_data, layout_buy, layout_check_all;
    private ExpandableListView listView;
    private CartAdapter adapter;
    /**
     * Mirrors the select-all icon. checkAll sends the negation of this flag to the server, and
     * updateCheckAll recomputes it from the stores' flags.
     */
    private boolean ischeckAll = false;
    /**
     * Checkout proceeds only while this is above zero. It is set from the adapter's cartChange
     * count or the checkAll reply, and refresh and clearCart reset it to 0.
     */
    private int checkNum = 0;//记录选中的数量
    /**
     * Loading dialog shown by initData and dismissed when its reply or error arrives.
     */
    private ToastDialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, null);
        dialog = new ToastDialog(getActivity());
        tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        layout_empty_data = (LinearLayout) view.findViewById(R.id.layout_empty_data);
        listView = (ExpandableListView) view.findViewById(R.id.listView);
        layout_buy = (LinearLayout) view.findViewById(R.id.layout_buy);
        layout_check_all = (LinearLayout) view.findViewById(R.id.layout_check_all);
        iv_check_all = (ImageView) view.findViewById(R.id.iv_check_all);
        tv_total_price = (TextView) view.findViewById(R.id.tv_total_price);
        tv_buy = (TextView) view.findViewById(R.id.tv_buy);

        listView.setGroupIndicator(null);//不显示group前面的箭头
        // Whenever the adapter calls cartChange, the count is stored in checkNum so the checkout
        // guard stays in step, both labels are rewritten, and setCartNum refreshes the tab badge.
        adapter = new CartAdapter(getActivity(), carts, new CartAdapter.CartChangeListener() {

            @Override
            public void cartChange(float totalPrice, int count) {
                checkNum = count;
                tv_buy.setText("去结算 (" + count + ")");
                tv_total_price.setText("￥" + totalPrice);
                setCartNum();
            }
        });
        adapter.setCheckInterface(this);
        adapter.setModifyCountInterface(this);
        listView.setAdapter(adapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                // The group index picks the store and the child index picks the product inside it,
                // following the same nested carts list the adapter was given.
                intent.putExtra("productId", carts.get(groupPosition).getProducts().get(childPosition).getProductId());
                intent.putExtra("isHomeCart", true);
                startActivity(intent);
                return false;
            }
        });

        // All three controls share one listener that dispatches on the view id.
        tv_clear.setOnClickListener(multiListener);
        tv_buy.setOnClickListener(multiListener);
        layout_check_all.setOnClickListener(multiListener);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the fragment starts hidden, loading is skipped here and onHiddenChanged does it
        // once the fragment is shown, so the cart reloads whenever it becomes visible.
        if (!isHidden()) {
            refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refresh();
        }
    }

    /**
     * Count, list and price are zeroed before the request so the previous cart is not shown while
     * the new one loads. If the reply then fails to parse, the list stays empty.
     */
    private void refresh() {
        checkNum = 0;
        carts.clear();
        adapter.notifyDataSetChanged();
        tv_total_price.setText("￥0.0");
        tv_buy.setText("去结算 (0)");
        initData();
    }

    private void initData() {
        // Dismissed in onSuccess after parsing, whether or not parsing throws, and also in
        // onError.
        dialog.show();
        RequestParams params = new RequestParams("https://www.shop.example/app/cart/storelist");

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // A fresh load always starts with select-all unchecked, whatever flags the
                    // stores carry in the reply.
                    if ("success".equals(object.getString("type"))) {
                        ischeckAll = false;
                        iv_check_all.setImageResource(R.drawable.ic_cart_normal2);
                        JSONObject t = object.getJSONObject("t");
                        // The stores arrive as a JSON string under t.currentCart. Gson parses them
                        // into a List<Store>, with a TypeToken so the generic element type is
                        // kept.
                        String car = t.getString("currentCart");
                        Gson gson = new Gson();
                        TypeToken<List<Store>> typeToken = new TypeToken<List<Store>>() {
                        };
                        List<Store> list = gson.fromJson(car, typeToken.getType());
                        carts.clear();
                        carts.addAll(list);

                        // Every store group is expanded so its products show without a tap;
                        // getGroupCount is read only after carts has been refilled.
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            listView.expandGroup(i);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // This also runs when type is not "success". In that case carts is still empty
                    // from refresh, so the empty-state layout shows and the clear button and buy
                    // bar hide.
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
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The badge refresh follows every successful HTTP reply, even one whose JSON fails
                // to parse.
                setCartNum();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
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
     * 更新底部导航的购物车数量
     */
    private void setCartNum() {
        // The badge changes only on a "success" reply while the host is MainActivity; other hosts,
        // errors and parse failures leave it as it was.
        RequestParams params = new RequestParams("http://www.shop.example/app/cart/cartNum");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if ("success".equals(object.getString("type")) && getActivity() instanceof MainActivity) {
                        int cartNum = object.getJSONObject("t").getInt("num");
                        TextView tv_cart_num = ((MainActivity) getActivity()).tv_cart_num;
                        // For example, num 3 shows "3", while 0 or a negative number hides the
                        // badge.
                        if (cartNum > 0) {
                            tv_cart_num.setVisibility(View.VISIBLE);
                            tv_cart_num.setText("" + cartNum);
                        } else {
                            tv_cart_num.setVisibility(View.GONE);
                        }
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

    private OnMultiClickListener multiListener = new OnMultiClickListener() {
        @Override
        public void onMultiClick(View v) {
            switch (v.getId()) {
                case R.id.tv_clear:
                    showClearCart();
                    break;
                case R.id.tv_buy:
                    // Checkout needs at least one selected item. With none selected, a toast asks
                    // the user to choose items and no request is sent.
                    if (checkNum > 0) {
                        checkLogin();
                    } else {
                        Toast.makeText(getActivity(), "请选择购买商品", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.layout_check_all:
                    checkAll();
                    break;
            }
        }
    };

    /**
     * Asks for confirmation in a centered dialog. Only the confirm button calls clearCart, and the
     * dialog closes at once without waiting for the server's reply.
     */
    private void showClearCart() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_del_cart, null);
        TextView tv_cancle = (TextView) v.findViewById(R.id.tv_cancle);
        TextView tv_confirm = (TextView) v.findViewById(R.id.tv_confirm);
        final Dialog clearDialog = new Dialog(getActivity(), R.style.NoFrameNoDim_Dialog);
        clearDialog.setContentView(v);
        Window window = clearDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // 265 dp is converted to pixels for the current screen density; for example, 265 dp at
        // density 2.0 gives 530 px.
        lp.width = CommonUtils.dip2px(getActivity(), 265);
        window.setAttributes(lp);

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearDialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCart();
                clearDialog.dismiss();
            }
        });
        clearDialog.show();
    }

    /**
     * Asks the server whether the user is logged in. A "success" reply opens order confirmation
     * with from=1, any other type opens login, and network or parse errors do nothing.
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
                        Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
                        intent.putExtra("from", 1);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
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

    private void clearCart() { //清空购物车
        RequestParams params = new RequestParams("https://www.shop.example/app/cart/clear");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // On success the local state is reset the same way refresh does it. The empty
                    // layout is shown directly because no reload follows, and setCartNum then
                    // updates the badge; failures leave the cart as shown.
                    if ("success".equals(object.getString("type"))) {
                        checkNum = 0;
                        carts.clear();
                        tv_total_price.setText("￥0.0");
                        tv_buy.setText("去结算 (0)");
                        adapter.notifyDataSetChanged();

                        layout_empty_data.setVisibility(View.VISIBLE);
                        tv_clear.setVisibility(View.GONE);
                        layout_buy.setVisibility(View.GONE);
                        setCartNum();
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

    private void checkAll() { //全选、取消全选
        RequestParams params = new RequestParams("https://www.shop.example/app/cart/checkAll");
        // The target state is captured before the request and applied only in onSuccess, so a
        // failed request leaves the icon and flags unchanged. For example, if ischeckAll is false,
        // the body carries checked=true and a success reply sets ischeckAll to true.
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
                        iv_check_all.setImageResource(ischeckAll ? R.drawable.ic_cart_check2 : R.drawable.ic_cart_normal2);
                        JSONObject t = object.getJSONObject("t");
                        // Count and price come from the server's reply rather than being summed
                        // locally; for example, an effectivePrice of 12.5 shows "￥12.5".
                        checkNum = t.getInt("cartItemCount");
                        tv_buy.setText("去结算 (" + checkNum + ")");
                        tv_total_price.setText("￥" + t.getDouble("effectivePrice"));
                        // Every store and product flag is then set to the new state so the adapter
                        // redraws in line with the server.
                        for (Store store : carts) {
                            store.setCheck(ischeckAll);
                            for (CartProduct cartProduct : store.getProducts()) {
                                cartProduct.setCheck(ischeckAll);
                            }
                        }
                        adapter.notifyDataSetChanged();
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
     * Select-all is on only when every store is checked, and one unchecked store turns it off.
     * With no stores the loop never runs, so the flag stays true.
     */
    private void updateCheckAll() {
        ischeckAll = true;
        for (Store store : carts) {
            if (!store.isCheck()) {
                ischeckAll = false;
                break;
            }
        }
        iv_check_all.setImageResource(ischeckAll ? R.drawable.ic_cart_check2 : R.drawable.ic_cart_normal2);
    }

    @Override
    public void checkGroup(int groupPosition, boolean isChecked) {
        // Applies the new state to all products of the store, then recomputes select-all from the
        // store flags; the store's own flag is not set here.
        for (CartProduct cartProduct : carts.get(groupPosition).getProducts()) {
            cartProduct.setCheck(isChecked);
        }
        updateCheckAll();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void checkChild(int groupPosition, int childPosition, boolean isChecked) {
        Store store = carts.get(groupPosition);
        // The store counts as checked only if every product, including the tapped one, equals
        // isChecked and isChecked is true. For example, products true, true, false with isChecked
        // true hit a mismatch, so the store stays unchecked; unchecking any product always clears
        // the store.
        boolean allChildChecked = true;
        for (CartProduct cartProduct : store.getProducts()) {
            if (cartProduct.isCheck() != isChecked) {
                allChildChecked = false;
                break;
            }
        }
        store.setCheck(allChildChecked && isChecked);
        updateCheckAll();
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
        // Removes the product by index and drops the store if that was its last product, so no
        // empty group remains. The empty layout shows once no store is left, and nothing is sent
        // to the server here.
        Store store = carts.get(groupPosition);
        store.getProducts().remove(childPosition);
        if (store.getProducts().size() == 0) {
            carts.remove(groupPosition);
        }
        adapter.notifyDataSetChanged();
        if (carts.size() == 0) {
            layout_empty_data.setVisibility(View.VISIBLE);
            tv_clear.setVisibility(View.GONE);
            layout_buy.setVisibility(View.GONE);
        }
    }

    @Override
    public void doUpdate(int groupPosition, int childPosition, View showCountView, boolean isChecked) {
    }
}
