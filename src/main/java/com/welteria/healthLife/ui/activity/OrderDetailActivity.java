/*
 * Loads one order by the serial number passed in the intent, shows its details, and offers the
 * actions that fit its status. onCreate binds the views and click handlers, then calls initData.
 * initData fetches the order as JSON, turns its "t" member into an Order with Gson, and hands it
 * to showInfo, which fills the fields and chooses which action buttons are visible. Every click
 * handler and dialog reads the shared order field, which is set only by that fetch. Cancel and
 * confirm-receive ask for confirmation, POST the serial number, and on success patch the status
 * icon and text in place rather than reloading the order.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.OrderDetailAdapter;
import com.welteria.healthLife.model.Order;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.utils.CompleteInfoUtil;
import com.welteria.healthLife.utils.QrcodeBitmapUtil;
import com.welteria.healthLife.utils.SharedPreferenceUtils;
import com.welteria.healthLife.view.MyListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * A single onClick serves the back icon and the five action buttons by switching on view id, while
 * taps on list items go to a separate anonymous listener.
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back, iv_order_status;
    private TextView tv_order_status, tv_tip, tv_order_time, tv_sn,
            tv_consignee, tv_phone, tv_addr, tv_pay_method,
            tv_ship_method, tv_rewardPoint, tv_capital,
            tv_coupon_discount, tv_tax, tv_freight, tv_amount_payable,
            tv_cancle_order, tv_pay,
            tv_logistic, tv_confirm_receive, tv_consumption_code;
    private LinearLayout layout_capital, layout_btns, layout_order;
    private MyListView listView;
    /**
     * Serial number taken from the "sn" intent extra and sent as the query parameter of the detail
     * request; getStringExtra gives null when the extra is absent.
     */
    private String sn;
    /**
     * Null until initData's success callback parses the response; nothing else assigns it, so
     * handlers that use it rely on that fetch having succeeded.
     */
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Read before initData runs, because the request built there uses it.
        sn = getIntent().getStringExtra("sn");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_order_status = (ImageView) findViewById(R.id.iv_order_status);
        tv_order_status = (TextView) findViewById(R.id.tv_order_status);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        layout_order = (LinearLayout) findViewById(R.id.layout_order);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_sn = (TextView) findViewById(R.id.tv_sn);
        tv_consignee = (TextView) findViewById(R.id.tv_consignee);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_addr = (TextView) findViewById(R.id.tv_addr);
        listView = (MyListView) findViewById(R.id.listView);
        tv_pay_method = (TextView) findViewById(R.id.tv_pay_method);
        tv_ship_method = (TextView) findViewById(R.id.tv_ship_method);
        tv_rewardPoint = (TextView) findViewById(R.id.tv_rewardPoint);
        layout_capital = (LinearLayout) findViewById(R.id.layout_capital);
        tv_capital = (TextView) findViewById(R.id.tv_capital);
        tv_coupon_discount = (TextView) findViewById(R.id.tv_coupon_discount);
        tv_tax = (TextView) findViewById(R.id.tv_tax);
        tv_freight = (TextView) findViewById(R.id.tv_freight);
        tv_amount_payable = (TextView) findViewById(R.id.tv_amount_payable);
        layout_btns = (LinearLayout) findViewById(R.id.layout_btns);
        tv_cancle_order = (TextView) findViewById(R.id.tv_cancle_order);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_logistic = (TextView) findViewById(R.id.tv_logistic);
        tv_confirm_receive = (TextView) findViewById(R.id.tv_confirm_receive);
        tv_consumption_code = (TextView) findViewById(R.id.tv_consumption_code);

        // A row position is used directly as an index into order.getOrderItems(), the same list
        // showInfo hands to the adapter, so rows and items stay aligned.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OrderDetailActivity.this, ProductDetailActivity.class);
                // The product id is turned into a String by appending "", so the receiving screen
                // gets a String extra.
                intent.putExtra("productId", order.getOrderItems().get(position).getProductId() + "");
                startActivity(intent);
            }
        });

        // All six views share this activity's onClick; showInfo decides which of the action
        // buttons are actually shown.
        iv_back.setOnClickListener(this);
        tv_cancle_order.setOnClickListener(this);
        tv_confirm_receive.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        tv_logistic.setOnClickListener(this);
        tv_consumption_code.setOnClickListener(this);

        // Called last, after every view is bound, because the response callback writes straight
        // into these fields.
        initData();

    }

    /**
     * Sends a GET request with sn as a query parameter; only a successful response with type
     * "success" fills the screen.
     */
    private void initData() {
        RequestParams params = new RequestParams("https://www.shop.example/app/member/order/view");
        params.addQueryStringParameter("sn", sn);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jo = new JSONObject(result);
                    // Any other type leaves order null and the views unfilled; a missing "type" or
                    // "t" raises JSONException, which is only printed.
                    if ("success".equals(jo.getString("type"))) {
                        // getString also returns a nested JSON object as its text, so "t" may be
                        // an object or a string holding JSON; Gson then maps its members onto
                        // Order by field name.
                        String t = jo.getString("t");
                        Gson gson = new Gson();
                        order = gson.fromJson(t, Order.class);
                        showInfo();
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
     * Fills every detail field from order, then branches on status and expiry to set the status
     * icon and the visible buttons; complete becomes true only for "received" and is passed to the
     * adapter.
     */
    private void showInfo() {
        boolean complete = false;
        tv_order_status.setText(order.getOrderStatusShow());
        tv_order_time.setText(CommonUtils.getDayAndTime(order.getCreateDate()));
        tv_sn.setText(order.getSn());
        tv_consignee.setText(order.getConsignee());
        tv_phone.setText(order.getPhone());
        // Area name and street address are joined with no separator.
        tv_addr.setText(order.getAreaName() + order.getAddress());
        tv_pay_method.setText(order.getPaymentMethodName());
        tv_ship_method.setText(order.getShippingMethodName());
        tv_rewardPoint.setText(order.getRewardPoint());
        tv_capital.setText(order.getCapital() + "");
        // Amounts are shown as the yuan sign followed by the value's default string form.
        tv_coupon_discount.setText("￥" + order.getCouponDiscount());
        tv_tax.setText("￥" + order.getTax());
        tv_freight.setText("￥" + order.getFreight());
        // When nothing is left to pay, the paid amount is shown instead: payable 0 and paid 99.5
        // give ￥99.5, while payable 12 shows ￥12 whatever was paid.
        if (order.getAmountPayable() > 0) {
            tv_amount_payable.setText("￥" + order.getAmountPayable());
        } else {
            tv_amount_payable.setText("￥" + order.getAmountPaid());
        }
        // The capital row depends only on status "completed", even for an expired order.
        if ("completed".equals(order.getStatus())) {
            layout_capital.setVisibility(View.VISIBLE);
        } else {
            layout_capital.setVisibility(View.GONE);
        }

        // An expired order gets only the expired icon; this branch makes no buttons visible, while
        // the status text set above still comes from getOrderStatusShow.
        if (order.isHasExpired()) {
            iv_order_status.setImageResource(R.drawable.ic_detail_expired);
        } else {
            // Status strings are matched in order, each branch choosing an icon and the buttons;
            // an unmatched status, including an unknown one, falls to the refunded icon. For
            // example, "pendingPayment" shows the tip plus the cancel and pay buttons.
            if ("pendingPayment".equals(order.getStatus())) {
                iv_order_status.setImageResource(R.drawable.ic_detail_pending_payment);
                tv_tip.setVisibility(View.VISIBLE);
                layout_btns.setVisibility(View.VISIBLE);
                tv_cancle_order.setVisibility(View.VISIBLE);
                tv_pay.setVisibility(View.VISIBLE);
            } else if ("payFailed".equals(order.getStatus())) {
                // A failed payment reuses the pending-shipment icon and offers only cancel.
                iv_order_status.setImageResource(R.drawable.ic_detail_pending_shipment);
                layout_btns.setVisibility(View.VISIBLE);
                tv_cancle_order.setVisibility(View.VISIBLE);
            } else if ("pendingReview".equals(order.getStatus())) {
                iv_order_status.setImageResource(R.drawable.ic_detail_pending_shipment);
                layout_btns.setVisibility(View.VISIBLE);
                tv_cancle_order.setVisibility(View.VISIBLE);
                // For "experience" orders the status text is replaced with a fixed label and the
                // consumption-code button is shown next to cancel.
                if ("experience".equals(order.getType())) {
                    tv_consumption_code.setVisibility(View.VISIBLE);
                    tv_order_status.setText("待使用");
                }
            } else if ("pendingShipment".equals(order.getStatus())) {
                iv_order_status.setImageResource(R.drawable.ic_detail_pending_shipment);
                // A pending-shipment order that is not "experience" shows no button row.
                if ("experience".equals(order.getType())) {
                    layout_btns.setVisibility(View.VISIBLE);
                    tv_consumption_code.setVisibility(View.VISIBLE);
                    tv_order_status.setText("待使用");
                }
            } else if ("shipped".equals(order.getStatus())) {
                iv_order_status.setImageResource(R.drawable.ic_detail_pending_receive);
                layout_btns.setVisibility(View.VISIBLE);
                tv_logistic.setVisibility(View.VISIBLE);
                tv_confirm_receive.setVisibility(View.VISIBLE);
            } else if ("received".equals(order.getStatus())) {
                // The only branch that sets complete, which changes how the adapter renders the
                // items.
                complete = true;
                iv_order_status.setImageResource(R.drawable.ic_detail_complete);
                layout_btns.setVisibility(View.VISIBLE);
                tv_logistic.setVisibility(View.VISIBLE);
            } else if ("completed".equals(order.getStatus())) {
                iv_order_status.setImageResource(R.drawable.ic_detail_complete);
                // Completed "experience" orders show no logistics button, since nothing was
                // shipped.
                if (!"experience".equals(order.getType())) {
                    tv_logistic.setVisibility(View.VISIBLE);
                    layout_btns.setVisibility(View.VISIBLE);
                }
            } else if ("canceled".equals(order.getStatus())) {
                iv_order_status.setImageResource(R.drawable.ic_detail_canceled);
            } else {
                iv_order_status.setImageResource(R.drawable.ic_detail_refunded);
            }
        }
        // Gets the same item list the item-click listener indexes into.
        OrderDetailAdapter adapter = new OrderDetailAdapter(this, order.getOrderItems(), complete);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_cancle_order:
                showCancleOrder();
                break;
            case R.id.tv_pay:
                // Payment requires a stored id card value; when it is empty or absent (default
                // ""), the user is sent to complete their info instead of paying.
                String idcard = (String) SharedPreferenceUtils.get(OrderDetailActivity.this, "idcard", "");
                if (TextUtils.isEmpty(idcard)) {
                    CompleteInfoUtil.goCompleteInfo(OrderDetailActivity.this);
                } else {
                    // The pay screen takes a list of orders under "orders", so this single order
                    // is wrapped in one; Order itself must be Serializable for the extra to be
                    // stored.
                    List<Order> list = new ArrayList<>();
                    list.add(order);
                    Intent intent = new Intent(OrderDetailActivity.this, OrderPayActivity.class);
                    intent.putExtra("orders", (Serializable) list);
                    intent.putExtra("from", 2);
                    startActivity(intent);
                }
                break;
            case R.id.tv_logistic:
                Intent intent = new Intent(OrderDetailActivity.this, LogisticListActivity.class);
                // Uses the loaded order's serial number rather than the intent's sn field.
                intent.putExtra("sn", order.getSn());
                startActivity(intent);
                break;
            case R.id.tv_confirm_receive:
                showConfirmReceive();
                break;
            case R.id.tv_consumption_code:
                showCode();
                break;
            default:
                break;
        }
    }

    /**
     * 展示兑换码
     */
    private void showCode() {
        // Fills the dialog_code layout from the loaded order and shows it centered in a
        // fixed-width dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_code, null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        TextView tv_sn = (TextView) view.findViewById(R.id.tv_sn);
        TextView tv_consumption_code = (TextView) view.findViewById(R.id.tv_consumption_code);
        ImageView iv_qrcode = (ImageView) view.findViewById(R.id.iv_qrcode);
        try {
            // The QR image encodes the consumption code at 135 dp converted to pixels; on
            // WriterException the image stays empty but the dialog still opens.
            iv_qrcode.setImageBitmap(QrcodeBitmapUtil.createQRCode(order.getConsumptionCode(), CommonUtils.dip2px(this, 135)));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        tv_name.setText(order.getName());
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // createDate is passed as a Long, which SimpleDateFormat.format treats as epoch
        // milliseconds.
        tv_time.setText(sf.format(Long.valueOf(order.getCreateDate())));
        tv_sn.setText(order.getSn());
        tv_consumption_code.setText(CommonUtils.insertSpace(order.getConsumptionCode()));
        final Dialog dialog = new Dialog(this, R.style.NoFrameNoDim_Dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is written through the window attributes after setContentView so the dialog is
        // 300 dp wide instead of wrapping its content.
        lp.width = CommonUtils.dip2px(this, 300);
        window.setAttributes(lp);
        dialog.show();
    }

    /**
     * Shows a 265 dp confirmation dialog; "cancel" only closes it, while "confirm" starts the
     * cancel request and closes it at once without waiting for the reply.
     */
    private void showCancleOrder() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_cancle_order, null);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        final Dialog dialog = new Dialog(this, R.style.NoFrameNoDim_Dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonUtils.dip2px(this, 265);
        window.setAttributes(lp);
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
                cancelOrder();
                dialog.dismiss();
            }
        });
    }

    /**
     * Same dialog pattern as showCancleOrder, with the dialog_confirm_receiver layout; confirm
     * starts confirmReceive and closes immediately.
     */
    private void showConfirmReceive() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm_receiver, null);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        final Dialog dialog = new Dialog(this, R.style.NoFrameNoDim_Dialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonUtils.dip2px(this, 265);
        window.setAttributes(lp);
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
                confirmReceive();
                dialog.dismiss();
            }
        });
    }

    /**
     * POSTs the order's serial number as "orderSn"; the server's "content" text is shown as a
     * toast whether or not the type is "success".
     */
    private void cancelOrder() {
        RequestParams params = new RequestParams("https://www.shop.example/app/member/order/cancel");
        params.addBodyParameter("orderSn", order.getSn());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jo = new JSONObject(result);
                    if ("success".equals(jo.getString("type"))) {
                        Toast.makeText(OrderDetailActivity.this, jo.getString("content"), Toast.LENGTH_SHORT).show();
                        // On success only the views change, to the canceled icon and label with
                        // the tip and whole button row hidden; the order field keeps its old
                        // status.
                        iv_order_status.setImageResource(R.drawable.ic_detail_canceled);
                        tv_order_status.setText("已取消");
                        tv_tip.setVisibility(View.GONE);
                        layout_btns.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(OrderDetailActivity.this, jo.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server failures show a fixed toast; a reply that is not "success" is
                // handled in onSuccess instead.
                Toast.makeText(OrderDetailActivity.this, "取消订单失败，请检查网络", Toast.LENGTH_SHORT).show();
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
     * POSTs "orderSn" to mark the order received, using the same success and failure toasts as
     * cancelOrder.
     */
    private void confirmReceive() {
        RequestParams params = new RequestParams("https://www.shop.example/app/member/order/receive");
        params.addBodyParameter("orderSn", order.getSn());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jo = new JSONObject(result);
                    if ("success".equals(jo.getString("type"))) {
                        Toast.makeText(OrderDetailActivity.this, jo.getString("content"), Toast.LENGTH_SHORT).show();
                        // On success the icon and label switch to received and only the confirm
                        // button is hidden, so the logistics button stays usable; order is not
                        // updated.
                        iv_order_status.setImageResource(R.drawable.ic_detail_complete);
                        tv_order_status.setText("已收货");
                        tv_tip.setVisibility(View.GONE);
                        tv_confirm_receive.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(OrderDetailActivity.this, jo.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request gives no feedback here, so the screen stays unchanged.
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

}
