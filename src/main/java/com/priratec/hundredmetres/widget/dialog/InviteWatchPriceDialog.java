/*
 * Centred wrap-content dialog showing an image layout with one close image. initViews binds it
 * during BaseDialog's constructor. The tap is forwarded as onClose to the listener stored by
 * setListener.
 */
package com.priratec.hundredmetres.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priratec.hundredmetres.R;

public class InviteWatchPriceDialog extends BaseDialog implements View.OnClickListener {
    private final Context context;
    private OnWatchPriceListener listener;

    public InviteWatchPriceDialog(Context context) {
        super(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Still null while initViews runs, because that happens inside the superclass constructor.
        this.context = context;
    }


    /**
     * Kept free of an initializer so the value set in initViews survives construction.
     */
    private ImageView closeButton;

    @Override
    public void onClick(View v) {
        // Only btn_close is registered, and nothing is dismissed here; closing is up to the
        // listener.
        switch (v.getId()) {
            case R.id.btn_close:
                if (listener != null) {
                    listener.onClose();
                }
                break;

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_invite_watch_price_img;
    }

    public void setListener(OnWatchPriceListener listener) {
        this.listener = listener;
    }

    @Override
    public void initViews() {
        // Turns off the default animation set by BaseDialog just before this call.
        getWindow().setWindowAnimations(0);
        closeButton = findViewById(R.id.btn_close);

        closeButton.setOnClickListener(this);

    }

    public interface OnWatchPriceListener {
        void onClose();

    }
}
