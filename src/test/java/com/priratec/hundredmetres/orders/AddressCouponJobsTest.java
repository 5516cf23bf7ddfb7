/*
 * Covers delivery addresses (add, edit, choose one for a new order, delete) and coupons (the valid
 * and expired lists, refusal below a minimum spend, applying one to an order). Helpers from
 * OrderScreens and this class click dialog buttons, find rows by text and fill form fields on the
 * top fragment. The API is also called directly, both to seed data and to check the state on the
 * server after the UI actions. pick, type and list are package-visible so other order tests can
 * use them.
 */
package com.priratec.hundredmetres.orders;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.top;
import static com.priratec.hundredmetres.AppDriver.withText;
import static com.priratec.hundredmetres.orders.OrderScreens.dialogClick;
import static com.priratec.hundredmetres.orders.OrderScreens.row;
import static com.priratec.hundredmetres.orders.OrderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.api.ApiService;
import com.priratec.hundredmetres.ui.MainActivity;
import com.priratec.hundredmetres.ui.address.MyAddressFragment;
import com.priratec.hundredmetres.ui.coupon.CouponVoidFragment;
import com.priratec.hundredmetres.ui.order.OrderCreateFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** J25 my delivery addresses and picking one for an order, J26 my coupons and using one for an order. */
@RunWith(RobolectricTestRunner.class)
public class AddressCouponJobsTest {

    /** Turns the latest picker's last shown wheel to the item and confirms. */
    static void pick(String item) {
        // Climbs two levels from the confirm button to reach the container whose second child
        // holds the wheels, so this depends on the picker dialog's layout.
        ViewGroup columns = (ViewGroup) withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定")
                .getParent().getParent();
        ViewGroup wheels = (ViewGroup) columns.getChildAt(1);
        // Takes the third wheel, the district column in the district picker used below.
        NumberPicker wheel = (NumberPicker) wheels.getChildAt(2);
        // Finds the item among the wheel's displayed values. If the item is not shown, indexOf
        // gives -1.
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(item));
        dialogClick("确定");
    }

    static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    static RecyclerView list(MainActivity main, int id) {
        // getView returns null if the top fragment has no view yet, whereas requireView would
        // throw.
        return top(main).getView().findViewById(id);
    }

    @Test
    public void addressIsAddedEditedChosenForAnOrderAndDeleted() throws Exception {
        AppDriver.loginAs("13900035001");
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_mine));
        click(main.findViewById(R.id.iv_my_setting));
        click(top(main).getView().findViewById(R.id.fl_my_address));
        assertTrue(top(main) instanceof MyAddressFragment);
        click(top(main).getView().findViewById(R.id.rl_add_address));
        View form = top(main).getView();
        // Submitting the empty form shows the name-required toast first.
        click(form.findViewById(R.id.btn_submit));
        assertEquals("请输入收货人姓名", AppDriver.toast());
        type(form, R.id.et_user_name, "小蓝");
        type(form, R.id.et_user_phone, "13900035001");
        click(form.findViewById(R.id.ll_select_district));
        pick("海淀区");
        // The school, building and room pickers are each confirmed on their default items.
        for (int id : new int[]{R.id.ll_select_school, R.id.ll_select_building, R.id.ll_select_room}) {
            click(form.findViewById(id));
            dialogClick("确定");
        }
        click(form.findViewById(R.id.btn_submit));
        click(row(list(main, R.id.rv_address_list), "小蓝").findViewById(R.id.iv_address_edit));
        type(top(main).getView(), R.id.et_user_name, "小蓝蓝");
        click(top(main).getView().findViewById(R.id.btn_submit));
        TextView saved = row(list(main, R.id.rv_address_list), "小蓝蓝").findViewById(R.id.tv_user_address);
        // The saved line joins province, city, school, building and room, and the district chosen
        // in the picker does not appear in it.
        assertEquals("北京市北京市示例大学1号楼301", saved.getText().toString());

        ApiService api = AppDriver.api();
        // Seeds a second address straight through the API with building "2", so the order page has
        // to pick it from the list.
        api.addAddress("小绿", "13900035002", "北京市-北京市-海淀区", "110108", "1", "2", "2501", 0).blockingFirst();
        // Two backs leave the address list and the settings page for the Mine tab, and idling lets
        // the pops finish.
        main.onBackPressed();
        main.onBackPressed();
        AppDriver.idle();
        click(main.findViewById(R.id.btn_container_home));
        click(main.findViewById(R.id.iv_order_create));
        View order = top(main).getView();
        // The order form comes prefilled with the address that was edited above.
        assertEquals("小蓝蓝", ((TextView) order.findViewById(R.id.tv_order_name)).getText().toString());
        click(order.findViewById(R.id.rl_default_address));
        click(row(list(main, R.id.rv_address_list), "小绿").findViewById(R.id.ll_swipe_main));
        assertTrue(top(main) instanceof OrderCreateFragment);
        assertEquals("小绿", ((TextView) order.findViewById(R.id.tv_order_name)).getText().toString());
        // Choosing a row returns to the order form and fills in the building of the seeded
        // address.
        assertEquals("2号楼", ((TextView) order.findViewById(R.id.tv_select_building)).getText().toString());

        click(order.findViewById(R.id.rl_default_address));
        click(row(list(main, R.id.rv_address_list), "小蓝蓝").findViewById(R.id.tv_swipe_delete));
        dialogClick("确定");
        assertNull(withText(list(main, R.id.rv_address_list), "小蓝蓝"));
        // Exactly one address remains on the server after the delete.
        assertEquals(1, api.getAddressList(1, 10).blockingFirst().getData().getList().size());
    }

    @Test
    public void couponsSplitValidAndExpired_aCouponBelowItsMinimumIsRefused_aUsableOneReturnsToTheOrder() throws Exception {
        AppDriver.loginAs("13800000034");
        ApiService api = AppDriver.api();
        // Claims the gift coupon before the UI starts, so the coupon lists already include it.
        api.receiveCard("g1").blockingFirst();
        OrderFormJobsTest.addDefaultAddress(api, "卡券同学");
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_mine));
        click(main.findViewById(R.id.fl_my_coupon));
        text(list(main, R.id.rv_coupon_list), "满5减2代拿券");
        text(list(main, R.id.rv_coupon_list), "新人代拿券");
        // Expired coupons are left out of the valid list and appear only on the invalid page.
        assertNull(withText(list(main, R.id.rv_coupon_list), "过期代拿券"));
        click(top(main).getView().findViewById(R.id.tv_invalid_coupon));
        assertTrue(top(main) instanceof CouponVoidFragment);
        text(list(main, R.id.rv_coupon_list), "过期代拿券");
        main.onBackPressed();
        main.onBackPressed();
        AppDriver.idle();

        click(main.findViewById(R.id.btn_container_home));
        click(main.findViewById(R.id.iv_order_create));
        View order = top(main).getView();
        // Two coupons count as usable for the new order.
        assertEquals("2张可用", ((TextView) order.findViewById(R.id.tv_coupon_num)).getText().toString());
        click(order.findViewById(R.id.fl_select_coupon));
        click(row(list(main, R.id.rv_coupon_list), "满5减2代拿券").findViewById(R.id.tv_coupon_state));
        // The minimum-spend coupon is refused with a toast and the list stays open.
        assertEquals("优惠券满5.0元可用", AppDriver.toast());
        click(row(list(main, R.id.rv_coupon_list), "新人代拿券").findViewById(R.id.tv_coupon_state));
        assertTrue(top(main) instanceof OrderCreateFragment);
        assertEquals("已使用一张", ((TextView) order.findViewById(R.id.tv_coupon_num)).getText().toString());
        // With the second coupon applied, the order total reads 0.5.
        assertEquals("¥ 0.5", ((TextView) order.findViewById(R.id.tv_order_money)).getText().toString());
    }
}
