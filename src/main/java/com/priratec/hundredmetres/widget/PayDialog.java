/*
 * Builds a bottom-anchored pay-method dialog and turns its taps into one callback. create()
 * inflates the layout and wires the close button and both pay-type buttons. The price, cancel and
 * show calls act on the dialog and text view that create() makes, so calling them first fails on
 * null. The listener is read only at tap time, so it may be set before or after create().
 */
package com.priratec.hundredmetres.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.priratec.hundredmetres.R;

/**
 * The pay-method chooser at the bottom of the screen: shows the price; tapping Alipay (pay type 1)
 * or WeChat (pay type 2) dismisses it and tells the listener, the close button only dismisses.
 * create() comes first, the setters chain.
 */
public class PayDialog {
    public static final int ALIPAY = 1;
    public static final int WECHAT = 2;

    private final Context context;
    private Dialog dialog;
    private TextView priceText;
    private PayDialogListener listener;

    public PayDialog(Context context) {
        this.context = context;
    }

    public PayDialog create() {
        dialog = new Dialog(context, R.style.Dialog_Standard);
        dialog.setContentView(R.layout.dialog_pay);
        // Set after setContentView, these attributes make the dialog span the screen width and sit
        // on the bottom edge.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setAttributes(lp);
        priceText = dialog.findViewById(R.id.tv_pay_price);
        dialog.findViewById(R.id.iv_pay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.ll_pay_alipay).setOnClickListener(new PayTypeClick(ALIPAY));
        dialog.findViewById(R.id.ll_pay_wechat).setOnClickListener(new PayTypeClick(WECHAT));
        return this;
    }

    public PayDialog setPrice(String price) {
        // The price text is shown as given, only prefixed with the yuan sign: "12.50" shows as
        // ¥12.50.
        priceText.setText("¥" + price);
        return this;
    }

    public PayDialog setListener(PayDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public PayDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private class PayTypeClick implements View.OnClickListener {
        private final int payType;

        PayTypeClick(int payType) {
            this.payType = payType;
        }

        @Override
        public void onClick(View v) {
            // Dismissing comes before the callback, so the listener runs with the dialog already
            // closed; with no listener the tap only dismisses.
            dialog.dismiss();
            if (listener != null) {
                listener.onPayTypeSelected(payType);
            }
        }
    }

    public interface PayDialogListener {
        void onPayTypeSelected(int payType);
    }
}
