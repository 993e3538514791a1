/*
 * Shows invitation totals and a list of invited-friend records for one member, filtered by friend
 * and by date range. onCreate reads mId and name from the launching Intent, sets the default range
 * to the month ending today, and starts two GET requests. getAllFriend fills the friend list used
 * by the friend popup, and initData loads the totals and FriendInfo rows for the current mId and
 * range. The friend and time popups are built on first tap and then reused; their handlers write
 * the shared fields mId, beginDate, endDate, year, month, day and isStart and call initData to
 * reload. A result from FriendQueryActivity also replaces mId and reloads.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelDayPicker;
import com.aigestudio.wheelpicker.widgets.WheelMonthPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welteria.healthLife.R;
import com.welteria.healthLife.adapter.AllFriendAdapter;
import com.welteria.healthLife.adapter.FriendAdapter;
import com.welteria.healthLife.model.Friend;
import com.welteria.healthLife.model.FriendInfo;
import com.welteria.healthLife.utils.CommonUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AllFriendActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private LinearLayout layout_check;
    private LinearLayout layout_check_friend;
    private LinearLayout layout_check_time;
    private TextView tv_title;
    private TextView tv_time;
    private ImageView iv_check_friend;
    private ImageView iv_check_time;
    /**
     * Both popups stay null until their header is first tapped; onClick uses the null check to
     * decide between building a popup and toggling the existing one.
     */
    private PopupWindow pw_friend;
    private PopupWindow pw_time;

    private TextView tv_oamount;
    private TextView tv_amount;
    private TextView tv_amount0;
    private TextView tv_amount1;
    private ListView listView;

    /**
     * The adapter is bound to friendInfos itself, so rows change by mutating that list in place
     * and calling notifyDataSetChanged, never by replacing the list.
     */
    private AllFriendAdapter adapter;
    /**
     * Backs the friend popup's grid; once getAllFriend succeeds, index 0 is a placeholder entry
     * with an empty mId, followed by the server's entries in server order.
     */
    private List<Friend> friends = new ArrayList<>();
    private List<FriendInfo> friendInfos = new ArrayList<>();
    /**
     * Handle of the most recent invitationInfo request, kept so initData can cancel it before
     * starting another; otherwise a slow earlier response could append its rows to the newly
     * cleared list.
     */
    private Callback.Cancelable infoRequest;
    /**
     * Both range ends are kept as yyyy-MM-dd strings and sent unchanged as query parameters.
     */
    private String beginDate;
    private String endDate;
    /**
     * Null or empty means the request is sent without an mId parameter.
     */
    private String mId;

    private String name;
    /**
     * Scratch values shared by the wheel listeners; month is 1-based here, unlike Calendar.MONTH.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Selects which range end the wheels and the delete icon act on; true at start, so the wheels
     * are first positioned on beginDate.
     */
    private boolean isStart = true;

    /**
     * The date fields must be set before initData runs, because initData reads them when it builds
     * its query.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_friend);

        Intent intent = getIntent();
        mId = intent.getStringExtra("mId");
        name = intent.getStringExtra("name");

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        layout_check = (LinearLayout) findViewById(R.id.layout_check);
        layout_check_friend = (LinearLayout) findViewById(R.id.layout_check_friend);
        layout_check_time = (LinearLayout) findViewById(R.id.layout_check_time);
        iv_check_friend = (ImageView) findViewById(R.id.iv_check_friend);
        iv_check_time = (ImageView) findViewById(R.id.iv_check_time);

        tv_oamount = (TextView) findViewById(R.id.tv_oamount);
        tv_amount = (TextView) findViewById(R.id.tv_amount);
        tv_amount0 = (TextView) findViewById(R.id.tv_amount0);
        tv_amount1 = (TextView) findViewById(R.id.tv_amount1);
        listView = (ListView) findViewById(R.id.listView);

        tv_title.setText(name);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        endDate = sdf.format(date);
        // Calendar clamps the day when stepping back a month, so on the 31st of a month whose
        // preceding month has 30 days, the begin date becomes that month's 30th.
        Calendar ca = Calendar.getInstance();
        ca.add(Calendar.MONTH, -1);
        beginDate = sdf.format(ca.getTime());
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd");
        // The header shows the range in dotted form joined by a separator, while requests use the
        // dashed form held in beginDate and endDate.
        tv_time.setText(sdf1.format(ca.getTime()) + " 至 " + sdf1.format(date));

        adapter = new AllFriendAdapter(this, friendInfos);
        listView.setAdapter(adapter);

        iv_back.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        layout_check_friend.setOnClickListener(this);
        layout_check_time.setOnClickListener(this);

        // The two requests run independently; neither waits for the other, and the info list does
        // not depend on the friend list.
        getAllFriend();
        initData();
    }

    /**
     * Runs once from onCreate and only appends to friends; it calls no notify, because the grid
     * adapter over this list is created later in showFriends.
     */
    private void getAllFriend() {
        RequestParams params = new RequestParams("http://www.server.example/app/member/member/invitationFriend");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);

                try {
                    JSONObject object = new JSONObject(result);
                    String type = object.getString("type");
                    if ("success".equals(type)) {
                        JSONObject t = object.getJSONObject("t");
                        String content = t.getString("content");
                        Gson gson = new Gson();
                        Type type1 = new TypeToken<List<Friend>>(){}.getType();
                        // The placeholder's empty mId means that selecting it makes initData omit
                        // the mId parameter.
                        Friend allFriends = new Friend();
                        allFriends.setmId("");
                        allFriends.setUsername("全部好友");
                        friends.add(allFriends);
                        // content arrives as a JSON string holding an array, so Gson parses it
                        // separately after org.json extracts it.
                        friends.addAll((List<Friend>) gson.fromJson(content, type1));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request, or a type other than success, leaves friends empty, with no
            // placeholder either.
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
     * Cancel the pending request first, then clear and refresh the list so stale rows disappear at
     * once, then build the new query from mId, beginDate and endDate.
     */
    private void initData() {
        if (infoRequest != null) {
            infoRequest.cancel();
        }
        friendInfos.clear();
        adapter.notifyDataSetChanged();
        RequestParams params = new RequestParams("http://www.server.example/app/member/member/invitationInfo");
        if (!TextUtils.isEmpty(mId)) {
            params.addQueryStringParameter("mId", mId);
        }
        params.addQueryStringParameter("beginDate", beginDate);
        params.addQueryStringParameter("endDate", endDate);
        // The returned Cancelable is stored so the next call to initData can cancel this request.
        infoRequest = x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("info", result);

                try {
                    JSONObject object = new JSONObject(result);
                    String type = object.getString("type");
                    if ("success".equals(type)) {
                        JSONObject t = object.getJSONObject("t");
                        // The rows sit under t.page.content as a JSON string, while the four
                        // totals sit directly under t.
                        JSONObject page = t.getJSONObject("page");
                        String content = page.getString("content");

                        // getString throws JSONException when a key is missing, which lands in the
                        // catch below and shows the load-failed toast.
                        tv_oamount.setText(t.getString("oamount"));
                        tv_amount.setText(t.getString("amount"));
                        tv_amount0.setText(t.getString("amount0"));
                        tv_amount1.setText(t.getString("amount1"));
                        Gson gson = new Gson();
                        Type type1 = new TypeToken<List<FriendInfo>>(){}.getType();
                        // Appends to the list cleared at the start of initData, so each successful
                        // response replaces the rows shown before.
                        friendInfos.addAll((List<FriendInfo>) gson.fromJson(content, type1));
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AllFriendActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server errors show the same toast as a parse failure; the list stays
                // empty because it was cleared before the request.
                Toast.makeText(AllFriendActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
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
            // Request code 100 is matched in onActivityResult, which takes the chosen mId and name
            // from the result.
            case R.id.tv_title:
                Intent intent = new Intent(this, FriendQueryActivity.class);
                intent.putExtra("mId", mId);
                startActivityForResult(intent, 100);
                break;
            case R.id.layout_check_friend:
                // A first tap builds and shows the popup; later taps show or hide the same
                // instance.
                if (pw_friend == null) {
                    showFriends();
                    // The arrow switches to its up icon when a popup opens; each popup's dismiss
                    // listener switches it back, so every way of closing restores the arrow.
                    iv_check_friend.setImageResource(R.drawable.ic_up2);
                } else {
                    if (pw_friend.isShowing()) {
                        pw_friend.dismiss();
                    } else {
                        pw_friend.showAsDropDown(layout_check, 0, 0);
                        iv_check_friend.setImageResource(R.drawable.ic_up2);
                    }
                }
                break;
            case R.id.layout_check_time:
                if (pw_time == null) {
                    showTime();
                    iv_check_time.setImageResource(R.drawable.ic_up2);
                } else {
                    if (pw_time.isShowing()) {
                        pw_time.dismiss();
                    } else {
                        pw_time.showAsDropDown(layout_check, 0, 0);
                        iv_check_time.setImageResource(R.drawable.ic_up2);
                    }
                }
                break;
        }
    }

    /**
     * Builds the friend popup around a grid over friends; picking an entry sets mId and the title,
     * marks the pick in the adapter, reloads and closes.
     */
    private void showFriends() {
        View v = LayoutInflater.from(this).inflate(R.layout.pop_check_friend, null);
        GridView gridView = (GridView) v.findViewById(R.id.gridView);
        View blank = v.findViewById(R.id.blank);
        // The adapter receives the current mId; after each pick setmId passes it the new one
        // before the grid refreshes.
        final FriendAdapter friendAdapter = new FriendAdapter(this, friends, mId);
        gridView.setAdapter(friendAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes friends, the same list the grid adapter shows, so position 0 is
                // the placeholder entry.
                Friend item = friends.get(position);
                mId = item.getmId();
                tv_title.setText(item.getUsername());
                friendAdapter.setmId(mId);
                friendAdapter.notifyDataSetChanged();
                // The reload starts before the popup closes; initData cancels any request still
                // pending for the previous friend.
                initData();
                pw_friend.dismiss();
            }
        });
        // The blank area below the grid closes the popup, the same as tapping outside it.
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_friend.dismiss();
            }
        });

        // Height is the screen height minus the status bar minus a fixed 84.5 dp converted to
        // pixels; the same formula sizes the time popup.
        int height = CommonUtils.getScreenHeight(this) - CommonUtils.getStatusBarHeight(this) - CommonUtils.dip2px(this, 84.5f);
        pw_friend = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        pw_friend.setOutsideTouchable(true);
        pw_friend.setFocusable(true);
        pw_friend.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_check_friend.setImageResource(R.drawable.ic_down2);
            }
        });
        // Anchored below layout_check with no offset, the same anchor that onClick uses when
        // showing the popup again.
        pw_friend.showAsDropDown(layout_check, 0, 0);
    }

    /**
     * Builds the range popup: two range-end fields, year, month and day wheels that edit whichever
     * end isStart selects, four preset buttons, a query button and a delete icon.
     */
    private void showTime() {
        View v = LayoutInflater.from(this).inflate(R.layout.pop_check_time, null);
        TextView tv_day1 = (TextView) v.findViewById(R.id.tv_day1);
        TextView tv_day5 = (TextView) v.findViewById(R.id.tv_day5);
        TextView tv_day10 = (TextView) v.findViewById(R.id.tv_day10);
        TextView tv_day15 = (TextView) v.findViewById(R.id.tv_day15);
        RelativeLayout layout_start = (RelativeLayout) v.findViewById(R.id.layout_start);
        RelativeLayout layout_end = (RelativeLayout) v.findViewById(R.id.layout_end);
        final TextView tv_start = (TextView) v.findViewById(R.id.tv_start);
        final TextView tv_end = (TextView) v.findViewById(R.id.tv_end);
        final View indicator_start = v.findViewById(R.id.indicator_start);
        final View indicator_end = v.findViewById(R.id.indicator_end);
        TextView tv_query = (TextView) v.findViewById(R.id.tv_query);
        ImageView iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
        final WheelYearPicker wheel_year = (WheelYearPicker) v.findViewById(R.id.wheel_year);
        final WheelMonthPicker wheel_month = (WheelMonthPicker) v.findViewById(R.id.wheel_month);
        final WheelDayPicker wheel_day = (WheelDayPicker) v.findViewById(R.id.wheel_day);
        View blank = v.findViewById(R.id.blank);

        // The fields start from the current range, so they match the header when the popup is
        // first opened.
        tv_start.setText(beginDate);
        tv_end.setText(endDate);

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(beginDate);
            Calendar ca = Calendar.getInstance();
            // setYearEnd reads the current year before setTime moves the calendar to beginDate;
            // swapping these lines would cap the wheel at the begin year instead.
            wheel_year.setYearEnd(ca.get(Calendar.YEAR));
            ca.setTime(date);
            year = ca.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added to match the 1-based months used by the
            // wheels and the string formatting.
            month = ca.get(Calendar.MONTH) + 1;
            day = ca.get(Calendar.DATE);
            // The day wheel receives its year and month before setSelectedDay, so it holds the
            // correct number of days for that month when the day is selected.
            wheel_day.setYearAndMonth(year, month);
            wheel_year.setSelectedYear(year);
            wheel_month.setSelectedMonth(month);
            wheel_day.setSelectedDay(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The year and month listeners re-read all three wheels and reset the day wheel's range
        // before reading the day, so a year or month change is applied to the day wheel before the
        // day is read back.
        wheel_year.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                Log.i("info", data.toString());
                year = wheel_year.getCurrentYear();
                month = wheel_month.getCurrentMonth();
                wheel_day.setYearAndMonth(year, month);
                day = wheel_day.getCurrentDay();
                if (isStart) {
                    // Month and day are zero-padded to two digits, so month 3 and day 7 produce
                    // -03-07, while 12 and 25 stay as they are.
                    beginDate = year + "-" + (month >= 10 ? month : ("0" + month)) + "-" + (day >= 10 ? day : ("0" + day));
                    tv_start.setText(beginDate);
                } else {
                    endDate = year + "-" + (month >= 10 ? month : ("0" + month)) + "-" + (day >= 10 ? day : ("0" + day));
                    tv_end.setText(endDate);
                }
            }
        });
        wheel_month.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                Log.i("info", data.toString());
                year = wheel_year.getCurrentYear();
                month = wheel_month.getCurrentMonth();
                wheel_day.setYearAndMonth(year, month);
                day = wheel_day.getCurrentDay();

                if (isStart) {
                    beginDate = year + "-" + (month >= 10 ? month : ("0" + month)) + "-" + (day >= 10 ? day : ("0" + day));
                    tv_start.setText(beginDate);
                } else {
                    endDate = year + "-" + (month >= 10 ? month : ("0" + month)) + "-" + (day >= 10 ? day : ("0" + day));
                    tv_end.setText(endDate);
                }
            }
        });
        // A change of day does not alter the month's length, so this listener reads the wheels
        // without calling setYearAndMonth.
        wheel_day.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                Log.i("info", data.toString());
                year = wheel_year.getCurrentYear();
                month = wheel_month.getCurrentMonth();
                day = wheel_day.getCurrentDay();

                if (isStart) {
                    beginDate = year + "-" + (month >= 10 ? month : ("0" + month)) + "-" + (day >= 10 ? day : ("0" + day));
                    tv_start.setText(beginDate);
                } else {
                    endDate = year + "-" + (month >= 10 ? month : ("0" + month)) + "-" + (day >= 10 ? day : ("0" + day));
                    tv_end.setText(endDate);
                }
            }
        });
        // Each preset sets both ends relative to today, reloads, updates the fields and the
        // header, moves the wheels to the active end and closes the popup.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_day1:
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                        String nowDate = sdf1.format(new Date());
                        beginDate = nowDate;
                        endDate = nowDate;
                        break;
                    case R.id.tv_day5:
                        SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy-MM-dd");
                        String nowDate5 = sdf5.format(new Date());
                        Calendar cal5 = Calendar.getInstance();
                        // Calendar.add on DATE carries across month and year boundaries, so five
                        // days before the 2nd lands in the previous month.
                        cal5.add(Calendar.DATE, -5);
                        String d5 = sdf5.format(cal5.getTime());
                        beginDate = d5;
                        endDate = nowDate5;
                        break;
                    case R.id.tv_day10:
                        SimpleDateFormat sdf10 = new SimpleDateFormat("yyyy-MM-dd");
                        String nowDate10 = sdf10.format(new Date());
                        Calendar cal10 = Calendar.getInstance();
                        cal10.add(Calendar.DATE, -10);
                        String d10 = sdf10.format(cal10.getTime());
                        beginDate = d10;
                        endDate = nowDate10;
                        break;
                    case R.id.tv_day15:
                        SimpleDateFormat sdf15 = new SimpleDateFormat("yyyy-MM-dd");
                        String nowDate15 = sdf15.format(new Date());
                        Calendar cal15 = Calendar.getInstance();
                        cal15.add(Calendar.DATE, -15);
                        String d15 = sdf15.format(cal15.getTime());
                        beginDate = d15;
                        endDate = nowDate15;
                        break;
                }

                // The reload runs after the switch has assigned the preset dates, so the request
                // carries the new range.
                initData();
                tv_start.setText(beginDate);
                tv_end.setText(endDate);
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date start = sdf.parse(beginDate);
                    Date end = sdf.parse(endDate);
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd");
                    tv_time.setText(sdf2.format(start) + " 至 " + sdf2.format(end));
                    // The wheels move to whichever end is active, so the next time the popup opens
                    // they match the highlighted field.
                    if (isStart) {
                        Calendar ca = Calendar.getInstance();
                        wheel_year.setYearEnd(ca.get(Calendar.YEAR));
                        ca.setTime(start);
                        year = ca.get(Calendar.YEAR);
                        month = ca.get(Calendar.MONTH) + 1;
                        day = ca.get(Calendar.DATE);
                        wheel_day.setYearAndMonth(year, month);
                        wheel_year.setSelectedYear(year);
                        wheel_month.setSelectedMonth(month);
                        wheel_day.setSelectedDay(day);
                    } else {
                        Calendar ca = Calendar.getInstance();
                        wheel_year.setYearEnd(ca.get(Calendar.YEAR));
                        ca.setTime(end);
                        year = ca.get(Calendar.YEAR);
                        month = ca.get(Calendar.MONTH) + 1;
                        day = ca.get(Calendar.DATE);
                        wheel_day.setYearAndMonth(year, month);
                        wheel_year.setSelectedYear(year);
                        wheel_month.setSelectedMonth(month);
                        wheel_day.setSelectedDay(day);
                    }
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }

                pw_time.dismiss();
            }
        };
        tv_day1.setOnClickListener(onClickListener);
        tv_day5.setOnClickListener(onClickListener);
        tv_day10.setOnClickListener(onClickListener);
        tv_day15.setOnClickListener(onClickListener);
        // Switches the active range end: both fields and indicators return to the neutral colours,
        // then the tapped one is highlighted, isStart is set and the wheels move to that end's
        // date.
        View.OnClickListener onClickListener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_start.setTextColor(Color.parseColor("#333333"));
                tv_end.setTextColor(Color.parseColor("#333333"));
                indicator_start.setBackgroundColor(Color.parseColor("#dddddd"));
                indicator_end.setBackgroundColor(Color.parseColor("#dddddd"));
                switch (v.getId()) {
                    case R.id.layout_start:
                        isStart = true;
                        tv_start.setTextColor(Color.parseColor("#2eb039"));
                        indicator_start.setBackgroundColor(Color.parseColor("#2eb039"));
                        // The wheels are moved only when the stored date string is non-empty; the
                        // delete icon clears the displayed text only, so these fields normally
                        // remain set.
                        if (!TextUtils.isEmpty(beginDate)) {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = sdf.parse(beginDate);
                                Calendar ca = Calendar.getInstance();
                                wheel_year.setYearEnd(ca.get(Calendar.YEAR));
                                ca.setTime(date);
                                year = ca.get(Calendar.YEAR);
                                month = ca.get(Calendar.MONTH) + 1;
                                day = ca.get(Calendar.DATE);
                                wheel_day.setYearAndMonth(year, month);
                                wheel_year.setSelectedYear(year);
                                wheel_month.setSelectedMonth(month);
                                wheel_day.setSelectedDay(day);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case R.id.layout_end:
                        isStart = false;
                        tv_end.setTextColor(Color.parseColor("#2eb039"));
                        indicator_end.setBackgroundColor(Color.parseColor("#2eb039"));
                        if (!TextUtils.isEmpty(endDate)) {
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = sdf.parse(endDate);
                                Calendar ca = Calendar.getInstance();
                                wheel_year.setYearEnd(ca.get(Calendar.YEAR));
                                ca.setTime(date);
                                year = ca.get(Calendar.YEAR);
                                month = ca.get(Calendar.MONTH) + 1;
                                day = ca.get(Calendar.DATE);
                                wheel_day.setYearAndMonth(year, month);
                                wheel_year.setSelectedYear(year);
                                wheel_month.setSelectedMonth(month);
                                wheel_day.setSelectedDay(day);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };
        layout_start.setOnClickListener(onClickListener1);
        layout_end.setOnClickListener(onClickListener1);
        // The query reads the range from the displayed text rather than the fields, so an end
        // cleared with the delete icon is caught here with a toast and the popup stays open.
        tv_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String start = tv_start.getText().toString();
                String end = tv_end.getText().toString();
                if (TextUtils.isEmpty(start)) {
                    Toast.makeText(AllFriendActivity.this, "请选择开始日期", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(end)) {
                    Toast.makeText(AllFriendActivity.this, "请选择截止日期", Toast.LENGTH_SHORT).show();
                } else {
                    initData();
                    // The displayed strings become the stored range, and the header is rebuilt
                    // from them in dotted form.
                    beginDate = start;
                    endDate = end;
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date s = sdf.parse(beginDate);
                        Date e = sdf.parse(endDate);
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd");
                        tv_time.setText(sdf2.format(s) + " 至 " + sdf2.format(e));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    pw_time.dismiss();
                }
            }
        });

        // Clears only the displayed text of the active end; beginDate and endDate keep their
        // values until a wheel, preset or query writes them.
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStart) {
                    tv_start.setText("");
                } else {
                    tv_end.setText("");
                }
            }
        });
        // The blank area closes the popup without changing the range or reloading.
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw_time.dismiss();
            }
        });

        int height = CommonUtils.getScreenHeight(this) - CommonUtils.getStatusBarHeight(this) - CommonUtils.dip2px(this, 84.5f);
        pw_time = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        pw_time.setOutsideTouchable(true);
        pw_time.setFocusable(true);
        // Resets the time arrow however the popup closes, including the presets and the query
        // button, which call dismiss themselves.
        pw_time.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_check_time.setImageResource(R.drawable.ic_down2);
            }
        });
        pw_time.showAsDropDown(layout_check, 0, 0);
    }

    /**
     * Handles only RESULT_OK results. Code 100 brings back a friend's mId and name; code 200
     * brings back a yyyy-MM-dd range.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    mId = data.getStringExtra("mId");
                    name = data.getStringExtra("name");
                    tv_title.setText(name);
                    // The new mId takes effect through initData; the friend popup's adapter is not
                    // told about it.
                    initData();
                    break;
                case 200:
                    beginDate = data.getStringExtra("beginDate");
                    endDate = data.getStringExtra("endDate");
                    // The range strings are parsed only to rebuild the header; if parsing fails
                    // the header keeps its old text, but the reload below still runs with the new
                    // strings.
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date s = sdf.parse(beginDate);
                        Date e = sdf.parse(endDate);
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd");
                        tv_time.setText(sdf2.format(s) + " 至 " + sdf2.format(e));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    initData();
                    break;
            }
        }
    }
}
