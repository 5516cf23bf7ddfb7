/*
 * Tests the delivery home screen: the location label, the banners, active orders with their cancel
 * and call actions, the gift coupon dialog with the order-streak reward, and the home screen when
 * logged out. Orders are seeded through OrderScreens.placePaidOrder before startMain, and
 * permissions are granted up front so the home page's requests do not stop the flow. Results are
 * checked both on screen and through the API.
 */
package com.priratec.hundredmetres.orders;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.adapter.BannerPagerAdapter;
import com.priratec.hundredmetres.api.ApiService;
import com.priratec.hundredmetres.ui.LoginActivity;
import com.priratec.hundredmetres.ui.MainActivity;
import com.priratec.hundredmetres.ui.coupon.MyCouponFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J19 the delivery home, J20 the gift coupon and the order-streak reward. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Test
    public void homeShowsBannersAndActiveOrders_cancelRemovesOne_callDialsTheCourier() throws Exception {
        AppDriver.loginAs("13800000031");
        OrderScreens.placePaidOrder(AppDriver.api());
        OrderScreens.grant("android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity main = AppDriver.startMain();

        TextView location = main.findViewById(R.id.tv_location_name);
        // The location SDK answers from its own thread after a few seconds of real time.
        for (int i = 0; i < 20 && "定位中…".contentEquals(location.getText()); i++) {
            Thread.sleep(500);
            AppDriver.idle();
        }
        // Under the test runner, locating ends on the failure label.
        assertEquals("定位失败", location.getText().toString());
        // getRealCount counts the banners themselves, not the pager's page count.
        assertEquals(2, ((BannerPagerAdapter) ((ViewPager) main.findViewById(R.id.vp_home_banner)).getAdapter()).getRealCount());
        RecyclerView orders = main.findViewById(R.id.rv_order_list);
        // Two active orders are listed, one of them awaiting payment, and cancelling it leaves
        // one.
        assertEquals(2, orders.getAdapter().getItemCount());
        assertNotNull(withText(orders, "待支付"));

        click(withText(orders, "取消订单"));
        OrderScreens.dialogClick("确定");
        assertEquals(1, orders.getAdapter().getItemCount());
        assertNull(withText(orders, "待支付"));
        // The server's list for these arguments is empty after the cancel.
        assertEquals(0, AppDriver.api().getOrderList(1, 1, 10).blockingFirst().getData().getList().size());

        click(withText(orders, "拨打电话"));
        // The permission is granted just before confirming so the call goes out directly as
        // ACTION_CALL.
        OrderScreens.grant("android.permission.CALL_PHONE");
        OrderScreens.dialogClick("呼叫");
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000004", call.getDataString());
    }

    @Test
    public void giftCouponIsClaimedOnceAndTheStreakRewardLeadsToMyCoupons() throws Exception {
        AppDriver.loginAs("13900031001");
        ApiService api = AppDriver.api();
        // Three paid orders give the streak of three shown in the reward dialog.
        for (int i = 0; i < 3; i++) OrderScreens.placePaidOrder(api);
        MainActivity main = AppDriver.startMain();

        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("¥1.5", ((TextView) offer.findViewById(R.id.tv_coupon_money)).getText().toString());
        click(offer.findViewById(R.id.btn_receive_coupon));
        assertEquals("领取成功", AppDriver.toast());
        // The reward dialog opens after the coupon is claimed, so the latest dialog is read again.
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("已连续下满3单", ((TextView) reward.findViewById(R.id.tv_order_quantity)).getText().toString());
        assertEquals("获得抽奖券1张", ((TextView) reward.findViewById(R.id.tv_raffle_ticket)).getText().toString());

        click(reward.findViewById(R.id.btn_go_ticket));
        assertTrue(AppDriver.top(main) instanceof MyCouponFragment);
        assertNotNull(withText(AppDriver.top(main).getView(), "新人代拿券"));
        // A second claim of the same coupon is refused by the server with an already-claimed
        // message.
        assertEquals("您已领取过该优惠券", api.receiveCard("g1").blockingFirst().getMessage());
    }

    @Test
    public void loggedOutHomeShowsTheLoginPanelAndNoOrders_andOrderingAsksToLogIn() throws Exception {
        AppDriver.loginAs("13800000031");
        // Logging out after the login leaves the account seeded but the app logged out when
        // startMain runs.
        AppDriver.logout();
        MainActivity main = AppDriver.startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_now_login).getVisibility());
        RecyclerView orders = main.findViewById(R.id.rv_order_list);
        // No order row with a call button appears while logged out.
        assertNull(withText(orders, "拨打电话"));
        click(main.findViewById(R.id.iv_order_create));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
