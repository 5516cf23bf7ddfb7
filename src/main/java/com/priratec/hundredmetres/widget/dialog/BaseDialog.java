/*
 * Base for the app's dialogs, configured entirely in the constructor. The constructor applies a
 * theme and inflates the layout from getLayoutId. It then gives the window a transparent
 * background, the requested size and gravity, and cancel on back or outside touch. Last, it calls
 * initViews so subclasses can find and bind their views.
 */
package com.priratec.hundredmetres.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.priratec.hundredmetres.R;

public abstract class BaseDialog extends Dialog {


    /**
     * Convenience form that uses R.style.Dialog_Standard as the theme.
     */
    public BaseDialog(Context context, int width, int height,int gravity) {
        this(context, R.style.Dialog_Standard, width, height, gravity);
    }

    public abstract int getLayoutId();

    public abstract void initViews();


    public BaseDialog(Context context, int themeResId, int width, int height, int gravity) {
        super(context, themeResId);
        // getLayoutId and initViews are called from this constructor before any subclass
        // constructor body runs. Subclasses must not depend on fields they set there, and fields
        // assigned in initViews need no initializer.
        setContentView(getLayoutId());
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setWindowAnimations(R.style.defualt_dilaog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        lp.width = width;
        lp.height = height;
        lp.gravity = gravity;
        // The size and gravity take effect only when the changed attributes are written back here.
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        initViews();
    }

}
