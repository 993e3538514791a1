/*
 * Lets the user pick a city or a district and hands the choice back to the caller as a serialized
 * LocalArea extra under "localArea" with RESULT_OK. onCreate reads the incoming LocalArea and
 * binds two GridViews to adapters over the shared lists districts and citys. It then starts two
 * asynchronous xUtils GET requests that fill those lists; the district request runs only when a
 * LocalArea was passed in. Tapping a grid item copies that item's name and ids into the one
 * localArea object and finishes. The search and reset-position rows open SearchPositionActivity,
 * and whatever it returns is passed on unchanged as this screen's result.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.CityAdapter;
import com.welteria.healthLife.adapter.DistrictAdapter;
import com.welteria.healthLife.model.LocalArea;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CheckCityAcrivity extends Activity implements View.OnClickListener {
    /**
     * Backing list for districtAdapter. It is only appended to on getDistrict's success path, so
     * it stays empty when no LocalArea arrives.
     */
    private List<LocalArea> districts = new ArrayList<>();
    private ImageView iv_back, iv_district;
    private TextView tv_city, tv_current;
    private GridView gv_district, gv_city;
    private LinearLayout layout_district, layout_search, layout_reset_position, layout_empty_data;
    private DistrictAdapter districtAdapter;
    private CityAdapter cityAdapter;
    private RelativeLayout rl_district;
    /**
     * Backing list for cityAdapter, filled by getCity. The adapters hold these same list
     * instances, so new data must be added in place and followed by notifyDataSetChanged, not
     * reassigned.
     */
    private List<LocalArea> citys = new ArrayList<>();
    /**
     * Selection carried into and out of this screen. It may be null when the caller passed none;
     * then the district request is skipped and the district toggle only shows a toast. Item clicks
     * change this object and then return it.
     */
    private LocalArea localArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_city);
        localArea = (LocalArea) getIntent().getSerializableExtra("localArea");
        iv_back = findViewById(R.id.iv_back);
        layout_search = findViewById(R.id.layout_search);
        layout_reset_position = findViewById(R.id.layout_reset_position);
        tv_current = findViewById(R.id.tv_current);
        tv_city = findViewById(R.id.tv_city);
        layout_district = findViewById(R.id.layout_district);
        iv_district = findViewById(R.id.iv_district);
        gv_district = findViewById(R.id.gv_district);
        rl_district = findViewById(R.id.rl_district);
        layout_empty_data = findViewById(R.id.layout_empty_data);
        gv_city = findViewById(R.id.gv_city);
        // Presets both labels. When the incoming choice was a district, the district panel starts
        // expanded.
        if (localArea != null) {
            tv_current.setText(localArea.getCityName());
            tv_city.setText(localArea.getCityName());
            if (localArea.isCheckDis()) {
                rl_district.setVisibility(View.VISIBLE);
            }
        }

        districtAdapter = new DistrictAdapter(this, districts);
        gv_district.setAdapter(districtAdapter);
        cityAdapter = new CityAdapter(this, citys);
        gv_city.setAdapter(cityAdapter);

        gv_district.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on localArea being non-null. The districts list only gets items from
                // getDistrict, and onCreate calls that only when localArea is non-null.
                LocalArea localArea1 = districts.get(position);
                // A district choice overwrites name and areaId and sets useAreaId to the
                // district's id, but keeps cityName and cityAreaId, so the result still names the
                // parent city. Setting checkDis to true makes the panel start expanded when this
                // screen is next opened with this object.
                localArea.setName(localArea1.getName());
                localArea.setAreaId(localArea1.getAreaId());
                localArea.setUseAreaId(localArea1.getAreaId());
                localArea.setCheckDis(true);
                Intent intent = new Intent();
                intent.putExtra("localArea", localArea);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        gv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocalArea localArea1 = citys.get(position);
                // A city can be chosen even without an incoming selection, so a fresh LocalArea is
                // created here.
                if (localArea == null) {
                    localArea = new LocalArea();
                }
                // A city choice writes the same id into areaId, cityAreaId and useAreaId and
                // clears checkDis, so any earlier district selection is replaced.
                localArea.setName(localArea1.getName());
                localArea.setAreaId(localArea1.getAreaId());
                localArea.setCityName(localArea1.getName());
                localArea.setCityAreaId(localArea1.getAreaId());
                localArea.setUseAreaId(localArea1.getAreaId());
                localArea.setCheckDis(false);
                Intent intent = new Intent();
                intent.putExtra("localArea", localArea);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });


        iv_back.setOnClickListener(this);
        layout_search.setOnClickListener(this);
        layout_reset_position.setOnClickListener(this);
        layout_district.setOnClickListener(this);
        // Both requests are asynchronous and independent of each other, so either list may fill
        // first.
        if (localArea != null) {
            getDistrict(localArea.getCityAreaId());
        }
        getCity();
    }

    private void getDistrict(String cityAreaId) {
        // Same endpoint as getCity, narrowed by the areaId query parameter.
        RequestParams requestParams = new RequestParams("http://www.host.example/app/product/all_native_country");
        requestParams.addQueryStringParameter("areaId", cityAreaId);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                //解析json
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a body whose type field equals "success" is parsed, and any other type
                    // is ignored. A missing field throws JSONException, which is only logged here,
                    // with no toast.
                    if ("success".equals(jsonObject.getString("type"))) {
                        String t = jsonObject.getString("t");
                        Gson gson = new Gson();
                        TypeToken<List<LocalArea>> typeToken = new TypeToken<List<LocalArea>>() {
                        };
                        // The t field holds a JSON array string that Gson maps to LocalArea
                        // objects; an array of two objects adds two districts.
                        List<LocalArea> districtsNew = gson.fromJson(t, typeToken.getType());
                        // Appends rather than replaces, so calling this again would add the same
                        // entries a second time.
                        districts.addAll(districtsNew);
                        districtAdapter.notifyDataSetChanged();
                        // The empty-data layout follows the district list only; the city path
                        // never changes it.
                        if (districts.size() > 0) {
                            layout_empty_data.setVisibility(View.GONE);
                        } else {
                            layout_empty_data.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network or HTTP failure only shows a toast, and the grid keeps what it already
                // holds.
                Toast.makeText(CheckCityAcrivity.this, "区县加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    private void getCity() {
        // Sent without an areaId parameter, unlike getDistrict.
        RequestParams requestParams = new RequestParams("http://www.host.example/app/product/all_native_country");
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                //解析json
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Parsing mirrors getDistrict, but here a JSONException also shows the failure
                    // toast.
                    if ("success".equals(jsonObject.getString("type"))) {
                        String t = jsonObject.getString("t");
                        Gson gson = new Gson();
                        TypeToken<List<LocalArea>> typeToken = new TypeToken<List<LocalArea>>() {
                        };
                        List<LocalArea> districtsNew = gson.fromJson(t, typeToken.getType());
                        citys.addAll(districtsNew);
                        cityAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(CheckCityAcrivity.this, "城市加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(CheckCityAcrivity.this, "城市加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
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
            // Toggles the district panel and flips the arrow icon to match. Without a localArea
            // there is no district list, so a toast is shown instead.
            case R.id.layout_district:
                if (localArea != null) {
                    if (rl_district.getVisibility() == View.VISIBLE) {
                        rl_district.setVisibility(View.GONE);
                        iv_district.setImageResource(R.drawable.ic_income_down);
                    } else {
                        rl_district.setVisibility(View.VISIBLE);
                        iv_district.setImageResource(R.drawable.ic_income_up);
                    }
                } else {
                    Toast.makeText(CheckCityAcrivity.this, "定位失败，请重新定位！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            // Search and reset-position both open SearchPositionActivity with request code 100 and
            // pass the current selection, which may be null.
            case R.id.layout_search:
                Intent intent1 = new Intent(CheckCityAcrivity.this, SearchPositionActivity.class);
                intent1.putExtra("localArea", localArea);
                startActivityForResult(intent1, 100);
                break;
            case R.id.layout_reset_position:
                Intent intent2 = new Intent(CheckCityAcrivity.this, SearchPositionActivity.class);
                intent2.putExtra("localArea", localArea);
                startActivityForResult(intent2, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 100 is passed on: the LocalArea from
        // SearchPositionActivity becomes this screen's result, and this screen closes so the
        // caller receives it directly. Any other result leaves this screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            localArea = (LocalArea) data.getSerializableExtra("localArea");
            Intent intent = new Intent();
            intent.putExtra("localArea", localArea);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
