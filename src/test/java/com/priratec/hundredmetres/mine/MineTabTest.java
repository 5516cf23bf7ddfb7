/*
 * Checks, under Robolectric, the Mine tab's account overview, the customer-service QR dialog, the
 * about-us and help-center web pages and the feedback form. Each test starts with mineTab, which
 * logs in a seeded deliverer, starts the main activity and switches to the Mine tab. The test then
 * clicks views by id and inspects the page on top, the latest dialog, the started intents or the
 * last toast through AppDriver.
 */
package com.priratec.hundredmetres.mine;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.Gallery;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.UserPrefs;
import com.priratec.hundredmetres.ui.LoginActivity;
import com.priratec.hundredmetres.ui.MainActivity;
import com.priratec.hundredmetres.ui.free.FeedBackFragment;
import com.priratec.hundredmetres.ui.main.DMMainFragment;
import com.priratec.hundredmetres.ui.web.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J13 account overview, J14 customer-service QR, J15 about us / help center, J16 feedback: from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /** The seeded deliverer 13800000091 (type 4) with orders: 1 not placed, 2 not sorted, 1 in transport. */
    private static MainActivity mineTab() throws Exception {
        // Logging in before startMain makes the Mine tab render this account instead of the
        // logged-out placeholder.
        AppDriver.loginAs("13800000091");
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_mine));
        return main;
    }

    private static String text(MainActivity main, int id) {
        // The view is cast to TextView, so passing the id of a view that shows no text throws
        // ClassCastException.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void overviewShowsProfileBadgesAndRoleEntry() throws Exception {
        MainActivity main = mineTab();
        assertEquals("配送员小周", text(main, R.id.tv_user_name));
        assertEquals("示例大学", text(main, R.id.tv_user_uid));
        // The three badges show the order counts listed in mineTab's comment: 1, 2 and 1.
        assertEquals("1", text(main, R.id.tv_wait_create_num));
        assertEquals("2", text(main, R.id.tv_wait_sorting_num));
        assertEquals("1", text(main, R.id.tv_run_num));
        // Type 4 shows the deliverer entry, and for it the join and login entries are hidden.
        assertEquals("配送员入口", text(main, R.id.tv_my_role));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_my_role).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fl_my_join).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fl_now_login).getVisibility());
        click(main.findViewById(R.id.fl_my_role));
        assertTrue(top(main) instanceof DMMainFragment);
    }

    @Test
    public void loggedOutShowsThePlaceholderAndEntriesAskForLogin() throws Exception {
        MainActivity main = mineTab();
        // Changing the preference alone does not redraw the tab, so the test switches to Home and
        // back to make the Mine tab bind its views again.
        UserPrefs.Companion.getInstance().setLoggedIn(false);
        click(main.findViewById(R.id.btn_container_home));
        click(main.findViewById(R.id.btn_container_mine));
        assertEquals("登录/注册", text(main, R.id.tv_user_name));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_now_login).getVisibility());
        // When logged out, the order badges are hidden rather than showing zero.
        assertEquals(View.GONE, main.findViewById(R.id.tv_wait_sorting_num).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fl_my_role).getVisibility());
        // Clears the intents queued so far, so the next started activity checked below comes from
        // the feedback click.
        shadowOf(main).clearNextStartedActivities();
        click(main.findViewById(R.id.ll_feed_back));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // While logged out, the click only redirects to login and the feedback page is never
        // pushed.
        assertFalse(top(main) instanceof FeedBackFragment);
    }

    @Test
    public void customerServiceShowsQrAndSaveStoresIt() throws Exception {
        MainActivity main = mineTab();
        // Registers Gallery as the MediaStore provider so saving has somewhere to write, and
        // Gallery.picture is read back at the end.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        click(main.findViewById(R.id.ll_config_service));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView qr = dialog.findViewById(R.id.iv_qr);
        AppDriver.waitFor(() -> !(qr.getDrawable() instanceof BitmapDrawable)); // the placeholder, also shown when loading fails
        // Saving closes the dialog at once, but the toast and the stored picture arrive later,
        // which is why the test waits on the toast.
        click(dialog.findViewById(R.id.btn_save_qr));
        assertFalse(dialog.isShowing());
        AppDriver.waitFor(() -> "已保存到相册".equals(AppDriver.toast()));
        assertTrue(Gallery.picture.length() > 0);
    }

    @Test
    public void aboutUsAndHelpCenterOpenTheirPages() throws Exception {
        MainActivity main = mineTab();
        click(main.findViewById(R.id.ll_about_us));
        assertTrue(top(main) instanceof WebViewFragment);
        // The web page gets its address from the fragment's "url" argument.
        assertEquals("http://app.example/about.html", top(main).getArguments().getString("url"));
        // Pops the web page and idles so the Mine tab is back on top before the next click, which
        // looks its view up on the activity.
        top(main).pop();
        AppDriver.idle();
        click(main.findViewById(R.id.ll_help_center));
        assertEquals("http://app.example/help.html", top(main).getArguments().getString("url"));
    }

    @Test
    public void feedbackIsSentAndEmptyIsRefused() throws Exception {
        MainActivity main = mineTab();
        click(main.findViewById(R.id.ll_feed_back));
        assertTrue(top(main) instanceof FeedBackFragment);
        // Submitting empty text only shows a toast and keeps the feedback page open.
        click(main.findViewById(R.id.btn_submit));
        assertEquals("请输入要反馈的内容", AppDriver.toast());
        ((EditText) main.findViewById(R.id.edit_feed_back)).setText("取件码看不清");
        click(main.findViewById(R.id.btn_submit));
        assertEquals("反馈成功", AppDriver.toast());
        // A successful submit closes the feedback page.
        assertFalse(top(main) instanceof FeedBackFragment);
    }
}
