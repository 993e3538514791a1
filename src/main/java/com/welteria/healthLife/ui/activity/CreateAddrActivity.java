/*
 * A form for creating a shipping address: consignee, phone, a region picked in a cascading bottom
 * dialog, detail address, zip code and a default flag. Save checks the fields in order, then
 * saveAddr posts getSaveParams. On success, saveSuccess returns the parsed Receiver as the
 * "receiver" result extra with RESULT_OK and finishes. The region dialog is fed by the shared
 * static areaProvider, which loads each level through getArea using the id chosen at the level
 * above. back, showDefault, getParams, getSaveParams and saveSuccess are protected, so a subclass
 * can change the endpoint and the after-save step while reusing the form.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.welteria.healthLife.model.Receiver;
import com.welteria.healthLife.utils.UrlAccessUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 新建收货地址
 */
public class CreateAddrActivity extends Activity implements View.OnClickListener {

    protected ImageView iv_back, iv_default;
    protected TextView tv_title, tv_area, tv_save;
    protected EditText et_consignee, et_phone, et_address, et_zip_code;
    private LinearLayout layout_area, layout_default;

    /**
     * Id of the deepest region level chosen in the dialog, kept as a string. It stays null until a
     * choice is made, which the save check rejects.
     */
    protected String areaId;
    /**
     * Starts false and is toggled by the default row. It is sent as "true" or "false".
     */
    protected boolean isDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_addr);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_consignee = (EditText) findViewById(R.id.et_consignee);
        et_phone = (EditText) findViewById(R.id.et_phone);
        layout_area = (LinearLayout) findViewById(R.id.layout_area);
        tv_area = (TextView) findViewById(R.id.tv_area);
        et_address = (EditText) findViewById(R.id.et_address);
        et_zip_code = (EditText) findViewById(R.id.et_zip_code);
        layout_default = (LinearLayout) findViewById(R.id.layout_default);
        iv_default = (ImageView) findViewById(R.id.iv_default);
        tv_save = (TextView) findViewById(R.id.tv_save);

        iv_back.setOnClickListener(this);
        layout_area.setOnClickListener(this);
        layout_default.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                back();
                break;
            case R.id.layout_area:
                showAddrDialog();
                break;
            case R.id.layout_default:
                // Flips the flag, then redraws the check icon to match.
                isDefault = !isDefault;
                showDefault();
                break;
            case R.id.tv_save:
                // The checks run in this order and only the first failure is shown. Zip code is
                // not checked.
                if (TextUtils.isEmpty(et_consignee.getText().toString().trim())) {
                    Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
                } else if (et_phone.getText().toString().trim().length() != 11) {
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(areaId)) {
                    Toast.makeText(this, "请选择所在地区", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_address.getText().toString().trim())) {
                    Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
                } else {
                    saveAddr();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    protected void back() {
        finish();
    }

    protected void showDefault() {
        if (isDefault) {
            iv_default.setImageResource(R.drawable.ic_cart_check2);
        } else {
            iv_default.setImageResource(R.drawable.ic_cart_normal2);
        }
    }

    /**
     * Builds the form body from the current field values, with text trimmed. The url argument lets
     * the same fields target different endpoints.
     */
    protected RequestParams getParams(String url) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("consignee", et_consignee.getText().toString().trim());
        params.addBodyParameter("areaId", areaId);
        params.addBodyParameter("address", et_address.getText().toString().trim());
        params.addBodyParameter("zipCode", et_zip_code.getText().toString().trim());
        params.addBodyParameter("phone", et_phone.getText().toString().trim());
        params.addBodyParameter("isDefault", isDefault + "");
        return params;
    }

    protected RequestParams getSaveParams() {
        return getParams(UrlAccessUtil.addAddrUrl);
    }

    private void saveAddr() {
        // Disabled so repeated taps can't post twice while the request runs. onFinished re-enables
        // it once the request ends.
        tv_save.setEnabled(false);
        x.http().post(getSaveParams(), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        // A non-success reply shows the server's "content" message and keeps the
                        // form open.
                        saveSuccess(jsonObject);
                    } else {
                        Toast.makeText(CreateAddrActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("info", ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                tv_save.setEnabled(true);
            }
        });
    }

    protected void saveSuccess(JSONObject jsonObject) throws JSONException {
        // "t" holds the saved address, parsed into a Receiver and handed back to the caller under
        // the "receiver" extra.
        Receiver receiver = new Gson().fromJson(jsonObject.getString("t"), Receiver.class);
        Intent intent = new Intent();
        intent.putExtra("receiver", receiver);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showAddrDialog() {
        // Declared final so the selection listener can dismiss it.
        final BottomDialog dialog = new BottomDialog(this);
        dialog.setOnAddressSelectedListener(new OnAddressSelectedListener() {
            @Override
            public void onAddressSelected(Province province, City city, County county, Street street, Area area) {
                // The dialog can report fewer levels. The first null level ends the chain, and
                // areaId takes the deepest non-null one. For example, with province and city
                // chosen and county null, areaId is city.id and the text shows the province and
                // city names.
                if (city == null) {
                    areaId = province.id + "";
                    tv_area.setText(province.name);
                } else if (county == null) {
                    areaId = city.id + "";
                    tv_area.setText(province.name + " " + city.name);
                } else if (street == null) {
                    areaId = county.id + "";
                    tv_area.setText(province.name + " " + city.name + " " + county.name);
                } else if (area == null) {
                    areaId = street.id + "";
                    tv_area.setText(province.name + " " + city.name + " " + county.name + " " + street.name);
                } else {
                    areaId = area.id + "";
                    tv_area.setText(province.name + " " + city.name + " " + county.name + " " + street.name + " " + area.name);
                }
                dialog.dismiss();
            }
        });
        dialog.setAddressProvider(areaProvider);
        dialog.show();
    }

    /**
     * Static, so every instance shares it and it holds no activity reference. Each level forwards
     * its parent id and element type to getArea.
     */
    static AddressProvider areaProvider = new AddressProvider() {
        @Override
        public void provideProvinces(AddressReceiver<Province> addressReceiver) {
            // Provinces have no parent, so null makes getArea omit the parentId parameter.
            getArea(null, new TypeToken<List<Province>>() {}.getType(), addressReceiver);
        }

        @Override
        public void provideCitiesWith(int provinceId, AddressReceiver<City> addressReceiver) {
            getArea(provinceId + "", new TypeToken<List<City>>() {}.getType(), addressReceiver);
        }

        @Override
        public void provideCountiesWith(int cityId, AddressReceiver<County> addressReceiver) {
            getArea(cityId + "", new TypeToken<List<County>>() {}.getType(), addressReceiver);
        }

        @Override
        public void provideStreetsWith(int countyId, AddressReceiver<Street> addressReceiver) {
            getArea(countyId + "", new TypeToken<List<Street>>() {}.getType(), addressReceiver);
        }

        @Override
        public void provideAreasWith(int streetId, AddressReceiver<Area> addressReceiver) {
            getArea(streetId + "", new TypeToken<List<Area>>() {}.getType(), addressReceiver);
        }
    };

    /**
     * Takes the list's runtime Type because Gson can't recover T from erased generics. The
     * caller's type must match the receiver's T. Only success replies reach addressReceiver.send,
     * and nothing is sent on a failed reply or an error.
     */
    private static <T> void getArea(String parentId, final Type type, final AddressProvider.AddressReceiver<T> addressReceiver) {
        RequestParams params = new RequestParams(UrlAccessUtil.getAreaUrl);
        if (parentId != null) {
            // A parent id asks for the children of that region, while no parent id asks for the
            // top level.
            params.addQueryStringParameter("parentId", parentId);
        }
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        Gson gson = new Gson();
                        List<T> list = gson.fromJson(jsonObject.getString("t"), type);
                        addressReceiver.send(list);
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
}
