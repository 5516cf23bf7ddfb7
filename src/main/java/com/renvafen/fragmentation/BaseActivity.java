package com.renvafen.fragmentation;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import com.renvafen.fragmentation.anim.FragmentAnimator;

import java.util.List;

/**
 * The one activity of a screen: it holds a stack of BaseFragments in one container, hands the
 * back key to the top fragment and shows a loading indicator for its fragments.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context context;
    /** What DeviceUtils.setStatusBarLightMode answered for this window. */
    protected int statusBarState;
    protected int statusBarHeight;
    private Dialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutId());
        initViews(savedInstanceState);
    }

    /** The transitions of every fragment started in this activity. */
    protected FragmentAnimator getFragmentAnimator() {
        return new FragmentAnimator();
    }

    public void loadRootFragment(int containerId, BaseFragment fragment) {
        FragmentStack.loadRoot(getSupportFragmentManager(), containerId, fragment, getFragmentAnimator());
    }

    public void start(BaseFragment fragment) {
        BaseFragment top = getTopFragment();
        if (top != null) top.start(fragment);
    }

    public void pop() {
        FragmentStack.pop(getSupportFragmentManager());
    }

    public BaseFragment getTopFragment() {
        return FragmentStack.top(getSupportFragmentManager());
    }

    @Override
    public final void onBackPressed() {
        BaseFragment top = getTopFragment();
        if (top != null && dispatchBack(top)) return;
        onBackPressedSupport();
    }

    /** Gives the visible children the back key first, then the fragment itself. */
    private static boolean dispatchBack(BaseFragment fragment) {
        List<Fragment> children = fragment.getChildFragmentManager().getFragments();
        for (int i = children.size() - 1; i >= 0; i--) {
            Fragment child = children.get(i);
            if (child instanceof BaseFragment && child.isAdded() && !child.isHidden()
                    && child.getUserVisibleHint() && dispatchBack((BaseFragment) child)) {
                return true;
            }
        }
        return fragment.onBackPressedSupport();
    }

    /** Pops the top fragment, or closes the activity when only the root is left. */
    public void onBackPressedSupport() {
        if (FragmentStack.stack(getSupportFragmentManager()).size() > 1) {
            pop();
        } else {
            finish();
        }
    }

    public void showLoading() {
        if (isFinishing()) return;
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    public boolean isLoading() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }
}
