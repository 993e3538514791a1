/*
 * Lets the user review a pending order before submitting it: it loads the order from the server,
 * shows the receiver address, the item list and the totals, and posts a create request whose
 * resulting orders go to the payment screen. initData fetches the order and picks the receiver to
 * show; showOrderInfo fills the views and, on a first load with a receiver, calls getAreaLimit,
 * which checks per-item availability for that receiver and may call backCart, which reloads
 * through initData(false). Child screens report back through onActivityResult by request code: 100
 * and 400 for address picks, 200 for a coupon code, 300 for deposit options and 500 for
 * first-address creation. Coupon and deposit results call calculateOrder, which refreshes only the
 * payable amount; orderInfo, receiverId and freight are shared state that initData sets and that
 * later requests and the adapter callback read.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.BuyProductAdapter;
import com.welteria.healthLife.model.Order;
import com.welteria.healthLife.model.OrderInfo;
import com.welteria.healthLife.model.OrderItem;
import com.welteria.healthLife.model.Receiver;
import com.welteria.healthLife.utils.CommonUtils;
import com.welteria.healthLife.utils.OnMultiClickListener;
import com.welteria.healthLife.view.MyListView;
import com.welteria.healthLife.view.ToastDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ConfirmOrderActivity extends Activity{

	private ToastDialog dialog;
	private ImageView iv_back;
	private ScrollView scrollView;
	private LinearLayout layout_add_addr,layout_receive,layout_tip,layout_coupon,layout_deposit;
	private TextView tv_consignee,tv_phone,tv_addr,tv_amount,tv_freight,tv_amount_payable,tv_order;
	private MyListView listView;
	private BuyProductAdapter adapter;
	private List<OrderItem> orderItemList = new ArrayList<>();
	/**
	 * Last order decoded by initData; calculateOrder decodes into a local instead, so this keeps
	 * the subtotal, freight and cart token from the last full load.
	 */
	private OrderInfo orderInfo;
	/**
	 * Receiver from the intent or the server default; only consulted on a first load.
	 */
	private Receiver receive;
	/**
	 * receiverId is set whenever a receiver is shown and gates ordering; code comes from the
	 * coupon screen, and methods, generateCode plus depositAmount from the deposit screen, all
	 * sent with calculateOrder.
	 */
	private String receiverId,code,methods,generateCode;
	/**
	 * freight is kept from the last showOrderInfo so the adapter callback can add it to a changed
	 * subtotal.
	 */
	private float freight,depositAmount;
	/**
	 * When true, the first load pops the create-address prompt even if a default receiver exists.
	 */
	private boolean isNewAddr;
	/**
	 * Passed through unchanged to OrderPayActivity.
	 */
	private int from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);

		Intent intent = getIntent();
		from = intent.getIntExtra("from", 0);
		isNewAddr = intent.getBooleanExtra("isNewAddr", false);
		receive = (Receiver)intent.getSerializableExtra("receiver");
		
		dialog = new ToastDialog(this);
		
		iv_back = (ImageView)findViewById(R.id.iv_back);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		layout_add_addr = (LinearLayout)findViewById(R.id.layout_add_addr);
		layout_receive = (LinearLayout)findViewById(R.id.layout_receive);
		tv_consignee = (TextView)findViewById(R.id.tv_consignee);
		tv_phone = (TextView)findViewById(R.id.tv_phone);
		tv_addr = (TextView)findViewById(R.id.tv_addr);
		listView = (MyListView)findViewById(R.id.listView);
		layout_tip = (LinearLayout)findViewById(R.id.layout_tip);
		tv_amount = (TextView)findViewById(R.id.tv_amount);
		tv_freight = (TextView)findViewById(R.id.tv_freight);
		tv_amount_payable = (TextView)findViewById(R.id.tv_amount_payable);
		tv_order = (TextView)findViewById(R.id.tv_order);
		layout_coupon = (LinearLayout)findViewById(R.id.layout_coupon);
		layout_deposit = (LinearLayout)findViewById(R.id.layout_deposit);
		
		// The adapter reports a new subtotal and cart token; the payable text is subtotal plus the
		// stored freight, e.g. 50.0 + 8.0 shown as ￥58.0, and the token is written into orderInfo,
		// which createOrder later sends as cartToken.
		adapter = new BuyProductAdapter(this,orderItemList,new BuyProductAdapter.OrderChangeListener() {
			
			@Override
			public void orderChange(float price,String cartTag) {
				tv_amount.setText( "￥" + price);
				tv_amount_payable.setText("￥" + (price + freight));
				orderInfo.setCartTag(cartTag);
			}
			
		});
		listView.setAdapter(adapter);
		
		// First load: chooses the receiver and updates the address views.
		initData(true);
		
		iv_back.setOnClickListener(multiListener);
		layout_add_addr.setOnClickListener(multiListener);
		layout_receive.setOnClickListener(multiListener);
		tv_order.setOnClickListener(multiListener);
		layout_coupon.setOnClickListener(multiListener);
		layout_deposit.setOnClickListener(multiListener);
	}
	
	/**
	 * isFirst true resolves which receiver to show and toggles the address rows; false, as called
	 * from backCart, only refreshes items and totals while keeping the shown receiver.
	 */
	private void initData(final boolean isFirst){
        dialog.show();
        RequestParams params = new RequestParams("http://www.shop.example/app/member/order/info");
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject object = new JSONObject(result);
                    if("success".equals(object.getString("type"))){
                        // The payload of a successful response sits under "t".
                        String data =  object.getString("t");
                        Gson gson = new Gson();
                        orderInfo = gson.fromJson(data, OrderInfo.class);
						if(isFirst){
							// New-address mode shows the server default if there is one, then
							// always opens the create-address prompt on top.
							if(isNewAddr){
								receive = orderInfo.getDefaultReceiver();
								if(receive!=null){
									layout_add_addr.setVisibility(View.GONE);
									layout_receive.setVisibility(View.VISIBLE);
									receiverId = receive.getId();
								}else{
									layout_add_addr.setVisibility(View.VISIBLE);
									layout_receive.setVisibility(View.GONE);
								}
								showCreateAddr();
							}else {
								// No receiver came with the intent, so fall back to the server
								// default; with none, the add-address row is shown and receiverId
								// stays unset.
								if (receive == null) {
									receive = orderInfo.getDefaultReceiver();
									if (receive != null) {
										layout_add_addr.setVisibility(View.GONE);
										layout_receive.setVisibility(View.VISIBLE);
										receiverId = receive.getId();
									} else {
										layout_add_addr.setVisibility(View.VISIBLE);
										layout_receive.setVisibility(View.GONE);
									}
								}else{
									// A receiver passed in the intent takes precedence over the
									// server default.
									receiverId = receive.getId();
									layout_add_addr.setVisibility(View.GONE);
									layout_receive.setVisibility(View.VISIBLE);
								}
							}
						}
                        showOrderInfo(orderInfo, receive,isFirst);
                    }else{
                        // Only the no-address failure message is acted on, opening address
                        // creation with code 500; any other failure content shows nothing.
                        if("未添加收货地址".equals(object.get("content"))){
                            Toast.makeText(ConfirmOrderActivity.this,"您还没有添加收货地址！",Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ConfirmOrderActivity.this,CreateAddrActivity2.class);
                            startActivityForResult(intent, 500);
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // Reached after both the handled response and a parse failure, so the loading
                // dialog always closes here.
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("info", ex.toString());
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                Toast.makeText(ConfirmOrderActivity.this,"网络错误，请稍后重试",Toast.LENGTH_SHORT).show();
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
     * The address part runs only on a first load with a receiver; the phone is masked by keeping
     * characters 0-2 and from index 7 on, e.g. 12345678901 becomes 123****8901, then getAreaLimit
     * rechecks stock for that receiver.
     */
    private void showOrderInfo(OrderInfo orderInfo,Receiver receiver,boolean isFirst){

        //收货地址
		if(isFirst){
			if(receiver!=null){
				tv_consignee.setText(receiver.getConsignee());
				String phone = receiver.getPhone();
				phone = phone.substring(0, 3)+"****" + phone.substring(7, phone.length());
				tv_phone.setText(phone);
				tv_addr.setText(receiver.getAreaName() + receiver.getAddress());
				getAreaLimit();
			}
		}
        //订单列表
        orderItemList.clear();
        for (int i = 0; i < orderInfo.getOrder().size(); i++) {
            orderItemList.addAll(orderInfo.getOrder().get(i).getOrderItems());
        }
        adapter.notifyDataSetChanged();
        //订单金额
        freight = orderInfo.getFreight();
        tv_amount.setText("￥" + orderInfo.getPrice());
        tv_freight.setText("￥" + orderInfo.getFreight());
        tv_amount_payable.setText("￥" + orderInfo.getAmountPayable());

        scrollView.smoothScrollTo(0,0);
    }
	
	/**
	 * Only RESULT_OK results are handled; a cancelled child screen leaves everything as it was.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(resultCode==RESULT_OK){
            switch (requestCode){
                // Picked from the address manager: the phone is shown unmasked here, unlike in
                // showOrderInfo, and availability is rechecked for the new receiver.
                case 100:
                    Receiver receiver = (Receiver)data.getSerializableExtra("receiver");
                    layout_add_addr.setVisibility(View.GONE);
                    layout_receive.setVisibility(View.VISIBLE);
                    receiverId = receiver.getId();
                    tv_consignee.setText(receiver.getConsignee());
                    tv_phone.setText(receiver.getPhone());
                    tv_addr.setText(receiver.getAreaName() + receiver.getAddress());
                    getAreaLimit();
                    break;
                // Coupon code is kept in the field so later recalculations keep sending it.
                case 200:
					code = data.getStringExtra("code");
                    calculateOrder();
                    break;
				// Deposit choices are stored, so each later calculateOrder resends them along with
				// any coupon code.
				case 300:
					methods = data.getStringExtra("methods");
					depositAmount = data.getFloatExtra("depositAmount",0.00f);
					generateCode = data.getStringExtra("generateCode");
					calculateOrder();
					break;
                // Address created through the new-address prompt; handled the same way as case
                // 100.
                case 400:
                    Receiver receiver2 = (Receiver)data.getSerializableExtra("receiver");
                    layout_add_addr.setVisibility(View.GONE);
                    layout_receive.setVisibility(View.VISIBLE);
                    receiverId = receiver2.getId();
                    tv_consignee.setText(receiver2.getConsignee());
                    tv_phone.setText(receiver2.getPhone());
                    tv_addr.setText(receiver2.getAreaName() + receiver2.getAddress());
                    getAreaLimit();
                    break;
                // isClose defaults to true, so the screen closes unless the child explicitly says
                // otherwise; otherwise it reloads as a first load with isNewAddr cleared so the
                // prompt does not reappear.
                case 500:
                    boolean isClose =  data.getBooleanExtra("isClose", true);
                    if(isClose){
                        finish();
                    }else{
						isNewAddr = false;
						initData(true);
                    }

                    break;
            }
        }
    }

	/**
	 * Posts the receiver and cart token; on success the returned order list and the from value go
	 * to OrderPayActivity, while this screen stays on the back stack.
	 */
	private void createOrder(){
		dialog.show();
		RequestParams params = new RequestParams("https://www.shop.example/app/member/order/create");
		params.addBodyParameter("receiverId", receiverId);
		params.addBodyParameter("cartToken", orderInfo.getCartTag());
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Log.i("info", result);
				try {
					JSONObject object = new JSONObject(result);
					if("success".equals(object.getString("type"))){
						String data =  object.getString("t");
						Gson gson = new Gson();
						List<Order> orders = gson.fromJson(data, new TypeToken<List<Order>>(){}.getType());
						Intent intent = new Intent(ConfirmOrderActivity.this,OrderPayActivity.class);
						intent.putExtra("orders", (Serializable) orders);
						intent.putExtra("from", from);
						startActivity(intent);
					}else{
						// Failure shows the server's content text to the user.
						Toast.makeText(ConfirmOrderActivity.this,object.getString("content"),Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(dialog.isShowing()){
					dialog.dismiss();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if(dialog.isShowing()){
					dialog.dismiss();
				}
				Toast.makeText(ConfirmOrderActivity.this,"网络错误，请稍后重试",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(CancelledException cex) {}

			@Override
			public void onFinished() {}
		});
	}

	/**
	 * Sends fixed payment and shipping ids, adds the coupon code only when non-empty and the
	 * deposit fields, with useBalance true, only when methods is non-empty.
	 */
	private void calculateOrder(){
		dialog.show();
		RequestParams params = new RequestParams("http://www.shop.example/app/member/order/calculate");
		params.addBodyParameter("paymentMethodId","1");
		params.addBodyParameter("shippingMethodId","3");
		if(!TextUtils.isEmpty(code)){
			params.addBodyParameter("code",code);
		}
		if(!TextUtils.isEmpty(methods)){
			params.addBodyParameter("methods",methods);
			params.addBodyParameter("useBalance","true");
			// Float concatenation, e.g. 12.5f is sent as "12.5".
			params.addBodyParameter("depositAmount",depositAmount + "");
			params.addBodyParameter("generateCode",generateCode);
		}
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Log.i("info", result);
				try {
					JSONObject object = new JSONObject(result);
					if ("success".equals(object.getString("type"))) {
						String data = object.getString("t");
						Gson gson =new Gson();
						// Decoded into a local, so only the payable text changes; the subtotal,
						// freight view and the orderInfo field stay as they were, and a
						// non-success response changes nothing.
						OrderInfo orderInfo = gson.fromJson(data, OrderInfo.class);
						tv_amount_payable.setText("￥" + orderInfo.getAmountPayable());
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(ConfirmOrderActivity.this,"网络错误，请稍后重试",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(CancelledException cex) {}

			@Override
			public void onFinished() {}
		});

	}
	
	/**
	 * One listener is shared by all clickable views and dispatches on view id.
	 */
	private OnMultiClickListener multiListener = new OnMultiClickListener() {
		
		@Override
		public void onMultiClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.layout_coupon:
				intent = new Intent(ConfirmOrderActivity.this,UseCouponActivity.class);
				startActivityForResult(intent, 200);
				break;
			// Both address rows open the address manager in selection mode with code 100.
			case R.id.layout_add_addr:
				intent = new Intent(ConfirmOrderActivity.this, AddrManagerActivity.class);
				intent.putExtra("flag", true);
				startActivityForResult(intent, 100);
				break;
			case R.id.layout_receive:
				intent = new Intent(ConfirmOrderActivity.this, AddrManagerActivity.class);
				intent.putExtra("flag", true);
				startActivityForResult(intent, 100);
				break;
			case R.id.tv_order:
				// Ordering is refused until a receiver id has been set by a load or an address
				// result.
				if(TextUtils.isEmpty(receiverId)){
					Toast.makeText(ConfirmOrderActivity.this, "请选择收货地址", Toast.LENGTH_SHORT).show();
				}
				else{
					createOrder();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The local dialog shadows the loading-dialog field, so the dismiss calls below close this
	 * prompt only; its width is 265 dp converted through CommonUtils.dip2px, and "create" opens
	 * address creation with code 400.
	 */
	private void showCreateAddr() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_new_addr, null);
		TextView tv_cancle = (TextView)view.findViewById(R.id.tv_cancle);
		TextView tv_create = (TextView)view.findViewById(R.id.tv_create);
		
		final Dialog dialog = new Dialog(this,R.style.NoFrameNoDim_Dialog);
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
		
		tv_create.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(ConfirmOrderActivity.this, CreateAddrActivity.class);
				startActivityForResult(intent, 400);
			}
		});
	}
	
	/**
	 * Items are rebuilt from orderInfo and joined as productId=quantity pairs, e.g. 11×2 and 12×1
	 * give "11=2,12=1", then sent with receiverId; the reply's "t" array holds productId and
	 * isSale per product.
	 */
	private void getAreaLimit(){
		List<OrderItem> orderItems = new ArrayList<>();
		for(int j=0;j<orderInfo.getOrder().size();j++){
			orderItems.addAll(orderInfo.getOrder().get(j).getOrderItems());
		}

		String productIds = "";
		for(int i=0;i<orderItems.size();i++){
			if(i==0){
				productIds = productIds + orderItems.get(i).getProductId()+"="+orderItems.get(i).getQuantity();
			}else{
				productIds = productIds + "," + orderItems.get(i).getProductId()+"="+orderItems.get(i).getQuantity();
			}
		}
		Log.i("info",productIds);
		RequestParams params = new RequestParams("http://www.shop.example/app/member/order/getAreaLimit");
		params.addBodyParameter("productId",productIds);
		params.addBodyParameter("receiverId",this.receiverId);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Log.i("info", result);
				try {
					JSONObject object = new JSONObject(result);
					JSONArray jsonArray = object.getJSONArray("t");
					// isSale ends true if any product is sellable, isUnSale if any is not; both
					// can be true at once.
					boolean isSale = false;
					boolean isUnSale = false;
					for(int i=0;i<jsonArray.length();i++){
						JSONObject item = jsonArray.getJSONObject(i);
						if(item.getBoolean("isSale")){
							isSale = true;
						}
						else{
							for(int j=0;j<orderItemList.size();j++){
								// Each unsellable product is flagged on every matching row of the
								// adapter's list.
								if(orderItemList.get(j).getProductId()==item.getLong("productId")){
									orderItemList.get(j).setSale(false);
								}
							}
							isUnSale = true;
						}
					}
					adapter.notifyDataSetChanged();
					// The order button is enabled when at least one product is sellable; with
					// none, including an empty array, it is disabled and greyed.
					if(isSale){
						tv_order.setEnabled(true);
						tv_order.setBackgroundColor(Color.parseColor("#2eb039"));
					}
					else{
						Toast.makeText(ConfirmOrderActivity.this, "库存不足！", Toast.LENGTH_SHORT).show();
						tv_order.setEnabled(false);
						tv_order.setBackgroundColor(Color.parseColor("#cccccc"));
					}
					// Any unsellable product shows the tip and sends those products back to the
					// cart.
					if(isUnSale){
						layout_tip.setVisibility(View.VISIBLE);
						backCart(orderItemList);
					}else{
						layout_tip.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(ConfirmOrderActivity.this, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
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
	 * Collects ids of rows flagged not for sale; j counts appended ids so commas go only between
	 * them, e.g. "11,12".
	 */
	private void backCart(List<OrderItem> orderItems){
		String ids = "";
		int j=0;
		for(int i=0;i<orderItems.size();i++){
			if(!orderItems.get(i).isSale()){
				if(j==0){
					ids = ids + orderItems.get(i).getProductId();
				}else{
					ids = ids + "," + orderItems.get(i).getProductId();
				}
				j++;
			}

		}
		RequestParams params = new RequestParams("http://www.shop.example/app/cart/goBackCart");
		params.addQueryStringParameter("id", ids);
		x.http().get(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				Log.i("info", result);
				try {
					JSONObject object = new JSONObject(result);
					if ("success".equals(object.getString("type"))) {
						// Reloads with isFirst false, which skips getAreaLimit, so this
						// check-and-return cycle does not repeat on its own.
						initData(false);
					}else{
						Toast.makeText(ConfirmOrderActivity.this,object.getString("content"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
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
}
