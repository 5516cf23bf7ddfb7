package com.priratec.hundredmetres.orders;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.withText;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.api.ApiService;
import com.renvafen.fragmentation.BaseFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** What the order job tests share: permissions, dialog buttons, orders placed beforehand, my-order tabs. */
final class OrderScreens {

    private OrderScreens() {
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Clicks the button of the latest dialog that reads text. */
    static void dialogClick(String text) {
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /** A paid pickup of the logged-in user at school 1, room 1301, waiting to be paid. */
    static String placePaidOrder(ApiService api) {
        return api.createChargeOrder("小明", "13900000000", "北京市-北京市-海淀区", "110108", "1", "1", "1301",
                0, "1", "1-2-3", "", "0", "0", "", "").blockingFirst().getData().getOrder_number();
    }

    /** Taps the tab (order_type 1-4) of MyOrderFragment and answers its order list. */
    static RecyclerView orderTab(BaseFragment myOrders, int orderType) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) myOrders.getView().findViewById(R.id.tab_order)).getChildAt(0);
        click(tabs.getChildAt(orderType - 1));
        for (Fragment child : myOrders.getChildFragmentManager().getFragments()) {
            if (child.getArguments().getInt("order_type") == orderType) {
                return child.getView().findViewById(R.id.rv_order_list);
            }
        }
        throw new AssertionError("no tab " + orderType);
    }

    /** The row of a list that shows the text. */
    static View row(RecyclerView list, String text) {
        View view = text(list, text);
        while (view.getParent() != list) view = (View) view.getParent();
        return view;
    }

    static View text(View root, String text) {
        View view = withText(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" shown");
        return view;
    }
}
