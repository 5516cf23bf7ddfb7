/*
 * Centred wrap-content dialog with a close control and a go control. BaseDialog's constructor
 * inflates the layout and calls initViews, which binds both views to onClick. onClick then
 * forwards each tap to the listener stored by setListener.
 */
package com.priratec.hundredmetres.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratec.hundredmetres.R;

public class AuthorizationDialog extends BaseDialog implements View.OnClickListener {
    private final Context context;
    private OnAuthorizationListener listener;

    public AuthorizationDialog(Context context) {
        super(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        this.context = context;
    }

    /**
     * Has no initializer because initViews fills it while the superclass constructor is still
     * running; an explicit initializer, even null, would run afterwards and wipe it.
     */
    private ImageView closeButton;
    private TextView goButton;

    @Override
    public void onClick(View v) {
        // Taps that arrive while no listener is set are dropped, and onClick never dismisses the
        // dialog itself.
        switch (v.getId()) {
            case R.id.btn_close_authorization:
                if (listener != null) {
                    listener.onClose();
                }
                break;
            case R.id.btn_go_authorization:
                if (listener != null) {
                    // The go control always reports type 1.
                    listener.onAction(1);
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_authorization;
    }



    public void setListener(OnAuthorizationListener listener) {
        this.listener = listener;
    }

    @Override
    public void initViews() {
        // Runs after BaseDialog set its default window animation, so this zero replaces it and the
        // dialog shows without animation.
        getWindow().setWindowAnimations(0);
        closeButton = findViewById(R.id.btn_close_authorization);
        goButton = findViewById(R.id.btn_go_authorization);
        closeButton.setOnClickListener(this);
        goButton.setOnClickListener(this);
    }

    public interface OnAuthorizationListener {
        void onClose();

        void onAction(int type);
    }
}
