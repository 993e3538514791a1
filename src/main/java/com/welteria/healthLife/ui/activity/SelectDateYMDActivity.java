/*
 * Lets the user pick a start date and an end date in yyyy-MM-dd form and returns both to the
 * caller. It opens with the caller's "beginDate" and "endDate" extras. Two tabs switch isStart,
 * which decides which date the year, month and day wheels edit. Each wheel change rebuilds the
 * full date from all three wheels and writes it to the active field and label. Switching tabs
 * loads that tab's stored date into the wheels. Confirm returns the label texts, and the delete
 * icon clears the active label.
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
import com.aigestudio.wheelpicker.widgets.WheelDayPicker;
import com.aigestudio.wheelpicker.widgets.WheelMonthPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;
import com.welteria.healthLife.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 选择起止日期（年月日）
 */
public class SelectDateYMDActivity extends Activity implements View.OnClickListener {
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
    private WheelDayPicker wheel_day;
    /**
     * year, month and day hold the last wheel values. month runs 1 to 12, matching the wheel and
     * the +1 applied in showWheel.
     */
    private int year;
    private int month;
    private int day;
    private String beginDate;
    private String endDate;
    /**
     * true means the wheels edit the start date. It starts true, matching the showWheel(beginDate)
     * call in onCreate.
     */
    private boolean isStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date_ymd);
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
        wheel_day = (WheelDayPicker) findViewById(R.id.wheel_day);
        tv_start.setText(beginDate);
        tv_end.setText(endDate);
        // The year wheel ends at the current year.
        wheel_year.setYearEnd(Calendar.getInstance().get(Calendar.YEAR));
        // If beginDate is empty or missing, showWheel returns early and the wheels keep their
        // defaults.
        showWheel(beginDate);

        WheelPicker.OnItemSelectedListener wheelListener = new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                Log.i("info", data.toString());
                year = wheel_year.getCurrentYear();
                month = wheel_month.getCurrentMonth();
                // Year and month do not change when the day wheel fires. So the day wheel is
                // rebuilt for the chosen month only after a year or month change, and the day is
                // read afterwards from the rebuilt wheel.
                if (picker != wheel_day) {
                    wheel_day.setYearAndMonth(year, month);
                }
                day = wheel_day.getCurrentDay();
                // Pads single-digit parts to two digits: month 3 and day 7 become "03" and "07",
                // while 12 stays "12". This matches the pattern showWheel parses.
                String date = year + "-" + (month >= 10 ? month : ("0" + month)) + "-" + (day >= 10 ? day : ("0" + day));
                if (isStart) {
                    beginDate = date;
                    tv_start.setText(beginDate);
                } else {
                    endDate = date;
                    tv_end.setText(endDate);
                }
            }
        };
        wheel_year.setOnItemSelectedListener(wheelListener);
        wheel_month.setOnItemSelectedListener(wheelListener);
        wheel_day.setOnItemSelectedListener(wheelListener);
        layout_start.setOnClickListener(tabListener);
        layout_end.setOnClickListener(tabListener);
        iv_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
    }

    /**
     * Parses a stored date and moves all three wheels to it. An empty string returns at once, and
     * an unparseable one is only logged; either way the wheels stay where they were.
     */
    private void showWheel(String strDate) {
        if (TextUtils.isEmpty(strDate)) {
            return;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(strDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added to match the 1-to-12 month wheel.
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
            wheel_year.setSelectedYear(year);
            wheel_month.setSelectedMonth(month);
            // The day wheel is set to the parsed month before the day is selected, so the day is
            // chosen within that month's days.
            wheel_day.setYearAndMonth(year, month);
            wheel_day.setSelectedDay(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets both tabs to the grey unselected style, then highlights the tapped one and switches
     * isStart. As a field initializer, it is assigned at construction, before onCreate registers
     * it on both layouts.
     */
    private View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            tv_start.setTextColor(Color.parseColor("#333333"));
            tv_end.setTextColor(Color.parseColor("#333333"));
            indicator_start.setBackgroundColor(Color.parseColor("#dddddd"));
            indicator_end.setBackgroundColor(Color.parseColor("#dddddd"));
            switch (view.getId()) {
                case R.id.layout_start:
                    isStart = true;
                    tv_start.setTextColor(Color.parseColor("#2eb039"));
                    indicator_start.setBackgroundColor(Color.parseColor("#2eb039"));
                    // Loads the start date into the wheels. If it is empty, the wheels keep their
                    // current position, and the first wheel change writes a start date.
                    showWheel(beginDate);
                    break;
                case R.id.layout_end:
                    isStart = false;
                    tv_end.setTextColor(Color.parseColor("#2eb039"));
                    indicator_end.setBackgroundColor(Color.parseColor("#2eb039"));
                    showWheel(endDate);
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
                // Confirm reads the labels, not beginDate or endDate, so a date cleared with the
                // delete icon counts as not chosen.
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
                if (isStart) {
                    // Only the label is cleared; beginDate or endDate keep their value, and
                    // switching tabs still loads that value into the wheels.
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
