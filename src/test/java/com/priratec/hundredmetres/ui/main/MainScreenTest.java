/*
 * Exercises MainActivity as a page host. It covers the bottom tabs switching MainFragment's child
 * screens, pages posted over RxBus, the link extra on launch and on a new intent, and clipboard
 * text read at startup. The clipboard tests set the system clipboard before the activity starts,
 * then pick out their dialog with shown, because other dialogs may appear too. A copied goods code
 * leads to the found dialog and then to the detail page for that id. Text that no mall knows leads
 * to the platform choice dialog and then to the not-found dialog.
 */
package com.priratec.hundredmetres.ui.main;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.idle;
import static com.priratec.hundredmetres.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.base.RxBus;
import com.priratec.hundredmetres.model.event.StartBrotherEvent;
import com.priratec.hundredmetres.ui.MainActivity;
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment;
import com.priratec.hundredmetres.ui.home.FreeFragment;
import com.priratec.hundredmetres.ui.home.HomeFragment;
import com.priratec.hundredmetres.ui.home.MineFragment;
import com.priratec.hundredmetres.ui.home.ShoppingCartFragment;
import com.priratec.hundredmetres.ui.invite.InviteFriendFragment;
import com.priratec.hundredmetres.ui.web.WebViewFragment;
import com.priratec.hundredmetres.widget.dialog.BaimiSearchDialog;
import com.priratec.hundredmetres.widget.dialog.EjectSearchDialog;
import com.priratec.hundredmetres.widget.dialog.GoodsNotFoundDialog;
import com.renvafen.fragmentation.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J4 the bottom tabs and the page host, J3 a link opened in the app, J42 the search of copied text. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void eachTabShowsItsRootScreenAndAPostedPageOpensOnTop() throws Exception {
        MainActivity main = AppDriver.startMain();
        MainFragment root = (MainFragment) top(main);
        // tabs and screens are parallel arrays: clicking tabs[i] must show screens[i].
        int[] tabs = {R.id.btn_container_free, R.id.btn_container_invite, R.id.btn_container_cart,
                R.id.btn_container_mine, R.id.btn_container_home};
        Class<?>[] screens = {FreeFragment.class, InviteFriendFragment.class, ShoppingCartFragment.class,
                MineFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(main.findViewById(tabs[i]));
            assertTrue(main.findViewById(tabs[i]).isSelected());
            for (Class<?> screen : screens) {
                BaseFragment tab = root.findChildFragment((Class<BaseFragment>) screen);
                // After each click exactly one child screen may be support-visible, the one paired
                // with the clicked tab; the simple name in the message tells which check failed.
                assertEquals(screen.getSimpleName(), screen == screens[i], tab.isSupportVisible());
            }
        }
        WebViewFragment page = WebViewFragment.Companion.newInstance(new android.os.Bundle());
        // Posting a StartBrotherEvent on RxBus is how a page opens over the host; idle delivers it
        // on the main looper before top is read.
        RxBus.getInstance().post(new StartBrotherEvent(page));
        idle();
        assertEquals(page, top(main));
    }

    @Test
    public void aLinkExtraOpensTheWebPageAsRootAndANewLinkOnTop() throws Exception {
        AppDriver.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("link", "http://app.example/news.html");
        // setup drives the activity up to resumed with the link extra already in its launch
        // intent, so the web page becomes the first page shown.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        WebViewFragment first = (WebViewFragment) top(controller.get());
        // getMContent is the fragment's WebView, and its shadow records the last URL it was asked
        // to load.
        assertEquals("http://app.example/news.html", shadowOf(first.getMContent()).getLastLoadedUrl());

        // newIntent delivers a second link to the running activity, which must push a new
        // WebViewFragment instead of reloading the first.
        controller.newIntent(new Intent().putExtra("link", "http://app.example/sale.html"));
        idle();
        WebViewFragment second = (WebViewFragment) top(controller.get());
        assertFalse(first == second);
        assertEquals("http://app.example/sale.html", shadowOf(second.getMContent()).getLastLoadedUrl());
    }

    /** The last dialog of the class shown (the home tab may ask for permissions meanwhile). */
    private static Dialog shown(Class<? extends Dialog> type) {
        Dialog last = null;
        // Keeps overwriting so that the last matching dialog wins; returns null when none was
        // shown, and the callers then fail on first use.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (type.isInstance(dialog)) last = dialog;
        return last;
    }

    private static void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is empty; only the clip text matters to the app.
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
    }

    @Test
    public void aCopiedGoodsCommandShowsTheFoundDialogWhoseDetailsOpenTheGoods() throws Exception {
        // The copied text embeds a goods code between yuan signs, and the detail page's good_id
        // argument must equal that code.
        copy("快来看 ￥tb1001￥ 每日坚果");
        MainActivity main = AppDriver.startMain();
        Dialog found = shown(BaimiSearchDialog.class);
        assertTrue(found.isShowing());
        click(found.findViewById(R.id.tv_baimi_details));
        // The details button closes the found dialog before opening the detail page.
        assertFalse(found.isShowing());
        ShoppingDetailsFragment details = (ShoppingDetailsFragment) top(main);
        assertEquals("tb1001", details.getArguments().getString("good_id"));
    }

    @Test
    public void copiedTextNoMallHasShowsTheNotFoundDialog() throws Exception {
        copy("一款谁也没有的商品");
        AppDriver.startMain();
        Dialog pick = shown(EjectSearchDialog.class);
        // rl_search_jd picks one mall in the choice dialog, which closes; that search finds
        // nothing, so the not-found dialog follows.
        click(pick.findViewById(R.id.rl_search_jd));
        assertFalse(pick.isShowing());
        Dialog notFound = shown(GoodsNotFoundDialog.class);
        assertTrue(notFound.isShowing());
        click(notFound.findViewById(R.id.btn_dialog_positive));
        assertFalse(notFound.isShowing());
    }
}
