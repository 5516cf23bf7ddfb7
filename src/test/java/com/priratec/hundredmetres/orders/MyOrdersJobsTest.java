/*
 * Drives the my-orders screens through the UI and checks the results against the app's API. Each
 * test logs in a user, places a paid pickup through ApiService beforehand, starts MainActivity and
 * walks to the order lists with the OrderScreens helpers. The first test covers the tab 1 list,
 * cancelling from a row and the free pickup entry. The second opens an unpaid order's detail,
 * opens and closes payment, then cancels. Assertions read both the views and the API, so what is
 * shown and what the server holds are both checked.
 */
package com.priratec.hundredmetres.orders;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.top;
import static com.priratec.hundredmetres.AppDriver.withText;
import static com.priratec.hundredmetres.orders.OrderScreens.dialogClick;
import static com.priratec.hundredmetres.orders.OrderScreens.orderTab;
import static com.priratec.hundredmetres.orders.OrderScreens.row;
import static com.priratec.hundredmetres.orders.OrderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.api.ApiService;
import com.priratec.hundredmetres.ui.MainActivity;
import com.priratec.hundredmetres.ui.order.MyOrderFragment;
import com.priratec.hundredmetres.ui.order.OrderCreateFragment;
import com.priratec.hundredmetres.ui.order.OrderDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J22 my orders by status, J23 an order's detail: pay and cancel. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersJobsTest {

    @Test
    public void myOrdersListsByStatus_cancelMovesAnOrderOut_freeTakeOpensTheForm() throws Exception {
        AppDriver.loginAs("13800000032");
        ApiService api = AppDriver.api();
        OrderScreens.placePaidOrder(api);
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_mine));
        click(main.findViewById(R.id.fl_my_order));
        assertTrue(top(main) instanceof MyOrderFragment);

        RecyclerView toPlace = orderTab(top(main), 1);
        // The adapter reports one item more than the orders it lists, so subtracting one gives the
        // order count, two here.
        assertEquals(2, toPlace.getAdapter().getItemCount() - 1);
        click(row(toPlace, "台灯"));
        // Tapping this row stays on the list and only raises this toast.
        assertEquals("暂时无法查看详情", AppDriver.toast());
        click(text(toPlace, "取消订单"));
        dialogClick("确定");
        // After the confirm, no row shows the cancel button any more, and the API list for the
        // same order type drops to one order.
        assertNull(withText(toPlace, "取消订单"));
        assertEquals(1, api.getOrderList(1, 1, 10).blockingFirst().getData().getList().size());

        // The free pickup button opens the create form with create_type 1 in its arguments.
        click(text(toPlace, "免费代拿"));
        assertTrue(top(main) instanceof OrderCreateFragment);
        assertEquals(1, top(main).getArguments().getInt("create_type"));
    }

    @Test
    public void detailOfAnUnpaidOrderOffersPayment_andCancelClosesIt() throws Exception {
        AppDriver.loginAs("13900032001");
        ApiService api = AppDriver.api();
        String number = OrderScreens.placePaidOrder(api);
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.fl_my_order));
        // Opens the row whose status reads unpaid, which is the state placePaidOrder leaves its
        // order in.
        click(row(orderTab(top(main), 1), "待支付"));
        View detail = top(main).getView();
        assertTrue(top(main) instanceof OrderDetailFragment);
        assertEquals("待支付", ((TextView) detail.findViewById(R.id.tv_order_status)).getText().toString());
        assertEquals("小明", ((TextView) detail.findViewById(R.id.tv_user_name)).getText().toString());

        click(text(detail, "立即支付"));
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("¥2.00", ((TextView) pay.findViewById(R.id.tv_pay_price)).getText().toString());
        // Closing the pay dialog returns to the detail screen for the cancel step.
        click(pay.findViewById(R.id.iv_pay_close));

        click(detail.findViewById(R.id.btn_order_cancel));
        dialogClick("确定");
        assertTrue(top(main) instanceof MyOrderFragment);
        // Cancelling the same number again through the API is refused with this message, which
        // shows the cancel done in the UI reached the server.
        assertEquals("订单当前状态不可取消", api.cancelOrder(number).blockingFirst().getMessage());
    }
}
