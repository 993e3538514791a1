/*
 * Static helpers for dp-to-pixel conversion, screen and status bar sizes, app version, number and
 * date formatting, digit grouping, input checks, click throttling and hiding the keyboard. Only
 * isFastClick keeps state, in the static lastClickTime shared by every caller.
 */
package com.welteria.healthLife.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class CommonUtils {

    private static final int MIN_DELAY_TIME = 1000;
    private static long lastClickTime;

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 265 dp at density 1.5 gives
        // 397.5 + 0.5 = 398 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the system dimen is not found.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns an empty string when the package cannot be found.
            return "";
        }
    }

    public static String getTwoDecimal(float num) {
        // Always gives two decimals; for example, 3.5 becomes "3.50".
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(num);
    }

    public static String getDay(long time) {
        // Formats with the device's default time zone and locale.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        return sf.format(new Date(time));
    }

    public static String getDayAndTime(long time) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sf.format(new Date(time));
    }

    // 每4位插入一个空格
    public static String insertSpace(String str) {
        StringBuilder sb = new StringBuilder();
        // For example, "123456789" becomes "1234 5678 9", with no trailing space.
        for (int i = 0; i < str.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                sb.append(" ");
            }
            sb.append(str.charAt(i));
        }
        return sb.toString();
    }

    public static boolean isNumeric(String str) {
        // The "*" also matches the empty string, so an empty string counts as numeric.
        return Pattern.compile("[0-9]*").matcher(str).matches();
    }

    public static boolean isEmail(String email) {
        return Pattern.compile("^[A-Za-z0-9_.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$").matcher(email).matches();
    }

    // 两次点击间隔不少于1秒时返回true
    public static boolean isFastClick() {
        // Each call measures from the previous call, whether or not that call returned true.
        // Starting from 0, calls at 5000, 5600 and 6700 ms return true, false, true.
        boolean flag = false;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_DELAY_TIME) {
            flag = true;
        }
        lastClickTime = curClickTime;
        return flag;
    }

    public static void closeKeybord(EditText editText, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the EditText's window token, so the field must be attached to a window.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
