package com.priratec.hundredmetres.workers;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.idle;
import static com.priratec.hundredmetres.AppDriver.withText;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.ui.MainActivity;
import com.renvafen.fragmentation.BaseFragment;

import org.robolectric.shadows.ShadowDialog;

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
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Opens the picker the view opens and confirms its row of the index. */
    static void pick(View opener, int index) {
        click(opener);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        wheel(root).setValue(index);
        click(withText(root, "确定"));
    }

    private static NumberPicker wheel(View view) {
        if (view instanceof NumberPicker) return (NumberPicker) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            NumberPicker found = wheel(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks the row's shown button, then 确定 in the confirmation it opens. */
    static void confirm(View row, int button) {
        assertEquals(View.VISIBLE, row.findViewById(button).getVisibility());
        click(row.findViewById(button));
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
    }
}
