/*
 * Full-width, vertically centred dialog with a close image and a positive button. initViews binds
 * both during BaseDialog's constructor, and onClick forwards either tap to the stored listener.
 */
package com.priratec.hundredmetres.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.priratec.hundredmetres.R;

public class GoodsNotFoundDialog extends BaseDialog implements View.OnClickListener {
    private final Context context;
    private OnGoodsNotFoundListener listener;

    public GoodsNotFoundDialog(Context context) {
        // MATCH_PARENT width, unlike most sibling dialogs, which wrap their content.
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        this.context = context;
    }

    /**
     * Left without initializers because initViews assigns them while the superclass constructor is
     * still running.
     */
    private ImageView closeButton;
    private Button confirmButton;

    @Override
    public void onClick(View v) {
        // Both controls lead to the same onDismiss call, so the listener cannot tell which one was
        // tapped. With no listener set, neither does anything.
        switch (v.getId()) {
            case R.id.btn_close_image:
                if (listener != null) {
                    listener.onDismiss();
                }
                break;
            case R.id.btn_dialog_positive:
                if (listener != null) {
                    listener.onDismiss();
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_goods_not_found_new;
    }

    public void setListener(OnGoodsNotFoundListener listener) {
        this.listener = listener;
    }

    @Override
    public void initViews() {
        // Cancels the default animation BaseDialog installed just before this call.
        getWindow().setWindowAnimations(0);
        closeButton = findViewById(R.id.btn_close_image);
        confirmButton = findViewById(R.id.btn_dialog_positive);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public interface OnGoodsNotFoundListener {
        void onDismiss();
    }
}
