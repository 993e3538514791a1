/*
 * Shows a centered 265 dp wide dialog prompting the user to complete their profile. Confirm opens
 * MyInfoActivity and closes the dialog, while cancel only closes it. The method is static, and the
 * Context passed in both inflates the layout and starts the activity.
 */
package com.welteria.healthLife.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welteria.healthLife.MyApplication;
import com.welteria.healthLife.R;
import com.welteria.healthLife.ui.activity.MyInfoActivity;

// 提示完善个人信息
public class CompleteInfoUtil {

    public static void goCompleteInfo(final Context context) {
        // MyApplication.isPop is set to false on every call, before the dialog is built.
        MyApplication.isPop = false;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_complete_info, null);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_complete_cancle);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_complete_confirm);
        final Dialog dialog = new Dialog(context, R.style.NoFrameNoDim_Dialog);
        dialog.setContentView(view);
        // Touches outside the dialog do not close it, so the user has to pick one of the two
        // buttons or press back.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonUtils.dip2px(context, 265);
        window.setAttributes(lp);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyInfoActivity.class);
                // The profile screen is started before the dialog is dismissed, both within the
                // same click.
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
