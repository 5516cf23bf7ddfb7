/*
 * Centred wrap-content dialog with a close image and a go image. initViews binds both during
 * BaseDialog's constructor, and onClick forwards the taps as onClose or onGo to the stored
 * listener.
 */
package com.priratec.hundredmetres.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priratec.hundredmetres.R;

public class ReturnTicketDialog extends BaseDialog implements View.OnClickListener {
    private final Context context;
    private OnReturnTicketListener listener;

    public ReturnTicketDialog(Context context) {
        super(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Assigned after initViews has already run inside the superclass constructor.
        this.context = context;
    }

    /**
     * These have no initializers because the values set in initViews must not be reset once the
     * superclass constructor returns.
     */
    private ImageView closeButton;
    private ImageView goButton;

    @Override
    public void onClick(View v) {
        // Taps are dropped while no listener is set, and the dialog is not closed by either case.
        switch (v.getId()) {
            case R.id.btn_close_ticket:
                if (listener != null) {
                    listener.onClose();
                }
                break;
            case R.id.btn_go_ticket:
                if (listener != null) {
                    listener.onGo();
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_return_ticket;
    }

    public void setListener(OnReturnTicketListener listener) {
        this.listener = listener;
    }

    @Override
    public void initViews() {
        // Removes the default window animation BaseDialog installed just before calling initViews.
        getWindow().setWindowAnimations(0);
        closeButton = findViewById(R.id.btn_close_ticket);
        goButton = findViewById(R.id.btn_go_ticket);
        closeButton.setOnClickListener(this);
        goButton.setOnClickListener(this);
    }

    public interface OnReturnTicketListener {
        void onClose();

        void onGo();
    }
}
