/*
 * Lets the user pick a year and month on two wheel pickers and returns the pair to the caller.
 * onCreate takes the starting year and month from the "year" and "month" intent extras, or the
 * current date if they are absent. It positions both wheels and shows the pair in tv_time as a
 * zero-padded "year-month" label. Each wheel listener reads both wheels again, so the fields and
 * the label always change together. Confirm returns the two ints with RESULT_OK, but only while
 * the label is not empty.
 */
package com.welteria.healthLife.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelMonthPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;
import com.welteria.healthLife.R;

import java.util.Calendar;

public class SelectDateYMActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_confirm;
    private TextView tv_time;
    private ImageView iv_delete;
    private WheelYearPicker wheel_year;
    private WheelMonthPicker wheel_month;
    /**
     * The last chosen year and 1-based month. Confirm returns these fields, not the label text.
     */
    private int year;
    private int month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date_ym);
        Calendar calendar = Calendar.getInstance();
        int b_year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so one is added to get 1..12, the range the wheel and
        // the extras use.
        int b_month = calendar.get(Calendar.MONTH) + 1;
        Intent intent = getIntent();
        year = intent.getIntExtra("year", b_year);
        month = intent.getIntExtra("month", b_month);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        wheel_year = (WheelYearPicker) findViewById(R.id.wheel_year);
        wheel_month = (WheelMonthPicker) findViewById(R.id.wheel_month);
        // Months below 10 get a leading zero: month 3 of year Y shows as "Y-03", and month 11
        // shows as "Y-11".
        tv_time.setText(year + "-" + (month >= 10 ? month : "0" + month));
        // Caps the year wheel at the current year, so no later year can be picked.
        wheel_year.setYearEnd(b_year);
        wheel_year.setSelectedYear(year);
        wheel_month.setSelectedMonth(month);
        wheel_year.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                Log.i("info", data.toString());
                // Both wheels are read here rather than only the data argument, so the pair stays
                // consistent whichever wheel moved.
                year = wheel_year.getCurrentYear();
                month = wheel_month.getCurrentMonth();
                tv_time.setText(year + "-" + (month >= 10 ? month : "0" + month));
            }
        });
        wheel_month.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                Log.i("info", data.toString());
                year = wheel_year.getCurrentYear();
                month = wheel_month.getCurrentMonth();
                tv_time.setText(year + "-" + (month >= 10 ? month : "0" + month));
            }
        });
        iv_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_confirm:
                String strTime = tv_time.getText().toString();
                // After delete clears the label, confirm shows a short toast and keeps the
                // activity open, even though year and month still hold values. Moving a wheel
                // fills the label again.
                if (TextUtils.isEmpty(strTime)) {
                    Toast.makeText(this, "请选择日期", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("year", year);
                    intent.putExtra("month", month);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.iv_delete:
                // Clears only the label; the year and month fields and the wheel positions stay as
                // they were.
                tv_time.setText("");
                break;
            default:
                break;
        }
    }
}
