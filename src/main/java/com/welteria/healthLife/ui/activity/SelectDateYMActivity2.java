/*
 * Lets the user pick a start and an end year-month and returns both as "yyyy-MM" strings. A single
 * pair of wheels serves both values, and two tabs choose which one is being edited. The caller
 * passes "beginDate" and "endDate" extras. onCreate shows them in the two tab labels and positions
 * the wheels from beginDate. The isStart flag decides which stored string and which label a wheel
 * change or delete affects. tabListener flips that flag and moves the wheels to the chosen tab's
 * stored value. Confirm returns the two label texts with RESULT_OK only when neither is empty.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelMonthPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;
import com.welteria.healthLife.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SelectDateYMActivity2 extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_confirm;
    private ImageView iv_delete;
    private RelativeLayout layout_start;
    private RelativeLayout layout_end;
    private TextView tv_start;
    private TextView tv_end;
    private View indicator_start;
    private View indicator_end;
    private WheelYearPicker wheel_year;
    private WheelMonthPicker wheel_month;
    /**
     * The year and 1-based month, last read from the wheels or parsed from a stored string.
     */
    private int year;
    private int month;
    /**
     * The stored "yyyy-MM" string for each tab. tabListener parses it back to position the wheels
     * when that tab is chosen.
     */
    private String beginDate;
    private String endDate;
    /**
     * True while the start tab is active, so wheel changes and delete go to the start side. False
     * sends them to the end side.
     */
    private boolean isStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date_ym2);
        Intent intent = getIntent();
        beginDate = intent.getStringExtra("beginDate");
        endDate = intent.getStringExtra("endDate");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        layout_start = (RelativeLayout) findViewById(R.id.layout_start);
        layout_end = (RelativeLayout) findViewById(R.id.layout_end);
        tv_start = (TextView) findViewById(R.id.tv_start);
        tv_end = (TextView) findViewById(R.id.tv_end);
        indicator_start = findViewById(R.id.indicator_start);
        indicator_end = findViewById(R.id.indicator_end);
        wheel_year = (WheelYearPicker) findViewById(R.id.wheel_year);
        wheel_month = (WheelMonthPicker) findViewById(R.id.wheel_month);
        tv_start.setText(beginDate);
        tv_end.setText(endDate);
        try {
            // Uses the same "yyyy-MM" pattern the listeners write. For example, "Y-03" parses to
            // month index 2, which becomes 3 after the +1 below.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
            Date date = sdf.parse(beginDate);
            Calendar calendar = Calendar.getInstance();
            // The year cap comes from a fresh Calendar before setTime overwrites it with the
            // parsed date. Because this sits inside the try, a ParseException skips the cap as
            // well as the wheel positioning.
            wheel_year.setYearEnd(calendar.get(Calendar.YEAR));
            calendar.setTime(date);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH) + 1;
            wheel_year.setSelectedYear(year);
            wheel_month.setSelectedMonth(month);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        wheel_year.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                Log.i("info", data.toString());
                // Reads both wheels, so the stored string holds the pair as shown, whichever wheel
                // moved.
                year = wheel_year.getCurrentYear();
                month = wheel_month.getCurrentMonth();
                if (isStart) {
                    // Pads months below 10 so the string has a fixed width and parses again with
                    // "yyyy-MM". For example, month 7 of year Y gives "Y-07".
                    beginDate = year + "-" + (month >= 10 ? month : ("0" + month));
                    tv_start.setText(beginDate);
                } else {
                    endDate = year + "-" + (month >= 10 ? month : ("0" + month));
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
                if (isStart) {
                    beginDate = year + "-" + (month >= 10 ? month : ("0" + month));
                    tv_start.setText(beginDate);
                } else {
                    endDate = year + "-" + (month >= 10 ? month : ("0" + month));
                    tv_end.setText(endDate);
                }

            }
        });
        layout_start.setOnClickListener(tabListener);
        layout_end.setOnClickListener(tabListener);
        iv_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
    }

    /**
     * Handles taps on the two tab headers: it moves the highlight, sets isStart, and positions the
     * shared wheels for the chosen side.
     */
    private View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Resets both tabs to the neutral text and indicator colours first, so only the tapped
            // tab ends up highlighted.
            tv_start.setTextColor(Color.parseColor("#333333"));
            tv_end.setTextColor(Color.parseColor("#333333"));
            indicator_start.setBackgroundColor(Color.parseColor("#dddddd"));
            indicator_end.setBackgroundColor(Color.parseColor("#dddddd"));
            switch (view.getId()) {
                case R.id.layout_start:
                    isStart = true;
                    tv_start.setTextColor(Color.parseColor("#2eb039"));
                    indicator_start.setBackgroundColor(Color.parseColor("#2eb039"));
                    // TextUtils.isEmpty is true for a null or empty string. In that case the
                    // wheels are not moved and keep showing the other tab's value until turned.
                    if (!TextUtils.isEmpty(beginDate)) {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                            Date date = sdf.parse(beginDate);
                            Calendar calendar = Calendar.getInstance();
                            wheel_year.setYearEnd(calendar.get(Calendar.YEAR));
                            calendar.setTime(date);
                            year = calendar.get(Calendar.YEAR);
                            month = calendar.get(Calendar.MONTH) + 1;
                            wheel_year.setSelectedYear(year);
                            wheel_month.setSelectedMonth(month);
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
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                            Date date = sdf.parse(endDate);
                            Calendar calendar = Calendar.getInstance();
                            // Follows the same order as onCreate: the current year caps the wheel
                            // before the calendar is set to the parsed date.
                            wheel_year.setYearEnd(calendar.get(Calendar.YEAR));
                            calendar.setTime(date);
                            year = calendar.get(Calendar.YEAR);
                            month = calendar.get(Calendar.MONTH) + 1;
                            wheel_year.setSelectedYear(year);
                            wheel_month.setSelectedMonth(month);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                // Confirm returns the label texts, not the year and month fields. A label cleared
                // by delete therefore counts as unselected, even though beginDate or endDate still
                // holds the old string.
                String strStartDate = tv_start.getText().toString();
                String strEndDate = tv_end.getText().toString();
                if (TextUtils.isEmpty(strStartDate)) {
                    Toast.makeText(this, "请选择开始日期", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(strEndDate)) {
                    Toast.makeText(this, "请选择截止日期", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("beginDate", strStartDate);
                    intent.putExtra("endDate", strEndDate);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.iv_delete:
                // Clears only the active tab's label and keeps its stored string. Switching back
                // to this tab moves the wheels to that string, but the label stays empty until a
                // wheel moves.
                if (isStart) {
                    tv_start.setText("");
                } else {
                    tv_end.setText("");
                }
                break;
            default:
                break;
        }
    }
}
