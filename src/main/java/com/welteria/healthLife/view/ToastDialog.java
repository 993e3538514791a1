/*
 * A loading box built in code: a rounded, translucent dark panel with a 40 dp spinner above a
 * white loading label, shown in a dialog with the app's NoFrameNoDim style.
 */
package com.welteria.healthLife.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welteria.healthLife.R;
import com.welteria.healthLife.utils.CommonUtils;

// 加载框
public class ToastDialog extends Dialog {

    public ToastDialog(Context context) {
        super(context, R.style.NoFrameNoDim_Dialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = CommonUtils.dip2px(context, 20);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // The 0x99 alpha makes the panel about 60 percent opaque over the screen behind it.
        background.setColor(Color.parseColor("#99000000"));
        background.setCornerRadius(CommonUtils.dip2px(context, 8));
        layout.setBackground(background);

        ProgressBar progressBar = new ProgressBar(context);
        layout.addView(progressBar, new LinearLayout.LayoutParams(CommonUtils.dip2px(context, 40), CommonUtils.dip2px(context, 40)));

        TextView textView = new TextView(context);
        textView.setText("加载中...");
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Spacing between the spinner and the label.
        lp.topMargin = CommonUtils.dip2px(context, 10);
        layout.addView(textView, lp);

        setContentView(layout);
        // Touches outside do not dismiss it; setCancelable is left at its default, so the dialog
        // can still be cancelled in other ways.
        setCanceledOnTouchOutside(false);
    }
}
