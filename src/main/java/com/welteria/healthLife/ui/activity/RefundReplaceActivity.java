/*
 * Form for requesting a return or an exchange of one order item passed as the "orderItem" extra.
 * The user picks the service type from a bottom action sheet and enters a quantity and an optional
 * memo. The user also picks a region from an address selector, then types a detailed address and
 * the return shipping company and tracking number. onClick checks the type and quantity, then
 * applyReturn posts all fields. The server's message is always shown, and the screen closes only
 * when the response type is "success".
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import chihane.jdaddressselector.BottomDialog;
import chihane.jdaddressselector.OnAddressSelectedListener;
import chihane.jdaddressselector.model.Area;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.ReturnProductAdapter;
import com.welteria.healthLife.model.OrderItem;
import com.welteria.healthLife.utils.UrlAccessUtil;
import com.welteria.healthLife.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 申请退换货
 */
public class RefundReplaceActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private MyListView listView;
    private LinearLayout layout_type, layout_addr;
    private TextView tv_type, tv_addr, tv_submit;
    private EditText et_quantity, et_memo, et_detail_addr, et_logistic_company, et_logistic_no;
    /**
     * Null until a choice is made in the type sheet, then "returns" or "replacement". This is the
     * value sent to the server.
     */
    private String type;
    private OrderItem orderItem;
    /**
     * Built on the first tap of the type row and reused on later taps.
     */
    private Dialog dialogType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_replace);

        // This extra is required; onCreate and the submit check both dereference it.
        orderItem = (OrderItem) getIntent().getSerializableExtra("orderItem");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        listView = (MyListView) findViewById(R.id.listView);
        layout_type = (LinearLayout) findViewById(R.id.layout_type);
        tv_type = (TextView) findViewById(R.id.tv_type);
        et_quantity = (EditText) findViewById(R.id.et_quantity);
        et_memo = (EditText) findViewById(R.id.et_memo);
        layout_addr = (LinearLayout) findViewById(R.id.layout_addr);
        tv_addr = (TextView) findViewById(R.id.tv_addr);
        et_detail_addr = (EditText) findViewById(R.id.et_detail_addr);
        et_logistic_company = (EditText) findViewById(R.id.et_logistic_company);
        et_logistic_no = (EditText) findViewById(R.id.et_logistic_no);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        // The item is wrapped in a one-element list so that a list adapter can show the single
        // product.
        List<OrderItem> orderItems = new ArrayList<>();
        orderItems.add(orderItem);
        listView.setAdapter(new ReturnProductAdapter(this, orderItems));
        // The quantity starts at the full ordered quantity.
        et_quantity.setText(orderItem.getQuantity() + "");

        iv_back.setOnClickListener(this);
        layout_type.setOnClickListener(this);
        layout_addr.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_type:
                if (dialogType == null) {
                    showTypeDialog();
                } else {
                    dialogType.show();
                }
                break;
            case R.id.layout_addr:
                showAddrDialog();
                break;
            case R.id.tv_submit:
                // Text that does not parse becomes 0, which fails the range check below. For
                // example, "abc" gives 0 and is rejected, and "3" for an item ordered twice is
                // also rejected.
                String quantity = et_quantity.getText().toString().trim();
                int count;
                try {
                    count = Integer.parseInt(quantity);
                } catch (NumberFormatException e) {
                    count = 0;
                }
                // The type is checked first, so a missing type is reported even when the quantity
                // is also wrong.
                if (TextUtils.isEmpty(type)) {
                    Toast.makeText(this, "请选择服务类型", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(quantity) || count < 1 || count > orderItem.getQuantity()) {
                    Toast.makeText(this, "请输入正确的数量", Toast.LENGTH_SHORT).show();
                } else {
                    applyReturn(count);
                }
                break;
            default:
                break;
        }
    }

    private void applyReturn(int quantity) {
        RequestParams params = new RequestParams(UrlAccessUtil.returnApplyUrl);
        params.addBodyParameter("orderItemId", orderItem.getId());
        params.addBodyParameter("memo", et_memo.getText().toString().trim());
        params.addBodyParameter("type", type);
        params.addBodyParameter("quantity", quantity + "");
        // The region label and the detail text are joined with a space and trimmed, so an empty
        // part leaves no stray space at either end.
        params.addBodyParameter("address", (tv_addr.getText().toString() + " " + et_detail_addr.getText().toString()).trim());
        params.addBodyParameter("customerDeliveryCorp", et_logistic_company.getText().toString().trim());
        params.addBodyParameter("customerTrackingNo", et_logistic_no.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server's content message is shown for both outcomes. Only a "success"
                    // type closes the form; otherwise the user can correct it and submit again.
                    Toast.makeText(RefundReplaceActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    if ("success".equals(jsonObject.getString("type"))) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // After a network failure the form stays filled in, so the user can retry.
                Toast.makeText(RefundReplaceActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void showTypeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_type, null);
        // Setting the minimum width to the display width makes the sheet span the whole screen.
        view.setMinimumWidth(((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
        TextView tv_refund = (TextView) view.findViewById(R.id.tv_refund);
        TextView tv_replace = (TextView) view.findViewById(R.id.tv_replace);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option stores the value sent to the server and shows its label in tv_type.
                type = "returns";
                tv_type.setText("退款");
                dialogType.dismiss();
            }
        });
        tv_replace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = "replacement";
                tv_type.setText("换货");
                dialogType.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogType.dismiss();
            }
        });
        // The listeners above refer to dialogType, which is assigned here before the dialog is
        // shown, so it is set by the time any option can be tapped.
        dialogType = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialogType.setContentView(view);
        Window dialogWindow = dialogType.getWindow();
        // Bottom-left gravity with zero offsets pins the sheet to the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialogType.show();
    }

    private void showAddrDialog() {
        // Unlike the type sheet, a new selector is built on each tap.
        final BottomDialog dialog = new BottomDialog(this);
        dialog.setOnAddressSelectedListener(new OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(Province province, City city, County county, Street street, Area area) {
                // The label includes only the levels picked, and the first null level ends it. For
                // example, a province and city with a null county give "Province City".
                if (city == null) {
                    tv_addr.setText(province.name);
                } else if (county == null) {
                    tv_addr.setText(province.name + " " + city.name);
                } else if (street == null) {
                    tv_addr.setText(province.name + " " + city.name + " " + county.name);
                } else if (area == null) {
                    tv_addr.setText(province.name + " " + city.name + " " + county.name + " " + street.name);
                } else {
                    tv_addr.setText(province.name + " " + city.name + " " + county.name + " " + street.name + " " + area.name);
                }
                dialog.dismiss();
            }
        });
        // The region data comes from the static provider held by CreateAddrActivity.
        dialog.setAddressProvider(CreateAddrActivity.areaProvider);
        dialog.show();
    }
}
