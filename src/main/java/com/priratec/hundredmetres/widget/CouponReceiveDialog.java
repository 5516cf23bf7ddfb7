/*
 * Builds the dialog that offers a gift coupon. buildDialog creates it and wires both buttons.
 * setMoney and setCancelable use the built dialog, so they must come after buildDialog. The
 * confirm listener is read only when the button is clicked, so it may be set at any point before
 * show.
 */
package com.priratec.hundredmetres.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

import com.priratec.hundredmetres.R;

/**
 * The gift-coupon offer: shows the coupon's amount; "receive" dismisses and runs the confirm
 * listener, the close button only dismisses. buildDialog() comes first, the setters chain.
 */
public class CouponReceiveDialog {
    private final Context context;
    private Dialog dialog;
    private TextView moneyText;
    /**
     * May be null. The receive button then only dismisses the dialog.
     */
    private View.OnClickListener confirmListener;

    public CouponReceiveDialog(Context context) {
        this.context = context;
    }

    public CouponReceiveDialog buildDialog() {
        dialog = new Dialog(context, R.style.Dialog_Standard);
        dialog.setContentView(R.layout.dialog_coupon_receive);
        // Kept in a field so setMoney can fill it after the dialog is built.
        moneyText = dialog.findViewById(R.id.tv_coupon_money);
        dialog.findViewById(R.id.btn_close_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_receive_coupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, so the listener runs with the dialog
                // already closed.
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        return this;
    }

    public CouponReceiveDialog setMoney(double money) {
        // The pattern drops trailing zeros and keeps at most two decimals. For example, 10.0 shows
        // as "¥10", 12.5 as "¥12.5", and 3.456 rounds to "¥3.46".
        moneyText.setText("¥" + new DecimalFormat("0.##").format(money));
        return this;
    }

    public CouponReceiveDialog setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public CouponReceiveDialog setCancelable(boolean cancelable) {
        // One flag controls both the back button and touches outside the dialog.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
