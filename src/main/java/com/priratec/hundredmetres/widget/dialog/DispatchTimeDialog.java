/*
 * Dialog that fills the screen width and sits at the bottom, with one tappable closeGrey area.
 * initViews binds that area during BaseDialog's constructor, and a tap reports onClose to the
 * stored listener.
 */
package com.priratec.hundredmetres.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.priratec.hundredmetres.R;

public class DispatchTimeDialog extends BaseDialog implements View.OnClickListener {
    private final Context context;
    private OnDispatchTimeListener listener;
    /**
     * Assigned from initViews inside the superclass constructor; giving it an initializer would
     * erase that assignment.
     */
    private RelativeLayout closeArea;

    public DispatchTimeDialog(Context context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Only closeGrey is registered, so this is the only id that can arrive. The dialog is not
        // dismissed here; that is left to the listener.
        switch (v.getId()){
            case R.id.closeGrey:
                if (listener!=null){
                    listener.onClose();
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_dispatch_time;
    }

    public void setListener(OnDispatchTimeListener listener) {
        this.listener = listener;
    }

    @Override
    public void initViews() {
        // Replaces the animation BaseDialog applied, so the sheet appears without sliding.
        getWindow().setWindowAnimations(0);
        closeArea = findViewById(R.id.closeGrey);
        closeArea.setOnClickListener(this);
    }

    public interface OnDispatchTimeListener {
        void onClose();
    }
}
