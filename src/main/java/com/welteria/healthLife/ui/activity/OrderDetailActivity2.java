/*
 * Shows the details of one order, looked up by the serial number passed in the intent extra "sn",
 * and lets the user open a product or go on to pay. onCreate binds every view and wires the
 * listeners, then calls initData, which sends an asynchronous GET request. When the reply's "type"
 * is "success", its "t" field is parsed with Gson into the shared order field, and showInfo fills
 * the views from it. The order field is assigned only in that success path; the item-click
 * listener and the pay button both read it later.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.OrderDetailAdapter;
import com.welteria.healthLife.model.Order;
import com.welteria.healthLife.model.OrderItem;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderDetailActivity2 extends Activity implements View.OnClickListener {
    /**
     * 订单流水号
     */
    private String sn;
    private ImageView iv_back;
    /**
     * 右上角状态图片
     */
    private ImageView iv_order_status;
    /**
     * 订单状态
     */
    private TextView tv_order_status;
    /**
     * 提示
     */
    private TextView tv_tip;
    private LinearLayout layout_order;
    /**
     * 下单时间
     */
    private TextView tv_order_time;
    /**
     * 订单流水号
     */
    private TextView tv_sn;
    /**
     * 收货方
     */
    private TextView tv_consignee;
    /**
     * 电话号码
     */
    private TextView tv_phone;
    /**
     * 收货地址
     */
    private TextView tv_addr;
    /**
     * 订单商品列表
     */
    private MyListView listView;
    /**
     * 支付方式的名字
     */
    private TextView tv_pay_method;
    /**
     * 配送方式的名字
     */
    private TextView tv_ship_method;
    /**
     * 获得积分
     */
    private TextView tv_rewardPoint;
    /**
     * 股份总额
     */
    private LinearLayout layout_capital;
    /**
     * 股份金额
     */
    private TextView tv_capital;
    /**
     * 优惠券抵扣
     */
    private TextView tv_coupon_discount;
    /**
     * 税金
     */
    private TextView tv_tax;
    /**
     * 运费
     */
    private TextView tv_freight;
    /**
     * 应付金额
     */
    private TextView tv_amount_payable;
    /**
     * 操作按钮区域
     */
    private LinearLayout layout_btns;
    //去支付
    private TextView tv_pay;
    /**
     * Holds the order parsed from the last successful response. It is written only in initData's
     * onSuccess and read by showInfo, the list item listener and the pay action.
     */
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail2);
        // The serial number is stored unchanged and sent as the "sn" query parameter in initData.
        sn=getIntent().getStringExtra("sn");
        iv_back=findViewById(R.id.iv_back);
        iv_order_status=findViewById(R.id.iv_order_status);
        tv_order_status=findViewById(R.id.tv_order_status);
        tv_tip=findViewById(R.id.tv_tip);
        layout_order=findViewById(R.id.layout_order);
        tv_order_time=findViewById(R.id.tv_order_time);
        tv_sn=findViewById(R.id.tv_sn);
        tv_consignee=findViewById(R.id.tv_consignee);
        tv_phone=findViewById(R.id.tv_phone);
        tv_addr=findViewById(R.id.tv_addr);
        listView=findViewById(R.id.listView);
        tv_pay_method=findViewById(R.id.tv_pay_method);
        tv_ship_method=findViewById(R.id.tv_ship_method);
        tv_rewardPoint=findViewById(R.id.tv_rewardPoint);
        layout_capital=findViewById(R.id.layout_capital);
        tv_capital=findViewById(R.id.tv_capital);
        tv_coupon_discount=findViewById(R.id.tv_coupon_discount);
        tv_tax=findViewById(R.id.tv_tax);
        tv_freight=findViewById(R.id.tv_freight);
        tv_amount_payable=findViewById(R.id.tv_amount_payable);
        layout_btns=findViewById(R.id.layout_btns);
        tv_pay=findViewById(R.id.tv_pay);

        // The clicked position indexes straight into order.getOrderItems(). This only lines up
        // because showInfo builds the adapter from that same list, so each row matches one item.
        // Concatenating with "" turns the product id into the String extra "productId".
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OrderDetailActivity2.this, ProductDetailActivity.class);
                intent.putExtra("productId", "" + ((OrderItem) order.getOrderItems().get(position)).getProductId());
                startActivity(intent);
            }
        });

        iv_back.setOnClickListener(this);
        tv_pay.setOnClickListener(this);

        // Runs last so that every view field is already bound before the response callback reaches
        // showInfo and writes to them.
        initData();
    }

    /**
     * Sends a GET request carrying sn as a query parameter and handles the reply in a callback.
     * The screen is filled only when the reply parses and its type is "success".
     */
    private void initData() {
        RequestParams requestParams = new RequestParams("https://www.healthlife.example/app/member/order/view");
        requestParams.addQueryStringParameter("sn", sn);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("info", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getString throws JSONException if "type" or "t" is missing; that is caught
                    // below and only printed. Any type other than "success" leaves the views as
                    // the layout defines them.
                    String type=jsonObject.getString("type");
                    if ("success".equals(type)){
                        String orderStr=jsonObject.getString("t");
                        Gson gson=new Gson();
                        order=gson.fromJson(orderStr, Order.class);
                        showInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors and cancellation are ignored, so the screen keeps its initial layout
            // state and order stays unset.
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

    private void showInfo() {
        tv_order_status.setText(order.getOrderStatusShow());
        tv_order_time.setText(CommonUtils.getDayAndTime(order.getCreateDate()));
        tv_sn.setText(order.getSn());
        tv_consignee.setText(order.getConsignee());
        tv_phone.setText(order.getPhone());
        // Area name and street address are joined with no separator between them.
        tv_addr.setText(order.getAreaName()+order.getAddress());
        tv_pay_method.setText(order.getPaymentMethodName());
        tv_ship_method.setText(order.getShippingMethodName());
        tv_rewardPoint.setText(order.getRewardPoint());
        // Appending "" converts the capital value to a String for setText.
        tv_capital.setText(order.getCapital()+"");
        tv_coupon_discount.setText("￥"+order.getCouponDiscount());
        tv_tax.setText("￥"+order.getTax());
        tv_freight.setText("￥"+order.getFreight());
        // Shows the amount still payable when it is positive, otherwise the amount already paid.
        // For example, payable 0 and paid 58.5 gives "￥58.5".
        if (order.getAmountPayable()>0){
            tv_amount_payable.setText("￥"+order.getAmountPayable());
        }else {
            tv_amount_payable.setText("￥"+order.getAmountPaid());
        }
        // The capital row is shown only for the "completed" status and hidden for every other
        // status.
        if ("completed".equals(order.getStatus())) {
            layout_capital.setVisibility(View.VISIBLE);
        } else {
            layout_capital.setVisibility(View.GONE);
        }
        // Expiry is checked before status, so an expired order always gets the expired icon and
        // hidden buttons, whatever its status. Only a non-expired "pendingPayment" order makes the
        // tip and the button area visible. Any status not listed below falls through to the
        // refunded icon.
        if (!order.isHasExpired()){
            if ("pendingPayment".equals(order.getStatus())) {
                iv_order_status.setImageResource(R.drawable.ic_detail_pending_payment);
                tv_tip.setVisibility(View.VISIBLE);
                layout_btns.setVisibility(View.VISIBLE);
            } else if ("payFailed".equals(order.getStatus())) {
                iv_order_status.setImageResource(R.drawable.ic_detail_pending_shipment);
                layout_btns.setVisibility(View.GONE);
            } else if ("pendingReview".equals(order.getStatus())) {
                iv_order_status.setImageResource(R.drawable.ic_detail_pending_shipment);
                layout_btns.setVisibility(View.GONE);
            } else if ("pendingShipment".equals(order.getStatus())) {
                iv_order_status.setImageResource(R.drawable.ic_detail_pending_shipment);
                layout_btns.setVisibility(View.GONE);
            } else if ("shipped".equals(order.getStatus())) {
                iv_order_status.setImageResource(R.drawable.ic_detail_pending_receive);
                layout_btns.setVisibility(View.GONE);
            } else if ("received".equals(order.getStatus())) {
                iv_order_status.setImageResource(R.drawable.ic_detail_complete);
                layout_btns.setVisibility(View.GONE);
            } else if ("completed".equals(order.getStatus())) {
                iv_order_status.setImageResource(R.drawable.ic_detail_complete);
                layout_btns.setVisibility(View.GONE);
            } else if ("canceled".equals(order.getStatus())) {
                iv_order_status.setImageResource(R.drawable.ic_detail_canceled);
                layout_btns.setVisibility(View.GONE);
            } else {
                iv_order_status.setImageResource(R.drawable.ic_detail_refunded);
                layout_btns.setVisibility(View.GONE);
            }
        }else {
            iv_order_status.setImageResource(R.drawable.ic_detail_expired);
            layout_btns.setVisibility(View.GONE);
        }

        // A new adapter is built from the order's item list each time showInfo runs; the list
        // click handler above relies on this same list for its indexes.
        OrderDetailAdapter orderDetailAdapter =new OrderDetailAdapter(OrderDetailActivity2.this,order.getOrderItems(),false);
        listView.setAdapter(orderDetailAdapter);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; only the back icon and the pay text are
        // registered in onCreate.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_pay:
                // Wraps the single order in a list because the payment screen receives orders as a
                // list extra. The cast works because ArrayList is Serializable, but each Order
                // inside must also be serializable when the intent is written.
                List<Order> orders=new ArrayList<>();
                orders.add(order);
                Intent intent=new Intent(OrderDetailActivity2.this, OrderPayActivity.class);
                intent.putExtra("orders", (Serializable) orders);
                // These two flags are passed on for OrderPayActivity to read alongside the order
                // list.
                intent.putExtra("from",2);
                intent.putExtra("isSubstituteOrder",true);
                startActivity(intent);
                break;
        }
    }
}
