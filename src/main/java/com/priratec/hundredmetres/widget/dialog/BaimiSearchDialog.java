/*
 * Centred wrap-content dialog whose close image and details text are both tappable. BaseDialog's
 * constructor inflates the layout and calls initViews to bind them. onClick passes each tap to the
 * stored listener as onClose or onDetails.
 */
package com.priratec.hundredmetres.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratec.hundredmetres.R;

public class BaimiSearchDialog extends BaseDialog implements View.OnClickListener {
    private final Context context;
    private OnBaimiSearchListener listener;

    public BaimiSearchDialog(Context context) {
        super(context, ViewGroup.LayoutParams.WRAP_CONTENT,   ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
        // Runs only after BaseDialog's constructor, and with it initViews, has finished, so
        // context is still null while the views are being bound.
        this.context = context;
    }

    /**
     * Has no initializer on purpose: it is assigned inside the superclass constructor, and an
     * initializer would run later and overwrite it.
     */
    private ImageView closeButton;
    private TextView detailsView;

    @Override
    public void onClick(View v) {
        // Without a listener both taps do nothing, and the dialog stays open.
        switch (v.getId()) {
            case R.id.btn_close_baimi:
                if (listener != null) {
                    listener.onClose();
                }
                break;
            case R.id.tv_baimi_details:
                if (listener != null) {
                    listener.onDetails();
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_baimi_search;
    }

    public void setListener(OnBaimiSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void initViews() {
        // Clears the animation BaseDialog installed just before calling initViews.
        getWindow().setWindowAnimations(0);
        closeButton = findViewById(R.id.btn_close_baimi);
        detailsView = findViewById(R.id.tv_baimi_details);
        closeButton.setOnClickListener(this);
        detailsView.setOnClickListener(this);
    }

    public interface OnBaimiSearchListener {
        void onClose();

        void onDetails();
    }
}
