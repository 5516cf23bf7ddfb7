/*
 * Full-width dialog at the bottom of the screen that offers a close text and five sharing or
 * download rows. BaseDialog's constructor inflates the layout and calls initViews, which binds all
 * six views to onClick. onClick routes each id to its own listener method, so each control has its
 * own callback.
 */
package com.priratec.hundredmetres.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratec.hundredmetres.R;

public class InviteWayDialog extends BaseDialog implements View.OnClickListener {
    private final Context context;
    private OnInviteWayListener listener;

    public InviteWayDialog(Context context) {
        // MATCH_PARENT width with BOTTOM gravity makes this a sheet anchored to the lower edge.
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        this.context = context;
    }


    /**
     * None of these fields has an initializer. initViews assigns them from inside the superclass
     * constructor, and any initializer would run afterwards and overwrite them.
     */
    private TextView closeButton;
    private LinearLayout wechatShare;
    private  LinearLayout friendsShare ;
    private  LinearLayout qqShare ;
    private  LinearLayout qzoneShare ;
    private  LinearLayout postersDownload  ;

    @Override
    public void onClick(View v) {
        // A tap made while no listener is set is ignored. The dialog is never dismissed here, so a
        // listener that wants it closed after sharing must do that itself.
        switch (v.getId()) {
            case R.id.btn_close_way:
                if (listener != null) {
                    listener.onClose();
                }
                break;
            case R.id.ll_wexin_share:
                if (listener != null) {
                    listener.onWechatShare();
                }
                break;
            case R.id.ll_friends_share:
                if (listener != null) {
                    listener.onFriendsShare();
                }
                break;
            case R.id.ll_qq_share:
                if (listener != null) {
                    listener.onQqShare();
                }
                break;
            // This layout id is routed to onQzoneShare.
            case R.id.ll_kongjian_share:
                if (listener != null) {
                    listener.onQzoneShare();
                }
                break;
            case R.id.ll_posters_download:
                if (listener != null) {
                    listener.onPostersDownload();
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_invite_way;
    }

    public void setListener(OnInviteWayListener listener) {
        this.listener = listener;
    }

    @Override
    public void initViews() {
        // Replaces the animation BaseDialog set before it called initViews.
        getWindow().setWindowAnimations(0);
         closeButton =  findViewById(R.id.btn_close_way);
         wechatShare = findViewById(R.id.ll_wexin_share);
         friendsShare = findViewById(R.id.ll_friends_share);
         qqShare =         findViewById(R.id.ll_qq_share);
         qzoneShare  = findViewById(R.id.ll_kongjian_share);
        postersDownload = findViewById(R.id.ll_posters_download);

        // All six ids must exist in dialog_invite_way; a missing one would leave its field null
        // and throw here, inside the constructor.
        closeButton.setOnClickListener(this);
        wechatShare.setOnClickListener(this);
        friendsShare.setOnClickListener(this);
        qqShare.setOnClickListener(this);
        qzoneShare.setOnClickListener(this);
        postersDownload.setOnClickListener(this);
    }

    /**
     * Each control has its own callback, so adding a control means adding a method here and a case
     * in onClick.
     */
    public interface OnInviteWayListener {
        void onClose();

        void onWechatShare();

        void onFriendsShare();

        void onQqShare();

        void onQzoneShare();
        void onPostersDownload();
    }
}
