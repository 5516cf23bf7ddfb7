/*
 * Covers placing and changing pickup orders through the create and edit forms. Each test logs in a
 * user and adds an address through the API before it starts MainActivity. It then fills the form
 * by clicking views, confirming dialogs and setting EditText text directly. The paid test follows
 * submit into the pay dialog and back to the order list, the free test feeds a picked photo back
 * as an activity result and then edits a placed order, and the slot test picks a dispatch day and
 * hour. Outcomes are checked on screen and by reading orders back through ApiService.
 */
package com.priratec.hundredmetres.orders;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.top;
import static com.priratec.hundredmetres.orders.OrderScreens.dialogClick;
import static com.priratec.hundredmetres.orders.OrderScreens.orderTab;
import static com.priratec.hundredmetres.orders.OrderScreens.row;
import static com.priratec.hundredmetres.orders.OrderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.api.ApiService;
import com.priratec.hundredmetres.model.OrderInfoEntity;
import com.priratec.hundredmetres.ui.MainActivity;
import com.priratec.hundredmetres.ui.order.OrderCreateFragment;
import com.priratec.hundredmetres.ui.order.OrderCreatedFragment;
import com.priratec.hundredmetres.ui.order.OrderEditFragment;
import com.renvafen.albums.selector.bean.Album;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;

/** J21 order a parcel pickup (paid, or free for a mall order) and pay, J24 change a placed order. */
@RunWith(RobolectricTestRunner.class)
public class OrderFormJobsTest {

    /**
     * Adds an address with the given contact name for the current login; blockingFirst waits for
     * the reply, so the form started afterwards already finds it.
     */
    static void addDefaultAddress(ApiService api, String name) {
        api.addAddress(name, "13900000033", "北京市-北京市-海淀区", "110108", "1", "1", "1301", 1).blockingFirst();
    }

    @Test
    public void paidPickupIsCreatedFromTheFormAndWaitsForPayment() throws Exception {
        AppDriver.loginAs("13900033001");
        ApiService api = AppDriver.api();
        addDefaultAddress(api, "小红");
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.iv_order_create));
        assertTrue(top(main) instanceof OrderCreateFragment);
        View form = top(main).getView();
        // The form opens with the school already filled in, before anything is chosen.
        assertEquals("示例大学", ((TextView) form.findViewById(R.id.tv_select_school)).getText().toString());

        // Submitting before a station is picked is refused with a toast, and the same form view
        // stays in use afterwards.
        click(form.findViewById(R.id.btn_submit));
        assertEquals("请选择取件驿站", AppDriver.toast());
        click(form.findViewById(R.id.ll_select_station));
        // Confirming the station dialog without changing anything keeps its preselected station,
        // whose name the order detail shows at the end.
        dialogClick("确定");
        ((EditText) form.findViewById(R.id.et_take_code)).setText("5-2-1001");
        // With station and take code filled in, submit opens the pay dialog instead of a toast.
        click(form.findViewById(R.id.btn_submit));

        assertEquals("¥2.00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay_price)).getText().toString());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_pay_wechat));
        // The pay option answers with the toast held in this escaped string.
        assertEquals("\u5fae\u4fe1\u672a\u5b89\u88c5", AppDriver.toast());

        // Back plus idle leave the pay step so the my-order entry can be clicked; the order then
        // sits unpaid in tab 1 with the code and station from the form.
        main.onBackPressed();
        AppDriver.idle();
        click(main.findViewById(R.id.fl_my_order));
        click(row(orderTab(top(main), 1), "待支付"));
        assertEquals("5-2-1001", ((TextView) top(main).getView().findViewById(R.id.tv_take_code)).getText().toString());
        assertEquals("东门驿站", ((TextView) top(main).getView().findViewById(R.id.tv_station_name)).getText().toString());
    }

    @Test
    public void freePickupOfAMallOrderTakesAPhotoOfTheIdCode_andAnEditChangesThePlacedOrder() throws Exception {
        AppDriver.loginAs("13800000033");
        ApiService api = AppDriver.api();
        addDefaultAddress(api, "代拿同学");
        // Grants the storage permissions before the album is opened from the form.
        OrderScreens.grant("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.fl_my_order));
        // The free pickup entry of tab 1 opens the form that the rest of this test fills.
        click(text(orderTab(top(main), 1), "免费代拿"));
        View form = top(main).getView();
        click(form.findViewById(R.id.ll_select_station));
        dialogClick("确定");

        click(form.findViewById(R.id.iv_id_code));
        dialogClick("从相册选择");
        // Writes a real 8 by 8 PNG to the cache directory so the path handed back names an
        // existing file.
        File photo = new File(main.getCacheDir(), "id_code.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Album> chosen = new ArrayList<>();
        chosen.add(new Album(photo.getPath(), photo.getName(), 0, 0, 1));
        // Answers the activity the picker started with RESULT_OK and the chosen list under
        // select_result, as the album screen would.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("select_result", chosen));
        // idle runs the main-thread work the result queues up before submit is clicked.
        AppDriver.idle();
        click(form.findViewById(R.id.btn_submit));
        assertTrue(top(main) instanceof OrderCreatedFragment);
        // Reads the new order back by its expected number: status 1 and a take_img starting with
        // http show the photo reached the order as a web address.
        OrderInfoEntity placed = api.getOrderInfo("BM202405013301").blockingFirst().getData();
        assertEquals(1, placed.getStatus());
        assertTrue(placed.getTake_img().startsWith("http"));

        click(top(main).getView().findViewById(R.id.btn_back_home));
        // Tab 2 holds another order of this user, the one showing C3302, and its detail offers the
        // edit menu.
        click(row(orderTab(top(main), 2), "C3302"));
        TextView edit = top(main).getView().findViewById(R.id.btn_order_menu);
        assertEquals("修改订单", edit.getText().toString());
        assertEquals(View.VISIBLE, edit.getVisibility());
        click(edit);
        assertTrue(top(main) instanceof OrderEditFragment);
        ((EditText) top(main).getView().findViewById(R.id.et_take_code)).setText("9-9-9999");
        ((EditText) top(main).getView().findViewById(R.id.et_user_name)).setText("代拿同学甲");
        // Only the take code and the name are changed before submit; the API read afterwards shows
        // both saved on that order.
        click(top(main).getView().findViewById(R.id.btn_submit));
        assertEquals("修改成功", AppDriver.toast());
        OrderInfoEntity edited = api.getOrderInfo("BM202405013302").blockingFirst().getData();
        assertEquals("9-9-9999", edited.getTake_code());
        assertEquals("代拿同学甲", edited.getName());
    }

    @Test
    public void dispatchSlotStartsAtTodaysFirst_andAChosenSlotGoesWithTheOrder() throws Exception {
        AppDriver.loginAs("13900033002");
        ApiService api = AppDriver.api();
        addDefaultAddress(api, "小紫");
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.iv_order_create));
        View form = top(main).getView();
        TextView slot = form.findViewById(R.id.tv_dispatch_time);
        // The slot label starts at today's first hour, written as the day in brackets, two spaces,
        // then the time range.
        assertEquals("(今天)  12:00-13:00", slot.getText().toString());
        click(form.findViewById(R.id.ll_dispatch_time));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking a day in the date list and then a time in the time list rewrites the label at
        // once.
        click(row(dialog.findViewById(R.id.rv_dispatch_data), "明天"));
        click(row(dialog.findViewById(R.id.rv_dispatch_time), "20:00-21:00"));
        assertEquals("(明天)  20:00-21:00", slot.getText().toString());

        click(form.findViewById(R.id.ll_select_station));
        dialogClick("确定");
        ((EditText) form.findViewById(R.id.et_take_code)).setText("5-2-1002");
        click(form.findViewById(R.id.btn_submit));
        // Takes the number of the first order in the type 1 list to read its dispatch fields back.
        String number = api.getOrderList(1, 1, 10).blockingFirst().getData().getList().get(0).getOrder_number();
        OrderInfoEntity placed = api.getOrderInfo(number).blockingFirst().getData();
        // LocalDate.toString gives yyyy-MM-dd, so the tomorrow choice must be stored in that form
        // as today's date plus one day.
        assertEquals(LocalDate.now().plusDays(1).toString(), placed.getDispatch_date());
        assertEquals("20:00-21:00", placed.getDispatch_time());
    }
}
