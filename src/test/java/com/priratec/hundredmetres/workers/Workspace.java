package com.priratec.hundredmetres.workers;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.idle;
import static com.priratec.hundredmetres.AppDriver.withText;

import android.app.Dialog;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.ui.MainActivity;
import com.renvafen.fragmentation.BaseFragment;

import org.robolectric.shadows.ShadowDialog;

import android.support.v4.app.Fragment;

/** A worker's workspace opened from Mine's role entry, and the steps its job tests share. */
final class Workspace {

    final MainActivity main;

    private Workspace(MainActivity main) {
        this.main = main;
    }

    static Workspace open(String phone) throws Exception {
        AppDriver.loginAs(phone);
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_mine));
        click(main.findViewById(R.id.fl_my_role));
        return new Workspace(main);
    }

    BaseFragment top() {
        return AppDriver.top(main);
    }

    /** Shows the order pager's page and gives its view. */
    View page(int position) {
        ViewPager pager = top().getView().findViewById(R.id.vp_order);
        pager.setCurrentItem(position);
        idle();
        return ((Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position)).getView();
    }

    /** The list row (a package, a completed order) whose text child reads text, or null. */
    static View row(View root, String text) {
        View view = withText(root, text);
        while (view != null && !(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Clicks the button of the row's text child, then 确定 in the confirmation. */
    static void confirm(View row, int button) {
        click(row.findViewById(button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(withText(dialog.getWindow().getDecorView(), "确定"));
    }
}
