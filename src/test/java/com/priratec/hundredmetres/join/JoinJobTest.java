/*
 * Drives the Mine → join forms for each worker role and checks the application rows the test
 * server stores. openJoin logs in, sets the application's location fields, and grants the camera
 * permission before starting the main activity. Each test opens a role's form, checks its
 * agreement page, fills the applicant fields and photos through a simulated camera, confirms the
 * pickers, and ticks the agreement before submitting. It then asserts the done page and reads the
 * stored row by user id and role.
 */
package com.priratec.hundredmetres.join;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.top;
import static com.priratec.hundredmetres.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.BaiMiApplication;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.ui.MainActivity;
import com.priratec.hundredmetres.ui.person.ActionDoneFragment;
import com.priratec.hundredmetres.ui.web.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.util.Base64;

import server.ServerTables;

/** J45–J48: the job applications from Mine → join, each ending on the done page. */
@RunWith(RobolectricTestRunner.class)
public class JoinJobTest {

    /** The picture the camera takes: 1×1 pixel. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * Set by openJoin and read by view, takePhoto and the other helpers, so openJoin must run
     * first in each test.
     */
    private MainActivity main;

    @Test
    public void transporterApplicationIsStored() throws Exception {
        // The returned user id is the key used to look up the stored application.
        String userId = openJoin("13900004501");
        click(view(R.id.fl_transport_man));
        assertAgreementPage(R.id.tv_part_time_tm, "http://app.example/part_time_agreement.html");
        fillApplicant("王运输");
        click(view(R.id.ll_select_school));
        // The picker is confirmed without choosing an entry, and the stored row then shows
        // school_id "1".
        confirmPicker();
        click(view(R.id.read_agreement));
        click(view(R.id.btn_submit));
        assertDone();
        JsonObject application = ServerTables.row(AppDriver.server(), "applications", "user_id", userId, "role", "transport");
        assertEquals("王运输", application.get("realname").getAsString());
        assertEquals("1", application.get("school_id").getAsString());
        // The area matches the location fields set in openJoin; the form has no field for it.
        assertEquals("北京市-北京市-海淀区", application.get("area").getAsString());
        // The ID photo is uploaded, and the row keeps a URL carrying the server's upload prefix.
        assertTrue(application.get("front_idcard").getAsString().startsWith("http://files.example/uploads/"));
    }

    @Test
    public void delivererApplicationIsStored() throws Exception {
        String userId = openJoin("13900004601");
        click(view(R.id.fl_delivery_man));
        assertAgreementPage(R.id.tv_part_time_dm, "http://app.example/part_time_agreement.html");
        fillApplicant("赵配送");
        click(view(R.id.ll_select_sex));
        confirmPicker();
        click(view(R.id.ll_select_school));
        confirmPicker();
        click(view(R.id.ll_select_building));
        confirmPicker();
        click(view(R.id.read_agreement));
        click(view(R.id.btn_submit));
        assertDone();
        JsonObject application = ServerTables.row(AppDriver.server(), "applications", "user_id", userId, "role", "delivery");
        assertEquals("赵配送", application.get("realname").getAsString());
        // Confirming the sex and building pickers as shown stores "1" for both sex and house_id.
        assertEquals("1", application.get("sex").getAsString());
        assertEquals("1", application.get("house_id").getAsString());
    }

    @Test
    public void courierStationApplicationIsStored() throws Exception {
        String userId = openJoin("13900004701");
        click(view(R.id.fl_courier_station));
        assertAgreementPage(R.id.tv_part_time_cs, "http://app.example/station_agreement.html");
        fillApplicant("钱驿站");
        ((EditText) view(R.id.et_cs_address)).setText("示例大学南门");
        ((EditText) view(R.id.et_cs_name)).setText("南门驿站");
        // The station form selects schools from a list instead of a picker. Clicking the label's
        // parent selects the school, and its id lands in school_str.
        click((View) withText(view(R.id.rv_select_school), "示例理工学院").getParent());
        // Besides the two ID photos, the station form also takes a business-license photo.
        takePhoto(view(R.id.iv_business_license));
        click(view(R.id.read_agreement));
        click(view(R.id.btn_submit));
        assertDone();
        JsonObject application = ServerTables.row(AppDriver.server(), "applications", "user_id", userId, "role", "station");
        assertEquals("南门驿站", application.get("station_name").getAsString());
        assertEquals("2", application.get("school_str").getAsString());
    }

    @Test
    public void stationReentryAddsServedSchools() throws Exception {
        openJoin("13900004702"); // a station serving school 1; Mine → join opens its station form
        // This user already runs a station, so the form opens prefilled with the name field
        // locked. Selecting the second school appends it, making school_str "1,2"; the row is
        // looked up by user id alone.
        assertEquals("李站长", ((EditText) view(R.id.et_user_name)).getText().toString());
        assertTrue(!view(R.id.et_user_name).isEnabled());
        click((View) withText(view(R.id.rv_select_school), "示例理工学院").getParent());
        click(view(R.id.read_agreement));
        click(view(R.id.btn_submit));
        assertDone();
        assertEquals("1,2", ServerTables.row(AppDriver.server(), "applications", "user_id", "4702").get("school_str").getAsString());
    }

    @Test
    public void tallyClerkApplicationIsStored() throws Exception {
        String userId = openJoin("13900004801");
        click(view(R.id.fl_tally_man));
        assertAgreementPage(R.id.tv_part_time_tam, "http://app.example/part_time_agreement.html");
        fillApplicant("孙理货");
        click(view(R.id.ll_select_school));
        confirmPicker();
        click(view(R.id.read_agreement));
        click(view(R.id.btn_submit));
        assertDone();
        JsonObject application = ServerTables.row(AppDriver.server(), "applications", "user_id", userId, "role", "tally");
        assertEquals("孙理货", application.get("realname").getAsString());
        // area_code stores the ad code set in openJoin.
        assertEquals("110108", application.get("area_code").getAsString());
    }

    @Test
    public void anUntickedAgreementOrAnEmptyNameIsRefused() throws Exception {
        openJoin("13900004502");
        click(view(R.id.fl_transport_man));
        // Submit checks the agreement tick before the name. With neither set, the agreement toast
        // shows; after ticking, the empty name is reported.
        click(view(R.id.btn_submit));
        assertEquals("请确认知晓同意协议", AppDriver.toast());
        click(view(R.id.read_agreement));
        click(view(R.id.btn_submit));
        assertEquals("请输入真实姓名", AppDriver.toast());
    }

    /** Logs in, stands where the location fix would put the phone, and opens Mine → join. */
    private String openJoin(String phone) throws Exception {
        String userId = AppDriver.loginAs(phone).getUser_id();
        BaiMiApplication app = BaiMiApplication.Companion.getInstance();
        app.setProvince("北京市");
        app.setCity("北京市");
        app.setDistrict("海淀区");
        app.setAdCode("110108");
        // The camera permission is granted before the activity starts, so takePhoto finds the
        // capture intent as the next started activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_mine));
        click(main.findViewById(R.id.fl_my_join));
        return userId;
    }

    private View view(int id) {
        // The lookup uses the fragment currently on top, so after navigation it reads the new
        // page.
        return top(main).getView().findViewById(id);
    }

    /** Name, ID card, phone and Alipay account, then a photo of each side of the ID card. */
    private void fillApplicant(String name) throws Exception {
        ((EditText) view(R.id.et_user_name)).setText(name);
        ((EditText) view(R.id.et_id_card)).setText("110108199001011234");
        ((EditText) view(R.id.et_user_phone)).setText("13912345678");
        ((EditText) view(R.id.et_user_alipay)).setText("13912345678");
        takePhoto(view(R.id.iv_id_card_front));
        takePhoto(view(R.id.iv_id_card_back));
    }

    /** Taps the photo, picks the camera, and answers as the camera app: a picture in the asked file. */
    private void takePhoto(View card) throws Exception {
        click(card);
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照"));
        // Choosing the camera item must start an image-capture intent for result. The test writes
        // the decoded PNG constant into the Uri given in EXTRA_OUTPUT, then delivers RESULT_OK
        // with no data, as a camera that saves to the requested file would.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream out = main.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Base64.getDecoder().decode(PNG));
        }
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        // idle lets the result handling finish before the next form step runs.
        AppDriver.idle();
    }

    /** The form's agreement link opens the page the server gives for the form's agreement; back returns to the form. */
    private void assertAgreementPage(int link, String url) {
        click(view(link));
        // The URL is read from the WebViewFragment on top. pop then returns to the form, and idle
        // settles the pop before the next view lookup.
        assertEquals(url, ((WebViewFragment) top(main)).getUrl());
        top(main).pop();
        AppDriver.idle();
    }

    private static void confirmPicker() {
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
    }

    private void assertDone() {
        // The current toast serves as the failure message, so a refused submit shows its reason.
        assertTrue(AppDriver.toast(), top(main) instanceof ActionDoneFragment);
        assertEquals("资料提交成功", ((TextView) view(R.id.tv_action_title)).getText().toString());
    }
}
