/*
 * Lets the user pick a visit date from a month grid of remaining daily slots, then submit a
 * home-visit booking with a contact name, phone and address. onCreate wires the views, fills the
 * phone field from the stored "username" preference, sets month to the first of the current month
 * and calls getDates. Month navigation and every load share the month, dates and checkedDay
 * fields. getDates clears the selection and the grid, then refills dates from the server and
 * ignores any reply for a month that is no longer shown. Submit checks the fields in order, builds
 * a yyyy-MM-dd date from month and checkedDay, and posts it through booking, which closes the
 * screen on success.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.model.AppointDate;
import com.welteria.healthLife.utils.SharedPreferenceUtils;
import com.welteria.healthLife.view.MyGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AppointOnlineActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_pre_month;
    private TextView tv_month;
    private TextView tv_next_month;
    private MyGridView gridView;
    private EditText et_name;
    private EditText et_phone;
    private EditText et_address;
    private TextView tv_submit;

    /**
     * Intent extra "id". It is sent as the id parameter of both the slot query and the booking
     * post.
     */
    private String id;
    /**
     * The displayed month, kept on day 1 so that adding months never clamps the day (31 January
     * plus one month would otherwise land on the end of February). Submit also sets the chosen day
     * onto a clone of it.
     */
    private Calendar month;
    /**
     * Taken once at creation. Every past-day and earliest-month check compares against it.
     */
    private Calendar today;
    private List<AppointDate> dates = new ArrayList<>();
    private DateAdapter adapter;
    /**
     * Day of month selected in the grid, or -1 for none. getDates resets it, so a selection never
     * carries over into another month.
     */
    private int checkedDay = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_online);
        id = getIntent().getStringExtra("id");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_pre_month = (TextView) findViewById(R.id.tv_pre_month);
        tv_month = (TextView) findViewById(R.id.tv_month);
        tv_next_month = (TextView) findViewById(R.id.tv_next_month);
        gridView = (MyGridView) findViewById(R.id.gridView);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_address = (EditText) findViewById(R.id.et_address);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        // The phone field starts with the stored "username" value, or "" when nothing is stored.
        et_phone.setText((String) SharedPreferenceUtils.get(this, "username", ""));
        today = Calendar.getInstance();
        month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        adapter = new DateAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // position indexes dates directly because the adapter's count is dates.size().
                AppointDate date = dates.get(position);
                // Taps on full or past days are ignored. A valid tap redraws the grid so the
                // highlight moves.
                if (isEnable(date)) {
                    checkedDay = date.getDay();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        iv_back.setOnClickListener(this);
        tv_pre_month.setOnClickListener(this);
        tv_next_month.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        getDates();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_pre_month:
                // Months are compared as year*12+month so one integer comparison works across
                // years: December of year Y is Y*12+11 and January of Y+1 is Y*12+12. Going back
                // stops at the current month.
                if (month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH)
                        > today.get(Calendar.YEAR) * 12 + today.get(Calendar.MONTH)) {
                    month.add(Calendar.MONTH, -1);
                    getDates();
                }
                break;
            case R.id.tv_next_month:
                // Forward navigation has no upper limit.
                month.add(Calendar.MONTH, 1);
                getDates();
                break;
            case R.id.tv_submit:
                String name = et_name.getText().toString().trim();
                String phone = et_phone.getText().toString().trim();
                String address = et_address.getText().toString().trim();
                // The checks run in this order and only the first failure is shown.
                if (checkedDay == -1) {
                    Toast.makeText(this, "请选择预约日期", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, "请输入联系人", Toast.LENGTH_SHORT).show();
                } else if (phone.length() != 11) {
                    Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(address)) {
                    Toast.makeText(this, "请输入上门地址", Toast.LENGTH_SHORT).show();
                } else {
                    // Works on a clone so month stays on day 1. For example, month at 1 June with
                    // checkedDay 15 formats as yyyy-06-15.
                    Calendar date = (Calendar) month.clone();
                    date.set(Calendar.DAY_OF_MONTH, checkedDay);
                    booking(new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()), name, phone, address);
                }
                break;
        }
    }

    /**
     * A day is selectable only if it has slots left and, within the current month, comes after
     * today. With today the 10th, day 10 is disabled and day 11 is enabled. Any day of a later
     * month with slots counts, and earlier months can't be reached because of the back-navigation
     * guard.
     */
    private boolean isEnable(AppointDate date) {
        if (date.getLessNum() <= 0) {
            return false;
        }
        return month.get(Calendar.YEAR) != today.get(Calendar.YEAR)
                || month.get(Calendar.MONTH) != today.get(Calendar.MONTH)
                || date.getDay() > today.get(Calendar.DAY_OF_MONTH);
    }

    // 每日可预约名额
    private void getDates() {
        // Clears the selection and empties the grid at once, so the previous month's days can't be
        // picked while the request is running.
        checkedDay = -1;
        dates.clear();
        adapter.notifyDataSetChanged();
        tv_month.setText(new SimpleDateFormat("yyyy年MM月").format(month.getTime()));
        RequestParams params = new RequestParams("http://www.app-server.example/app/member/appointment/checkDate");
        params.addQueryStringParameter("id", id);
        params.addQueryStringParameter("year", month.get(Calendar.YEAR) + "");
        // Calendar.MONTH is zero-based, so +1 sends 1 to 12.
        params.addQueryStringParameter("month", (month.get(Calendar.MONTH) + 1) + "");
        // Snapshot of the month key at request time, compared when the reply arrives.
        final int requestMonth = month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        // Drops the reply if the user has moved to another month meanwhile, so a
                        // slow earlier response can't overwrite the grid.
                        if (requestMonth != month.get(Calendar.YEAR) * 12 + month.get(Calendar.MONTH)) {
                            return;
                        }
                        String content = jsonObject.getString("t");
                        Gson gson = new Gson();
                        // "t" holds a JSON array string that is parsed into the AppointDate list.
                        List<AppointDate> list = gson.fromJson(content, new TypeToken<List<AppointDate>>(){}.getType());
                        // Cleared again because two requests for the same month can both pass the
                        // check above (for example after going forward and back). Replacing the
                        // list instead of appending avoids duplicate days.
                        dates.clear();
                        dates.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A non-success reply shows the server's "content" message and leaves the
                        // grid empty.
                        Toast.makeText(AppointOnlineActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(AppointOnlineActivity.this, "获取可预约日期失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 预约上门
    private void booking(String appointmentDate, String name, String phone, String address) {
        // Posts the form fields as the request body. The server's "content" message is shown
        // whatever the outcome, and the screen closes only when type is "success".
        RequestParams params = new RequestParams("https://www.app-server.example/app/member/order/booking");
        params.addBodyParameter("id", id);
        params.addBodyParameter("appointmentDate", appointmentDate);
        params.addBodyParameter("name", name);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("address", address);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Toast.makeText(AppointOnlineActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    if ("success".equals(jsonObject.getString("type"))) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(AppointOnlineActivity.this, "预约失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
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
     * Draws one cell per entry of dates in list order, reading the activity's checkedDay and
     * isEnable for styling.
     */
    class DateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dates.size();
        }

        @Override
        public Object getItem(int position) {
            return dates.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call. The branches below never reset colours, so a
            // reused view could keep the highlight of a different day.
            View itemView = View.inflate(AppointOnlineActivity.this, R.layout.item_appoint_online_date, null);
            TextView tv_day = (TextView) itemView.findViewById(R.id.tv_day);
            TextView tv_num = (TextView) itemView.findViewById(R.id.tv_num);
            AppointDate date = dates.get(position);
            tv_day.setText(date.getDay() + "");
            // Shows "余" plus the remaining count, or "约满" when no slots are left.
            if (date.getLessNum() > 0) {
                tv_num.setText("余" + date.getLessNum());
            } else {
                tv_num.setText("约满");
            }
            // The selected day's green background and white text take precedence. Disabled days
            // get grey text, and other days keep the layout's default colours.
            if (date.getDay() == checkedDay) {
                itemView.setBackgroundColor(Color.parseColor("#2EB039"));
                tv_day.setTextColor(Color.parseColor("#FFFFFF"));
                tv_num.setTextColor(Color.parseColor("#FFFFFF"));
            } else if (!isEnable(date)) {
                tv_day.setTextColor(Color.parseColor("#CCCCCC"));
                tv_num.setTextColor(Color.parseColor("#CCCCCC"));
            }
            return itemView;
        }
    }
}
