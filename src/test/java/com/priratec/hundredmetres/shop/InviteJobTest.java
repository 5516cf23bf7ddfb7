/*
 * Covers the invite tab for a seeded logged-in account, the same tab when logged out, and the My
 * Invite QR page. The first test walks the invite records, the milestone prizes (claimed once,
 * then refused), and the full record list. It then runs two share targets while catching crashes
 * on the threads they start, and saves the poster into a gallery content provider registered for
 * the test. The second test checks the logged-out panel and that its button starts LoginActivity.
 * The third waits for the QR image, tries the WeChat share and checks the link held in the
 * session.
 */
package com.priratec.hundredmetres.shop;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.top;
import static com.priratec.hundredmetres.AppDriver.waitFor;
import static com.priratec.hundredmetres.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.Gallery;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.UserSession;
import com.priratec.hundredmetres.ui.LoginActivity;
import com.priratec.hundredmetres.ui.MainActivity;
import com.priratec.hundredmetres.ui.person.MyInviteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** J27 invite friends (records, milestones, rewards, poster shared and saved) and J28 my invite QR code. */
@RunWith(RobolectricTestRunner.class)
public class InviteJobTest {

    @Test
    public void inviteTabShowsRecordsClaimsOnceAndSavesThePoster() throws Exception {
        AppDriver.loginAs("13900002701"); // seeded with two invitees, none has ordered
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_invite));
        RecyclerView records = main.findViewById(R.id.rv_invite_person);
        // Two rows match the two seeded invitees, and phone numbers appear with their middle
        // digits masked.
        assertEquals(2, records.getAdapter().getItemCount());
        assertNotNull(withText(records, "139****2702"));
        // The cross marker showing and the login panel gone make up the logged-in layout; the
        // logged-out test checks the reverse.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_invite_cross5).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fl_now_login).getVisibility());

        RecyclerView prizes = main.findViewById(R.id.rv_prize_claim_list);
        TextView firstPrize = prizes.getChildAt(0).findViewById(R.id.btn_prize_receive);
        assertEquals("领取", firstPrize.getText().toString());
        // The first prize row can be claimed while the third reads as not done, which follows from
        // the seeded invitees having placed no orders.
        assertEquals("未完成", ((TextView) prizes.getChildAt(2).findViewById(R.id.btn_prize_receive)).getText().toString());
        click(firstPrize);
        assertEquals("领取成功", AppDriver.toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the service QR to redeem it
        ShadowDialog.getLatestDialog().dismiss();
        // A second click on the same prize must get the already-claimed answer, so a reward is
        // granted only once.
        click(firstPrize);
        assertEquals("该奖励已领取", AppDriver.toast());

        click(main.findViewById(R.id.tv_invite_person_more));
        RecyclerView all = top(main).getView().findViewById(R.id.rv_invite_person_more_list);
        assertNotNull(withText(all, "139****2703"));
        // pop removes the full-record page, and idle lets that transaction finish before the share
        // icon on the main screen is clicked.
        top(main).pop();
        AppDriver.idle();

        // Each share target does its work on a new thread, and a crash there would not fail the
        // test by itself. A default handler collects uncaught exceptions. The thread set taken
        // before the click lets the inner loop join only threads started afterwards with the
        // default name prefix, waiting up to 5 seconds each.
        for (int way : new int[]{R.id.ll_wexin_share, R.id.ll_friends_share}) {
            List<Throwable> crashes = new ArrayList<>();
            Set<Thread> running = Thread.getAllStackTraces().keySet();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
            click(main.findViewById(R.id.iv_invite_share));
            click(ShadowDialog.getLatestDialog().findViewById(way));
            for (Thread share : Thread.getAllStackTraces().keySet()) {
                if (!running.contains(share) && share.getName().startsWith("Thread-")) share.join(5000);
            }
            // Clearing the handler stops later crashes from being swallowed into a list nobody
            // checks.
            Thread.setDefaultUncaughtExceptionHandler(null);
            assertTrue(crashes.toString(), crashes.isEmpty());
        }

        // Registers Gallery under the MediaStore authority so that the poster save has a provider
        // to write to; Gallery.picture then holds what was written.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        click(main.findViewById(R.id.iv_invite_share));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_posters_download));
        // The save finishes asynchronously, so waitFor polls until the saved toast appears.
        waitFor(() -> "已保存到相册".equals(AppDriver.toast()));
        assertTrue(Gallery.picture.length() > 0);
    }

    @Test
    public void loggedOutInviteTabShowsTheLoginPanel() throws Exception {
        AppDriver.logout();
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_invite));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_now_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_invite_cross).getVisibility());
        // When there are no invitees, the records list holds a placeholder row, which is found by
        // its text.
        assertNotNull(withText(main.findViewById(R.id.rv_invite_person), "暂无邀请记录"));
        click(main.findViewById(R.id.btn_login));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myInviteShowsTheQrCodeOfMyLink() throws Exception {
        // loginAs returns the user info, and its id is part of the expected share link below.
        String userId = AppDriver.loginAs("13900002801").getUser_id();
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_mine));
        click(main.findViewById(R.id.fl_my_invite));
        MyInviteFragment page = (MyInviteFragment) top(main);
        ImageView qr = page.getView().findViewById(R.id.iv_qr_code);
        // The QR image is produced asynchronously, so the share is clicked only once the drawable
        // is set.
        waitFor(() -> qr.getDrawable() != null);
        click(page.getView().findViewById(R.id.fl_share_wechat));
        assertEquals("您还未安装微信客户端", AppDriver.toast());
        // After the failed share, no loading indicator may be left showing.
        assertFalse(main.isLoading()); // the loading shown for the share
        // The shared link must end with the register path and the code BM followed by the user id.
        assertTrue(UserSession.INSTANCE.getUserInfo().getPopularize_url().endsWith("/invite/register?code=BM" + userId)); // the link shared
    }
}
