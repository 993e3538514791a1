/*
 * Text view for a resend-code button. start() disables the view and shows the remaining seconds,
 * updated once per second by a self-reposting Runnable. When time runs out it restores the saved
 * text, colours and enabled state. Colours for the number and for the trailing text are optional
 * resource ids.
 */
package com.welteria.healthLife.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

// 获取验证码倒计时：倒计时期间显示"Xs后重新获取"且不可点击，结束后恢复原文字
public class CountDownTextView extends TextView {

    private long countDownMillis = 60000;
    private int prefixColorRes;
    private int suffixColorRes;
    private CharSequence normalText;
    private ColorStateList normalColor;
    /**
     * Seconds still to show; counts down from countDownMillis / 1000.
     */
    private long remainSeconds;

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With the default 60000 ms the view shows 60s down to 1s, one value per second, and
            // the 61st run restores the original state.
            if (remainSeconds <= 0) {
                setText(normalText);
                setTextColor(normalColor);
                setEnabled(true);
                return;
            }
            showRemain();
            remainSeconds--;
            postDelayed(this, 1000);
        }
    };

    public CountDownTextView(Context context) {
        super(context);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCountDownMillis(long millis) {
        countDownMillis = millis;
    }

    public void setCountDownColor(int prefixColorRes, int suffixColorRes) {
        this.prefixColorRes = prefixColorRes;
        this.suffixColorRes = suffixColorRes;
    }

    public void start() {
        // Cancels any running countdown before starting a new one.
        removeCallbacks(tick);
        // The normal text is captured only while enabled; during a countdown the view is disabled
        // and shows countdown text, which must not be saved as the normal text.
        if (isEnabled()) {
            normalText = getText();
            normalColor = getTextColors();
        }
        setEnabled(false);
        // Integer division drops partial seconds; a value under 1000 ms restores the view on the
        // first run.
        remainSeconds = countDownMillis / 1000;
        tick.run();
    }

    private void showRemain() {
        String prefix = remainSeconds + "s";
        SpannableString text = new SpannableString(prefix + "后重新获取");
        // Zero means no colour was set, leaving that part in the view's current text colour.
        if (prefixColorRes != 0) {
            text.setSpan(new ForegroundColorSpan(getResources().getColor(prefixColorRes)), 0, prefix.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (suffixColorRes != 0) {
            text.setSpan(new ForegroundColorSpan(getResources().getColor(suffixColorRes)), prefix.length(), text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the pending tick so it does not keep reposting after the view leaves the window.
        removeCallbacks(tick);
    }
}
