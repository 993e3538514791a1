/*
 * Books an appointment for the item whose id and name arrive as intent extras. onCreate fires
 * three independent GETs: item details, remaining times, and the per-day free places of the
 * displayed month, which DateAdapter shows in the grid. The prev and next buttons move the
 * displayed month within a three-month window starting at the current month, and each move reloads
 * the days. Submit validates the name, the ID card number and the chosen day. It then chains a
 * card-number check POST and, only on its success, a save POST. A successful save sets
 * MyAppointActivity.isSubmit and finishes.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.model.AppointDate;
import com.welteria.healthLife.utils.IdCardUtil;
import com.welteria.healthLife.utils.UrlAccessUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 体检预约：项目详情、剩余次数，填写体检人、身份证号并选择日期
 */
public class AppointDetailActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title, tv_name, tv_introduction, tv_times;
    private EditText et_name, et_cardNum;
    private TextView tv_prev, tv_month, tv_next, tv_submit;
    private GridView gv_date;

    /**
     * Item id from the intent; it is sent with every request here except the card-number check.
     */
    private String id;
    private List<AppointDate> appointDates = new ArrayList<>();
    private DateAdapter dateAdapter;
    /**
     * curYear and curMonth are today's year and 1-based month, fixed at creation. year and month
     * are the displayed month, kept between curYear*12+curMonth and two months later.
     */
    private int curYear, curMonth, year, month;
    /**
     * Index into appointDates of the chosen day, or -1 for none. It is reset on every month
     * change, so a day from another month can't be submitted.
     */
    private int checkPos = -1;
    /**
     * Incremented on each getDate call. A reply whose captured id no longer matches is dropped, so
     * quick month switching can't mix another month's days into the grid.
     */
    private int dateRequestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_detail);
        id = getIntent().getStringExtra("id");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_introduction = (TextView) findViewById(R.id.tv_introduction);
        tv_times = (TextView) findViewById(R.id.tv_times);
        et_name = (EditText) findViewById(R.id.et_name);
        et_cardNum = (EditText) findViewById(R.id.et_cardNum);
        tv_prev = (TextView) findViewById(R.id.tv_prev);
        tv_month = (TextView) findViewById(R.id.tv_month);
        tv_next = (TextView) findViewById(R.id.tv_next);
        gv_date = (GridView) findViewById(R.id.gv_date);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        tv_title.setText(getIntent().getStringExtra("name"));
        Calendar cal = Calendar.getInstance();
        curYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so adding 1 gives 1 to 12. That is the form used for the
        // header, the request parameters and the wrap checks in onClick.
        curMonth = cal.get(Calendar.MONTH) + 1;
        year = curYear;
        month = curMonth;
        dateAdapter = new DateAdapter();
        gv_date.setAdapter(dateAdapter);
        gv_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Only days with free places can be chosen. Tapping a full day leaves the previous
                // choice in place.
                if (appointDates.get(position).getLessNum() > 0) {
                    checkPos = position;
                    dateAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(AppointDetailActivity.this, "该日期已约满", Toast.LENGTH_SHORT).show();
                }
            }
        });

        iv_back.setOnClickListener(this);
        tv_prev.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_submit.setOnClickListener(this);

        // The three requests are independent and may finish in any order; each callback writes
        // only its own views.
        getInfo();
        getTimes();
        getDate();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_prev:
                // Months are compared as year*12+month, so year boundaries need no special case,
                // and going back stops at the current month. Example: month 1 of the next year
                // gives (curYear+1)*12+1, which exceeds curYear*12+12, so prev is allowed and
                // wraps 0 to 12 of curYear.
                if (year * 12 + month > curYear * 12 + curMonth) {
                    month--;
                    if (month == 0) {
                        month = 12;
                        year--;
                    }
                    getDate();
                }
                break;
            case R.id.tv_next:
                // Forward stops two months after the current one. With curMonth 11, next goes to
                // 12 and then to 1 of the next year, whose value curYear*12+13 equals the limit,
                // so a third tap does nothing.
                if (year * 12 + month < curYear * 12 + curMonth + 2) {
                    month++;
                    if (month == 13) {
                        month = 1;
                        year++;
                    }
                    getDate();
                }
                break;
            case R.id.tv_submit:
                String name = et_name.getText().toString().trim();
                String cardNum = et_cardNum.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, "请输入体检人姓名", Toast.LENGTH_SHORT).show();
                } else if (!IdCardUtil.verify(cardNum)) {
                    Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                } else if (checkPos < 0) {
                    Toast.makeText(this, "请选择预约日期", Toast.LENGTH_SHORT).show();
                } else {
                    int day = appointDates.get(checkPos).getDay();
                    // Builds yyyy-MM-dd by zero-padding month and day. For example, month 3 and
                    // day 7 give "-03-07", while month 11 and day 25 give "-11-25".
                    String date = year + "-" + (month >= 10 ? month : "0" + month) + "-" + (day >= 10 ? day : "0" + day);
                    // The card number is checked on the server first; save runs only from that
                    // request's success callback.
                    checkCardNum(name, cardNum, date);
                }
                break;
        }
    }

    // 体检项目详情
    private void getInfo() {
        RequestParams params = new RequestParams(UrlAccessUtil.appointDetailUrl);
        params.addQueryStringParameter("id", id);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        // On success t is an object holding the item's name and introduction.
                        JSONObject t = jsonObject.getJSONObject("t");
                        tv_name.setText(t.getString("name"));
                        tv_introduction.setText(t.getString("introduction"));
                    } else {
                        Toast.makeText(AppointDetailActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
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

    // 剩余次数
    private void getTimes() {
        RequestParams params = new RequestParams(UrlAccessUtil.appointItemTimesUrl);
        params.addQueryStringParameter("id", id);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        // On success t is an integer count. Otherwise the server's message goes
                        // into the same TextView, so the line shows either the count or the
                        // reason.
                        tv_times.setText("剩余次数：" + jsonObject.getInt("t"));
                    } else {
                        tv_times.setText(jsonObject.getString("content"));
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

    // 每日可预约名额
    private void getDate() {
        // The header, the emptied grid and the cleared choice are set before the request, so the
        // old month's days vanish at once and can't be picked while the new ones load.
        tv_month.setText(year + "年" + month + "月");
        appointDates.clear();
        checkPos = -1;
        dateAdapter.notifyDataSetChanged();
        // Captured per call, because the field may have moved on by the time this reply arrives.
        final int requestId = ++dateRequestId;
        RequestParams params = new RequestParams(UrlAccessUtil.appointCheckDateUrl);
        params.addQueryStringParameter("id", id);
        params.addQueryStringParameter("year", year + "");
        params.addQueryStringParameter("month", month + "");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A stale reply is dropped before it touches appointDates, which the newer
                    // getDate call has already cleared for its own month.
                    if (requestId != dateRequestId) {
                        return;
                    }
                    if ("success".equals(jsonObject.getString("type"))) {
                        Gson gson = new Gson();
                        TypeToken<List<AppointDate>> typeToken = new TypeToken<List<AppointDate>>() {};
                        // Adds to the existing list instead of replacing it, because DateAdapter
                        // reads appointDates directly.
                        appointDates.addAll((List<AppointDate>) gson.fromJson(jsonObject.getString("t"), typeToken.getType()));
                        dateAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(AppointDetailActivity.this, "获取可预约日期失败，请检查网络", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void checkCardNum(final String name, final String cardNum, final String date) {
        RequestParams params = new RequestParams(UrlAccessUtil.appointCheckCardNumUrl);
        // Only the card number is sent. name and date are final parameters so this callback can
        // pass them on to save.
        params.addBodyParameter("cardNum", cardNum);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("success".equals(jsonObject.getString("type"))) {
                        save(name, cardNum, date);
                    } else {
                        Toast.makeText(AppointDetailActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(AppointDetailActivity.this, "预约失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void save(String name, String cardNum, String date) {
        RequestParams params = new RequestParams(UrlAccessUtil.appointSaveUrl);
        params.addBodyParameter("id", id);
        params.addBodyParameter("name", name);
        params.addBodyParameter("cardNum", cardNum);
        params.addBodyParameter("date", date);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server's message is shown for both outcomes. Only success sets the
                    // static MyAppointActivity.isSubmit flag and closes the screen.
                    Toast.makeText(AppointDetailActivity.this, jsonObject.getString("content"), Toast.LENGTH_SHORT).show();
                    if ("success".equals(jsonObject.getString("type"))) {
                        MyAppointActivity.isSubmit = true;
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(AppointDetailActivity.this, "预约失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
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
     * Reads appointDates and checkPos from the activity directly, so notifyDataSetChanged must
     * follow any change to either.
     */
    class DateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appointDates.size();
        }

        /**
         * getItem and getItemId return placeholders; the click listener reads appointDates by
         * position instead of calling them.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated for every cell instead of reusing convertView, so colours
            // never carry over from a recycled cell and need no reset.
            View itemView = View.inflate(AppointDetailActivity.this, R.layout.item_appoint_date, null);
            AppointDate appointDate = appointDates.get(position);
            TextView tv_day = (TextView) itemView.findViewById(R.id.tv_day);
            TextView tv_lessNum = (TextView) itemView.findViewById(R.id.tv_lessNum);
            tv_day.setText(appointDate.getDay() + "日");
            // A day with zero or fewer places is greyed and labelled as full. Otherwise the
            // remaining count is shown.
            if (appointDate.getLessNum() > 0) {
                tv_lessNum.setText("余" + appointDate.getLessNum());
            } else {
                tv_lessNum.setText("约满");
                tv_day.setTextColor(Color.parseColor("#CCCCCC"));
                tv_lessNum.setTextColor(Color.parseColor("#CCCCCC"));
            }
            // This styling is applied after the grey styling, so the chosen cell always shows
            // white on green. Through the click listener, only days with places can become
            // checkPos.
            if (position == checkPos) {
                itemView.setBackgroundColor(Color.parseColor("#2EB039"));
                tv_day.setTextColor(Color.WHITE);
                tv_lessNum.setTextColor(Color.WHITE);
            }
            return itemView;
        }
    }
}
