/*
 * Checks the flash sale and half-price screens reached from the free tab. Each screen is a
 * ViewPager of time slots whose pages are lists of goods. The test switches the pager, lets queued
 * work run with idle, then reads the page's list through Pages. Tapping a row in a slot that has
 * not started only warns, while a row in a started slot opens the item detail.
 */
package com.priratec.hundredmetres.party;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.idle;
import static com.priratec.hundredmetres.AppDriver.top;
import static com.priratec.hundredmetres.party.Pages.names;
import static com.priratec.hundredmetres.party.Pages.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.ui.MainActivity;
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment;
import com.priratec.hundredmetres.ui.party.LimitedTimeSecondsKillFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J34 flash sales and half-price deals: slots from third/tbPanicBuying and third/tbHalfPirce. */
@RunWith(RobolectricTestRunner.class)
public class FlashSaleJobTest {

    @Test
    public void slotsListTheirGoodsAndOnlyStartedOnesOpenTheDetail() throws Exception {
        AppDriver.loginAs("13800000341");
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_free));
        click(main.findViewById(R.id.ll_first_single_gift));
        LimitedTimeSecondsKillFragment kill = (LimitedTimeSecondsKillFragment) top(main);
        ViewPager pager = kill.getView().findViewById(R.id.viewPager);
        // There are four slots. setCurrentItem followed by idle comes before each page's list is
        // read, so the page is shown and filled first.
        assertEquals(4, pager.getAdapter().getCount());

        pager.setCurrentItem(3);
        idle();
        RecyclerView tomorrow = page(kill.getView(), R.id.viewPager, 3).findViewById(R.id.rv_limited_kill_list);
        // Pages.names counts only rows that have a goods name, so exactly these two goods are
        // shown in the last slot.
        assertEquals(Arrays.asList("休闲直筒长裤", "化妆棉 200片"), names(tomorrow));
        click(tomorrow.getChildAt(0));
        // The toast and the unchanged top fragment show that a slot which has not started opens
        // nothing.
        assertEquals("秒杀还未开始", AppDriver.toast());
        assertTrue(top(main) instanceof LimitedTimeSecondsKillFragment);

        pager.setCurrentItem(0);
        idle();
        RecyclerView midnight = page(kill.getView(), R.id.viewPager, 0).findViewById(R.id.rv_limited_kill_list);
        // The first slot has started: it shows three goods, and tapping the first one opens its
        // detail.
        assertEquals(Arrays.asList("麻辣辣条 20包", "纯棉短袖T恤", "桌面收纳盒 3只装"), names(midnight));
        click(midnight.getChildAt(0));
        assertTrue(top(main) instanceof ShoppingDetailsFragment);
    }

    @Test
    public void halfPriceTileListsTheHalfPriceSlots() throws Exception {
        AppDriver.loginAs("13800000342");
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_free));
        click(main.findViewById(R.id.ll_banjia_module));
        View half = top(main).getView();
        // The half-price screen uses the same layout ids but has three slots; page 0 is read
        // without switching because it is the page shown first.
        assertEquals(3, ((ViewPager) half.findViewById(R.id.viewPager)).getAdapter().getCount());
        RecyclerView midnight = page(half, R.id.viewPager, 0).findViewById(R.id.rv_limited_kill_list);
        assertEquals(Arrays.asList("手撕全麦面包 1kg", "薄款针织开衫"), names(midnight));
    }
}
