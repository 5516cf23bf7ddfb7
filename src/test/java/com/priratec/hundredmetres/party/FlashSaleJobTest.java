package com.priratec.hundredmetres.party;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.idle;
import static com.priratec.hundredmetres.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.ui.MainActivity;
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment;
import com.priratec.hundredmetres.ui.party.LimitedTimeSecondsKillFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J34 flash sales: the slots come from third/tbPanicBuying, a started slot's goods open the detail. */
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
        assertEquals(4, pager.getAdapter().getCount());

        pager.setCurrentItem(3);
        idle();
        RecyclerView tomorrow = page(pager, 3).findViewById(R.id.rv_limited_kill_list);
        assertEquals(2, tomorrow.getAdapter().getItemCount());
        click(tomorrow.getChildAt(0));
        assertEquals("秒杀还未开始", AppDriver.toast());
        assertTrue(top(main) instanceof LimitedTimeSecondsKillFragment);

        pager.setCurrentItem(0);
        idle();
        RecyclerView midnight = page(pager, 0).findViewById(R.id.rv_limited_kill_list);
        assertEquals(3, midnight.getAdapter().getItemCount());
        click(midnight.getChildAt(0));
        assertTrue(top(main) instanceof ShoppingDetailsFragment);
    }

    static android.view.View page(ViewPager pager, int index) {
        return ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView();
    }
}
