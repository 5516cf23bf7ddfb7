/*
 * Centred wrap-content dialog showing the rules layout with a single close image. initViews binds
 * that image while BaseDialog's constructor runs, and a tap reports onClose to the stored
 * listener.
 */
package com.priratec.hundredmetres.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priratec.hundredmetres.R;

public class InviteRulesDialog extends BaseDialog implements View.OnClickListener {
    private final Context context;
    private OnInviteRulesListener listener;

    public InviteRulesDialog(Context context) {
        super(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Set only after the superclass constructor, and initViews within it, have returned.
        this.context = context;
    }


    /**
     * No initializer, since an initializer would run after initViews and overwrite the view it
     * found.
     */
    private ImageView closeButton;

    @Override
    public void onClick(View v) {
        // If no listener is set, the close tap does nothing and the dialog remains showing.
        switch (v.getId()) {
            case R.id.btn_close_rules:
                if (listener != null) {
                    listener.onClose();
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_invite_rules;
    }

    public void setListener(OnInviteRulesListener listener) {
        this.listener = listener;
    }

    @Override
    public void initViews() {
        // Replaces the default animation BaseDialog applied.
        getWindow().setWindowAnimations(0);
        closeButton = findViewById(R.id.btn_close_rules);
        closeButton.setOnClickListener(this);
    }

    public interface OnInviteRulesListener {
        void onClose();
    }
}
