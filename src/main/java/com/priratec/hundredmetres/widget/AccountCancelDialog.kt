/*
 * Builds the confirmation dialog for account cancellation. Every method except show returns this,
 * so the calls can chain. buildDialog must come first, since all other methods use the dialog it
 * creates.
 */
package com.priratec.hundredmetres.widget

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.priratec.hundredmetres.R

/**
 * Asks the user to confirm cancelling the account. The calls chain: buildDialog() first, then
 * buildMessage(), the listeners and show(). Either button closes the dialog first.
 */
class AccountCancelDialog(private val context: Context) {
    /**
     * Accessing this before buildDialog throws UninitializedPropertyAccessException.
     */
    private lateinit var dialog: Dialog

    fun buildDialog(): AccountCancelDialog {
        dialog = Dialog(context, R.style.Dialog_Standard)
        dialog.setContentView(R.layout.dialog_account_cancel)
        // The dialog cannot be cancelled, so only the two buttons close it. If setNegativeListener
        // is never called, the negative button does nothing.
        dialog.setCancelable(false)
        return this
    }

    fun buildMessage(): AccountCancelDialog {
        dialog.findViewById<TextView>(R.id.tv_cancel_message).text =
                "注销后，账号的个人资料、订单、优惠券和余额将无法找回，确定要注销账号吗？"
        return this
    }

    fun setPositiveListener(listener: View.OnClickListener): AccountCancelDialog {
        // The dialog is dismissed before the caller's listener runs, so the listener sees it
        // closed.
        dialog.findViewById<View>(R.id.tv_cancel_positive).setOnClickListener { view ->
            dialog.dismiss()
            listener.onClick(view)
        }
        return this
    }

    fun setNegativeListener(): AccountCancelDialog {
        dialog.findViewById<View>(R.id.tv_cancel_negative).setOnClickListener { dialog.dismiss() }
        return this
    }

    fun show() {
        dialog.show()
    }
}
