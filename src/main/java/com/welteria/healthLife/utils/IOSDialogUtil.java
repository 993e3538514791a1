/*
 * Builds an iOS-style bottom sheet dialog. builder() inflates the layout and creates a full-width
 * Dialog pinned to the bottom of the screen, addSheetItem() appends tappable rows with dividers
 * between them, and show() displays it. Calls are chained, and builder() must run first because
 * every other method uses the dialog and content layout it creates. Tapping a row reports its
 * 1-based position to that row's listener and then dismisses the sheet; the cancel row only
 * dismisses.
 */
package com.welteria.healthLife.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteria.healthLife.R;

// 仿iOS底部选择框
public class IOSDialogUtil {

    private Context context;
    private Dialog dialog;
    private LinearLayout layout_sheet_content;
    /**
     * Number of items added so far; it decides whether a divider is needed and gives each item its
     * position.
     */
    private int count = 0;

    public IOSDialogUtil(Context context) {
        this.context = context;
    }

    public IOSDialogUtil builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_ios_sheet, null);
        layout_sheet_content = (LinearLayout) view.findViewById(R.id.layout_sheet_content);
        TextView tv_sheet_cancel = (TextView) view.findViewById(R.id.tv_sheet_cancel);
        tv_sheet_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Bottom-left gravity with zero offsets and a MATCH_PARENT width makes the window span the
        // full screen width along the bottom edge.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return this;
    }

    public IOSDialogUtil setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public IOSDialogUtil setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public IOSDialogUtil addSheetItem(String strItem, SheetItemColor color, final OnSheetItemClickListener listener) {
        // A 1px divider goes before every item except the first, so dividers only appear between
        // rows.
        if (count > 0) {
            View line = new View(context);
            line.setBackgroundColor(Color.parseColor("#DDDDDD"));
            layout_sheet_content.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        count++;
        // Captured after the increment, so the first item reports 1, the second 2, and so on; the
        // final copy lets the click handler use it.
        final int index = count;
        TextView textView = new TextView(context);
        textView.setText(strItem);
        textView.setTextSize(17);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor(color.getName()));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; the sheet still closes.
                if (listener != null) {
                    listener.onClick(index);
                }
                dialog.dismiss();
            }
        });
        // Each row is MATCH_PARENT wide and 45dp tall, converted to pixels by CommonUtils.dip2px.
        layout_sheet_content.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                CommonUtils.dip2px(context, 45)));
        return this;
    }

    public void show() {
        dialog.show();
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    /**
     * Text colours for sheet items; each constant holds a hex string that addSheetItem passes to
     * Color.parseColor.
     */
    public enum SheetItemColor {
        Black("#333333");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
