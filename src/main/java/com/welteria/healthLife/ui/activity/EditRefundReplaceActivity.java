/*
 * Loads an existing return or replacement request from the server into an editable form, lets the
 * user change its type and region, and posts the edited fields back. onCreate binds the views and
 * calls initData, whose reply sets the orderItemId and type fields that the 完成 branch of onClick
 * later sends through editReturn together with the form text. The type sheet is built once and
 * reused, while the region picker is built anew on each tap and fetches each level of the region
 * tree from one area endpoint as the user drills down. The address travels as one string: region
 * and detail are joined by a space on save and split at the last space on load.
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

import chihane.jdaddressselector.AddressProvider;
import chihane.jdaddressselector.BottomDialog;
import chihane.jdaddressselector.OnAddressSelectedListener;
import chihane.jdaddressselector.model.Area;
import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.ReturnProductAdapter;
import com.welteria.healthLife.model.OrderItem;
import com.welteria.healthLife.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Screen for editing a return or replacement request. The views are bound once in onCreate, and a
 * single click handler serves back, the type picker, the address picker and 完成.
 */
public class EditRefundReplaceActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private MyListView listView;
    private LinearLayout layout_type;
    private TextView tv_type;
    private EditText et_quantity;
    private EditText et_memo;
    private LinearLayout layout_addr;
    private TextView tv_addr;
    private EditText et_detail_addr;
    private EditText et_logistic_no;
    private EditText et_logistic_company;
    private TextView tv_complete;
    /**
     * Request type code sent as the "type" parameter of the update. It is set from the loaded
     * request, then to "returns" or "replacement" by the type sheet, and stays null until one of
     * these happens.
     */
    private String type;
    /**
     * Built once the view reply has been parsed, holding the single returned order item.
     */
    private ReturnProductAdapter adapter;
    /**
     * Set only from the view reply and sent back unchanged, so the update refers to the same
     * request.
     */
    private String orderItemId;

    /**
     * Created on the first tap of the type row and kept, so later taps only show it again.
     */
    private Dialog dialogType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_refund_replace);

        iv_back = findViewById(R.id.iv_back);
        listView = findViewById(R.id.listView);
        layout_type = findViewById(R.id.layout_type);
        tv_type = findViewById(R.id.tv_type);
        et_quantity = findViewById(R.id.et_quantity);
        et_memo = findViewById(R.id.et_memo);
        layout_addr = findViewById(R.id.layout_addr);
        tv_addr = findViewById(R.id.tv_addr);
        et_detail_addr = findViewById(R.id.et_detail_addr);
        et_logistic_no = findViewById(R.id.et_logistic_no);
        et_logistic_company = findViewById(R.id.et_logistic_company);
        tv_complete = findViewById(R.id.tv_complete);

        iv_back.setOnClickListener(this);
        layout_type.setOnClickListener(this);
        layout_addr.setOnClickListener(this);
        tv_complete.setOnClickListener(this);

        // initData runs after every listener is set, so the form can be tapped while the request
        // is still loading; until the reply is handled, orderItemId and type are still null.
        initData();
    }

    /**
     * Fetches the request (the "id" extra) from the view endpoint and fills the form with it. Only
     * a reply whose "type" is "success" is acted on. A reply that is not JSON, or has no "type",
     * ends in the catch below.
     */
    private void initData() {
        RequestParams params = new RequestParams("https://www.shop.example/app/member/return_product/view");
        // The request id comes from the launching intent's "id" extra.
        params.addBodyParameter("id", getIntent().getStringExtra("id"));

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The outer "type" is the reply status; the request's own type code is read
                    // from inside "t".
                    String type = jsonObject.getString("type");
                    if ("success".equals(type)) {
                        JSONObject t = jsonObject.getJSONObject("t");
                        orderItemId = t.getString("orderItemId");
                        // The raw code is kept so that an untouched form sends back the same type
                        // it loaded.
                        EditRefundReplaceActivity.this.type = t.getString("type");
                        // Any code other than "returns" is shown as 换货, using the same two labels
                        // as the type sheet.
                        tv_type.setText("returns".equals(t.getString("type")) ? "退款" : "换货");
                        et_quantity.setText(t.getString("quantity"));
                        et_memo.setText(t.getString("memo"));
                        // the stored address is the region and the street joined by a space
                        String address = t.getString("address");
                        // Worked example: for "P C D R5" the last space is at index 5, so the
                        // region is "P C D" and the detail is "R5". With no space, lastIndexOf
                        // gives -1, Math.max turns it into 0, the region is empty and the detail
                        // is the whole string.
                        tv_addr.setText(address.substring(0, Math.max(address.lastIndexOf(' '), 0)));
                        et_detail_addr.setText(address.substring(address.lastIndexOf(' ') + 1));
                        et_logistic_company.setText(t.getString("customerDeliveryCorp"));
                        et_logistic_no.setText(t.getString("customerTrackingNo"));
                        List<OrderItem> orderItems = new ArrayList<>();
                        // "orderItem" is read as JSON text and parsed by Gson into one OrderItem,
                        // which the adapter shows as a list of one.
                        orderItems.add(new Gson().fromJson(t.getString("orderItem"), OrderItem.class));
                        adapter = new ReturnProductAdapter(EditRefundReplaceActivity.this, orderItems);
                        listView.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing field in "t" also lands here, so a partly formed reply closes the
                    // screen instead of leaving a half-filled form.
                    Toast.makeText(EditRefundReplaceActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                    finish();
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
     * Posts every form field to the update endpoint; the quantity is sent as its decimal text, so
     * 3 becomes "3".
     */
    private void editReturn(String orderItemId, String memo, String returnType, int quantity, String address, String logisticCompanyName, String logisticOrderCode) {
        RequestParams params = new RequestParams("https://www.shop.example/app/member/return_product/update");
        params.addBodyParameter("orderItemId", orderItemId);
        params.addBodyParameter("memo", memo);
        params.addBodyParameter("type", returnType);
        params.addBodyParameter("quantity", quantity + "");
        params.addBodyParameter("address", address);
        params.addBodyParameter("customerDeliveryCorp", logisticCompanyName);
        params.addBodyParameter("customerTrackingNo", logisticOrderCode);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String type = jsonObject.getString("type");
                    // The server's "content" message is shown whatever the status, and the screen
                    // closes only on "success", so a rejected edit stays on screen to be corrected
                    // and sent again.
                    Toast.makeText(EditRefundReplaceActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    if ("success".equals(type)) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached when the reply is not JSON or lacks "type" or "content". A missing
                    // "content" throws before the status is checked, so even a successful update
                    // then leaves the screen open.
                    Toast.makeText(EditRefundReplaceActivity.this, "提交结果未知，请稍后查看", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A transport failure keeps the form and its text, so the user can retry with the
                // same input.
                Toast.makeText(EditRefundReplaceActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_type:
                // The sheet is built on the first tap only; later taps show the same instance.
                if (dialogType == null) {
                    showTypeDialog();
                } else {
                    dialogType.show();
                }

                break;
            case R.id.layout_addr:
                showAddrDialog();
                break;
            case R.id.tv_complete:
                // Worked cases: "" gives the toast; "2a" and "99999999999", which is past the int
                // range, make parseInt throw and give the same toast; "0" and "-1" parse and are
                // sent unchanged.
                String quantity = et_quantity.getText().toString().trim();
                if (TextUtils.isEmpty(quantity)) {
                    Toast.makeText(this, "请输入正确的数量", Toast.LENGTH_SHORT).show();
                } else {
                    int count;
                    try {
                        count = Integer.parseInt(quantity);
                    } catch (NumberFormatException e) {
                        Toast.makeText(this, "请输入正确的数量", Toast.LENGTH_SHORT).show();
                        // This break leaves the whole switch, so editReturn is skipped.
                        break;
                    }
                    // Region and detail are rejoined with one space, so "P C D" and "R5" give "P C
                    // D R5". An empty region leaves " R5", which trim turns into "R5", and the
                    // next load reads that back as an empty region with detail "R5". A detail such
                    // as "Road 5" comes back on the next load as region "P C D Road" and detail
                    // "5", because the load splits at the last space.
                    editReturn(orderItemId, et_memo.getText().toString().trim(), type, count,
                            (tv_addr.getText().toString() + " " + et_detail_addr.getText().toString()).trim(),
                            et_logistic_company.getText().toString().trim(), et_logistic_no.getText().toString().trim());
                }
                break;
        }
    }

    private void showTypeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_type, null);;
        // The sheet's minimum width is the display width, so it spans the screen.
        view.setMinimumWidth(((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());

        TextView tv_refund = view.findViewById(R.id.tv_refund);
        TextView tv_replace = view.findViewById(R.id.tv_replace);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);

        tv_refund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "returns" is the code that the load maps to 退款; any other code is shown as 换货.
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

        // The click listeners above read dialogType when tapped; it is assigned here before the
        // sheet is first shown, so it is set by then.
        dialogType = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialogType.setContentView(view);
        //将属性设置给窗体
        Window dialogWindow = dialogType.getWindow();
        // Bottom-left gravity with zero offsets pins the sheet to the bottom edge of the screen.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);//显示在底部
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);
        dialogType.show();
    }

    private void showAddrDialog() {
        // A new picker is made on each tap, so it starts with no previous selection.
        final BottomDialog dialog = new BottomDialog(this);
        dialog.setOnAddressSelectedListener(new OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(Province province, City city, County county, Street street, Area area) {
                if (city == null) {
                    tv_addr.setText(province.name);
                } else if (county == null) {
                    tv_addr.setText(province.name + " " + city.name);
                } else if (street == null) {
                    tv_addr.setText(province.name + " " + city.name + " " + county.name);
                }

                // The text is the names from the province down to the deepest level that is not
                // null, joined by single spaces; for example, province P and city C with no county
                // give "P C".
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

                // Selecting a region changes only tv_addr; the detail text field is left as it
                // was.
                dialog.dismiss();
            }
        });
        // Each level asks the same area endpoint for its children. Provinces send no parentId, and
        // every lower level sends the id of the item chosen one level up. A reply is passed to the
        // receiver only when its status is "success"; otherwise, or if the reply is not JSON,
        // nothing is sent to the receiver.
        dialog.setAddressProvider(new AddressProvider() {
            @Override
            public void provideProvinces(final AddressReceiver<Province> addressReceiver) {
                // Top level: no parentId is sent.
                RequestParams params = new RequestParams("https://www.shop.example/app/common/area_mobile");

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("info", result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String type = jsonObject.getString("type");
                            if ("success".equals(type)) {
                                // "t" is read as raw JSON text and parsed by Gson into Province
                                // objects for the picker.
                                String t = jsonObject.getString("t");
                                Gson gson = new Gson();
                                List<Province> provinceList = gson.fromJson(t, new TypeToken<List<Province>>(){}.getType());
                                addressReceiver.send(provinceList);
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
            public void provideCitiesWith(int provinceId, final AddressReceiver<City> addressReceiver) {
                Log.i("provinceId", provinceId + "");

                RequestParams params = new RequestParams("https://www.shop.example/app/common/area_mobile");
                // The chosen province's id is sent as parentId; cities are parsed from "t" in the
                // same way as provinces.
                params.addQueryStringParameter("parentId", provinceId + "");

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("info", result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String type = jsonObject.getString("type");
                            if ("success".equals(type)) {
                                String t = jsonObject.getString("t");
                                Gson gson = new Gson();
                                List<City> cityList = gson.fromJson(t, new TypeToken<List<City>>(){}.getType());
                                addressReceiver.send(cityList);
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
            public void provideCountiesWith(int cityId, final AddressReceiver<County> addressReceiver) {
                Log.i("cityId", cityId + "");

                RequestParams params = new RequestParams("https://www.shop.example/app/common/area_mobile");
                // The chosen city's id selects its counties.
                params.addQueryStringParameter("parentId", cityId + "");

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("info", result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String type = jsonObject.getString("type");
                            if ("success".equals(type)) {
                                String t = jsonObject.getString("t");
                                Gson gson = new Gson();
                                List<County> countyList = gson.fromJson(t, new TypeToken<List<County>>(){}.getType());
                                addressReceiver.send(countyList);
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
            public void provideStreetsWith(int countyId, final AddressReceiver<Street> addressReceiver) {
                RequestParams params = new RequestParams("https://www.shop.example/app/common/area_mobile");
                // The chosen county's id selects its streets.
                params.addQueryStringParameter("parentId", countyId + "");

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("info", result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String type = jsonObject.getString("type");
                            if ("success".equals(type)) {
                                String t = jsonObject.getString("t");
                                Gson gson = new Gson();
                                List<Street> streetList = gson.fromJson(t, new TypeToken<List<Street>>(){}.getType());
                                addressReceiver.send(streetList);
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
            public void provideAreasWith(int streetId, final AddressReceiver<Area> addressReceiver) {
                RequestParams params = new RequestParams("https://www.shop.example/app/common/area_mobile");
                // The chosen street's id selects its areas, the deepest level the picker asks for.
                params.addQueryStringParameter("parentId", streetId + "");

                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("info", result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String type = jsonObject.getString("type");
                            if ("success".equals(type)) {
                                String t = jsonObject.getString("t");
                                Gson gson = new Gson();
                                List<Area> areaList = gson.fromJson(t, new TypeToken<List<Area>>(){}.getType());
                                addressReceiver.send(areaList);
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
        });
        dialog.show();
    }
}
