/*
 * Centred wrap-content dialog with a save-QR image and a close image. BaseDialog's constructor
 * inflates the layout and then calls initViews to bind both images. onClick maps each tap to
 * onSaveQr or onClose on the stored listener.
 */
package com.priratec.hundredmetres.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priratec.hundredmetres.R;

public class CustomerServiceQrDialog extends BaseDialog implements View.OnClickListener {
    private final Context context;
    private OnQrDialogListener listener;

    public CustomerServiceQrDialog(Context context) {
        super(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Assigned after initViews has already run inside the superclass constructor, so it is
        // null during view binding.
        this.context = context;
    }

    /**
     * Left without initializers, since initViews sets these before this class's field initializers
     * would run.
     */
    private ImageView saveQrButton;
    private ImageView closeButton;

    @Override
    public void onClick(View v) {
        // With no listener set, taps are ignored and the dialog stays showing.
        switch (v.getId()) {
            case R.id.btn_close:
                if (listener != null) {
                    listener.onClose();
                }
                break;
            case R.id.btn_save_qr:
                if (listener != null) {
                    listener.onSaveQr();
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_customer_service_qr;
    }

    public void setListener(OnQrDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void initViews() {
        // Overrides the default animation set by BaseDialog just before it called initViews.
        getWindow().setWindowAnimations(0);
        saveQrButton = findViewById(R.id.btn_save_qr);
        closeButton = findViewById(R.id.btn_close);
        saveQrButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public interface OnQrDialogListener {
        void onClose();

        void onSaveQr();
    }
}
