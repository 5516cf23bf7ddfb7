/*
 * Builds the sheet's views in code: a grey vertical column that holds an items column and, 8 dp
 * below it, a white cancel row, shown in a dialog pinned full-width to the bottom of the window.
 * builder() creates the dialog and the items container, so each other public method throws a
 * NullPointerException if called before it. An item row's click dismisses the dialog and then
 * reports the index the item had when added. The cancel row uses cancel(), which also runs the
 * cancel listener; an item click does not.
 */
package com.renvafen.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom action sheet: the added items in order, then a cancel row; the methods chain.
 * {@link #builder()} makes the dialog and comes first. An item dismisses the sheet and reports its
 * index (0 for the first added); the cancel row, back and (when allowed) an outside tap cancel it.
 */
public class ActionSheetDialog {
    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public interface OnCancelListener {
        void onCancel();
    }

    private final Context context;
    /**
     * Created by builder(); the chained setters configure this same instance.
     */
    private Dialog dialog;
    /**
     * Holds only the added items, so its child count is the next item's index.
     */
    private LinearLayout items;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The grey shows through the 1 px gaps between items and the 8 dp gap above cancel, acting
        // as dividers.
        root.setBackgroundColor(Color.parseColor("#F0F0F0"));
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        root.addView(items);
        TextView cancel = row("取消", "#666666");
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
        cancelParams.topMargin = dp(8);
        root.addView(cancel, cancelParams);

        dialog = new Dialog(context);
        // Called before setContentView, because window features cannot be requested once content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // Removes the default dialog background so only the sheet's own colours show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // Full width, as tall as the content, at the bottom edge of the screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike dismiss(), cancel() triggers the OnCancelListener.
                dialog.cancel();
            }
        });
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, String colorHex, final OnSheetItemClickListener listener) {
        // Taken before adding: the first item gets 0 and the second 1.
        final int index = items.getChildCount();
        TextView item = row(text, colorHex);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, and dismiss() does not trigger the cancel
                // listener.
                dialog.dismiss();
                if (listener != null) listener.onClick(index);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
        // Every item after the first gets a 1 px top margin that reveals the grey background as a
        // divider line.
        if (index > 0) params.topMargin = 1;
        items.addView(item, params);
        return this;
    }

    public ActionSheetDialog setOnCancelListener(final OnCancelListener listener) {
        // Replaces any earlier cancel listener. It fires for the cancel row, for back, and for
        // outside taps when those are allowed.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) listener.onCancel();
            }
        });
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        // False also blocks cancelling by back and outside taps; the cancel row still works
        // because it calls cancel() directly.
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView row(String text, String colorHex) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // parseColor throws IllegalArgumentException for a colour string it cannot parse.
        view.setTextColor(Color.parseColor(colorHex));
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel: 50 dp at density 2.75 gives 137.5 + 0.5, which truncates to
        // 138 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
