/*
 * Builds the popup in code: a bar with cancel and confirm buttons above a row named columns,
 * inside a Dialog placed at the bottom of the window at full width. Subclasses add their wheels to
 * columns and implement onConfirm. Cancel only dismisses the dialog, while confirm dismisses it
 * and then calls onConfirm. The dialog is built once and reused by every show and dismiss.
 */
package com.renvafen.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The bottom popup the pickers share: a bar with cancel and confirm over a row of columns. */
public abstract class BasePickerView {
    final Context context;
    final LinearLayout columns;
    private final Dialog dialog;

    BasePickerView(Context context) {
        this.context = context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.parseColor("#F5F5F5"));
        TextView cancel = button("取消", "#666666");
        TextView confirm = button("确定", "#FF5A28");
        bar.addView(cancel);
        View space = new View(context);
        // A zero-width view with weight 1 takes the free space, pushing confirm to the far right.
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm);
        root.addView(bar);
        columns = new LinearLayout(context);
        columns.setGravity(Gravity.CENTER);
        root.addView(columns);

        dialog = new Dialog(context);
        // Must come before setContentView, as Dialog requires for window features.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // getWindow can return null, in which case the default placement stays.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the listener runs with the popup already closing.
                dialog.dismiss();
                onConfirm();
            }
        });
    }

    abstract void onConfirm();

    private TextView button(String text, String color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.parseColor(color));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // 14dp in pixels; at density 3 this is 42.
        int padding = (int) (14 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /** Whether back and a tap outside close the picker. */
    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        // One flag drives both back-press and outside-tap dismissal.
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
