/*
 * Assembles an alert from views made in code. builder() creates the dialog and all its views and
 * keeps them in fields, the setters fill or reveal those views, and show() settles the divider and
 * displays the dialog. Every setter writes to a field that builder() assigns, so calling one
 * before builder() throws a NullPointerException. Each builder() call replaces the dialog and its
 * views with new ones, so settings made before it are lost.
 */
package com.renvafen.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A centred alert with an optional title, a message and up to two buttons; the methods chain.
 * {@link #builder()} makes the dialog and comes first. Either button dismisses the dialog, then
 * runs its listener (a null listener only dismisses).
 */
public class ConfirmDialogBuilder {
    private final Context context;
    /**
     * Null until builder() runs; each later builder() call replaces all of these fields together.
     */
    private Dialog dialog;
    private TextView title;
    private TextView message;
    private TextView negative;
    private TextView positive;
    private View divider;

    public ConfirmDialogBuilder(Context context) {
        this.context = context;
    }

    public ConfirmDialogBuilder builder() {
        int padding = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // The rounded corners only show because the window background is made transparent further
        // down.
        background.setCornerRadius(dp(8));
        root.setBackground(background);

        title = text(18, "#333333");
        title.setPadding(padding, padding, padding, 0);
        // Hidden until setTitle is called, so a dialog without a title starts with the message and
        // its own top padding.
        title.setVisibility(View.GONE);
        root.addView(title);
        message = text(15, "#666666");
        message.setPadding(padding, padding, padding, padding);
        // The message stays visible even if setMessage is never called, leaving a padded empty
        // block.
        root.addView(message);

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        LinearLayout buttons = new LinearLayout(context);
        negative = text(16, "#666666");
        negative.setVisibility(View.GONE);
        // Zero width with weight 1 makes the two buttons split the row, and a GONE button takes no
        // space, so a lone button fills the whole row.
        buttons.addView(negative, new LinearLayout.LayoutParams(0, dp(46), 1));
        divider = new View(context);
        divider.setBackgroundColor(Color.parseColor("#E5E5E5"));
        divider.setVisibility(View.GONE);
        // The divider is 1 pixel wide and has no weight, so it never widens; its visibility is
        // decided in show().
        buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        positive = text(16, "#FF5A28");
        positive.setVisibility(View.GONE);
        buttons.addView(positive, new LinearLayout.LayoutParams(0, dp(46), 1));
        root.addView(buttons);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        // The content width is 80% of the screen width in pixels, so a screen 1080 px wide gives
        // 864 px, and the height follows the content.
        dialog.setContentView(root, new ViewGroup.LayoutParams(
                (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // getWindow() can return null, hence the check; the transparent window lets the rounded
        // white background show through.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return this;
    }

    public ConfirmDialogBuilder setTitle(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmDialogBuilder setMessage(String text) {
        message.setText(text);
        return this;
    }

    public ConfirmDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        bind(negative, text, listener);
        return this;
    }

    public ConfirmDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        bind(positive, text, listener);
        return this;
    }

    public ConfirmDialogBuilder setCancelable(boolean cancelable) {
        // Only affects the back key and outside touches through Dialog; the buttons still close
        // the dialog because bind calls dismiss directly.
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        // Worked out at show time so the setters may run in any order; the divider appears only
        // when both buttons are visible.
        divider.setVisibility(negative.getVisibility() == View.VISIBLE && positive.getVisibility() == View.VISIBLE
                ? View.VISIBLE : View.GONE);
        dialog.show();
    }

    private void bind(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // Each call installs a new listener, so binding the same button twice keeps only the last
        // text and listener.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the caller's listener runs, so the dialog closes even if that
                // listener throws.
                dialog.dismiss();
                if (listener != null) listener.onClick(v);
            }
        });
    }

    private TextView text(int sp, String color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(Color.parseColor(color));
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private int dp(int dp) {
        // Uses the same rounding as elsewhere: at density 2.625, dp(16) is 42 + 0.5, which
        // truncates to 42.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
