/*
 * Lets the user pick a year on a wheel capped at the current year and returns it to the caller.
 * The starting year comes from the "year" extra, defaulting to 2018, and each wheel selection
 * updates both the year field and the label. Confirm returns the year as an OK result unless the
 * label has been cleared.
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
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;
import com.welteria.healthLife.R;

import java.util.Calendar;

/**
 * 选择年份的界面
 */

public class SelectDateYActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_confirm;
    private TextView tv_time;
    private WheelYearPicker wheel_year;
    private ImageView iv_delete;

    /**
     * Holds the last wheel selection, not the label text, so clearing the label leaves it
     * unchanged.
     */
    private int year;//选择的年份


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_date_y);
        year = getIntent().getIntExtra("year",2018);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        wheel_year = (WheelYearPicker) findViewById(R.id.wheel_year);

        //获取当前时间
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);

        //设置默认的时间
        tv_time.setText(year + "年");
        // The latest selectable year is the current calendar year; the start of the range is left
        // to the picker.
        wheel_year.setYearEnd(curYear);
        wheel_year.setSelectedYear(year);
        wheel_year.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                Log.i("info",data.toString());
                // Reads the year from the picker rather than from the data argument.
                year = wheel_year.getCurrentYear();
                tv_time.setText(year + "年");
            }
        });
        iv_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete:
                // Clears only the label; year keeps its value, and a new wheel selection refills
                // the label.
                tv_time.setText("");
                break;
            case R.id.tv_confirm:
                // An empty label blocks confirm with a toast; otherwise year is returned under the
                // "year" extra.
                if(TextUtils.isEmpty(tv_time.getText().toString())){
                    Toast.makeText(this,"请选择日期",Toast.LENGTH_SHORT).show();
                }else{
                    //数据回传
                    Intent intent = new Intent();
                    intent.putExtra("year", year);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
