/*
 * Centred wrap-content dialog with a close image and five search rows. initViews binds all six
 * during BaseDialog's constructor. onClick turns a row tap into onSearch with a numeric type, and
 * a close tap into onClose.
 */
package com.priratec.hundredmetres.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priratec.hundredmetres.R;

public class EjectSearchDialog extends BaseDialog implements View.OnClickListener {
    private final Context context;
    private OnEjectSearchListener listener;

    public EjectSearchDialog(Context context) {
        super(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        this.context = context;
    }

    /**
     * These fields carry no initializers because initViews sets them before the subclass
     * initializers would run, and an initializer would reset them.
     */
    private ImageView closeButton;
    private RelativeLayout taobaoButton;
    private RelativeLayout vipButton;
    private RelativeLayout pddButton;
    private RelativeLayout jdButton;
    private RelativeLayout suningButton;

    @Override
    public void onClick(View v) {
        // The type codes do not follow the order of the rows in the layout. rl_search_tb gives 1,
        // rl_search_jd 2, rl_search_pdd 3, rl_search_wph 4 and rl_search_sn 5. Taps made while no
        // listener is set are dropped.
        switch (v.getId()) {
            case R.id.btn_close_image:
                if (listener != null) {
                    listener.onClose();
                }
                break;
            case R.id.rl_search_tb:
                if (listener != null) {
                    listener.onSearch(1);
                }
                break;
            case R.id.rl_search_wph:
                if (listener != null) {
                    // Code 4, not 2, even though this row is bound second in initViews.
                    listener.onSearch(4);
                }
                break;
            case R.id.rl_search_pdd:
                if (listener != null) {
                    listener.onSearch(3);
                }
                break;
            case R.id.rl_search_jd:
                if (listener != null) {
                    listener.onSearch(2);
                }
                break;
            case R.id.rl_search_sn:
                if (listener != null) {
                    listener.onSearch(5);
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_eject_search;
    }

    public void setListener(OnEjectSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void initViews() {
        // Drops the default window animation that BaseDialog set before calling here.
        getWindow().setWindowAnimations(0);
        closeButton = findViewById(R.id.btn_close_image);
        taobaoButton = findViewById(R.id.rl_search_tb);
        vipButton = findViewById(R.id.rl_search_wph);
        pddButton = findViewById(R.id.rl_search_pdd);
        jdButton = findViewById(R.id.rl_search_jd);
        suningButton = findViewById(R.id.rl_search_sn);
        // If any of these ids were missing from the layout, findViewById would return null and
        // this setOnClickListener call would throw inside the constructor.
        closeButton.setOnClickListener(this);
        taobaoButton.setOnClickListener(this);
        vipButton.setOnClickListener(this);
        pddButton.setOnClickListener(this);
        jdButton.setOnClickListener(this);
        suningButton.setOnClickListener(this);
    }

    public interface OnEjectSearchListener {
        void onClose();

        void onSearch(int type);
    }
}
