/*
 * Checks the three ranking lists reached from the free tab. They sit in an outer pager, and two of
 * its pages hold an inner pager of categories. The test reads each list through Pages, checks the
 * order of the goods, then opens one item's detail.
 */
package com.priratec.hundredmetres.party;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.top;
import static com.priratec.hundredmetres.party.Pages.names;
import static com.priratec.hundredmetres.party.Pages.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.ui.MainActivity;
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J35 rankings: two-hour, all-day and hot-pick lists from third/tbRankingList, best sellers first. */
@RunWith(RobolectricTestRunner.class)
public class RankingJobTest {

    @Test
    public void eachRankingListsItsGoodsBestFirstAndOpensTheDetail() throws Exception {
        AppDriver.loginAs("13800000351");
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_free));
        click(main.findViewById(R.id.ll_bargain));
        View rushed = top(main).getView();

        // Page 0 of the outer pager is the two-hour ranking, and page 0 of its inner pager is the
        // first category.
        View realTime = page(rushed, R.id.view_pager_rushed, 0);
        RecyclerView food = page(realTime, R.id.view_pager_real_time, 0).findViewById(R.id.rv_all_kinds_list);
        assertEquals(Arrays.asList("麻辣辣条 20包", "手撕全麦面包 1kg"), names(food));

        // The all-day button is clicked before page 1 is read, so that page is shown and loaded.
        click(rushed.findViewById(R.id.btn_all_day_list));
        View allDay = page(rushed, R.id.view_pager_rushed, 1);
        RecyclerView allDayFood = page(allDay, R.id.view_pager_all_day, 0).findViewById(R.id.rv_all_kinds_list);
        assertEquals(Arrays.asList("手撕全麦面包 1kg", "麻辣辣条 20包", "每日坚果礼盒 30袋"), names(allDayFood));

        click(rushed.findViewById(R.id.btn_hot_cakes_list));
        RecyclerView hot = page(rushed, R.id.view_pager_rushed, 2).findViewById(R.id.rv_all_kinds_list);
        // Only the first three names of the hot list are checked, whatever rows follow.
        assertEquals(Arrays.asList("补水保湿面霜 50g", "每日坚果礼盒 30袋", "运动中筒袜 5双"), names(hot).subList(0, 3));
        // The first row opens the item detail.
        click(hot.getChildAt(0));
        assertTrue(top(main) instanceof ShoppingDetailsFragment);
    }
}
