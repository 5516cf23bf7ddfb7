/*
 * Checks four themed goods channels opened from tiles on the free tab. open logs in, starts
 * MainActivity into the main field, clicks the tile and returns the view of the screen on top.
 * opensDetail then clicks the first row of a list and expects the item detail, so it relies on
 * open having run earlier in the same test. Each test checks the order of the goods through
 * Pages.names.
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J37 themed channels: daily hot picks, the 聚划算 module, 9.9 free shipping and big coupons. */
@RunWith(RobolectricTestRunner.class)
public class ThemedChannelJobTest {

    /**
     * Set by open and read by opensDetail; JUnit makes a fresh instance for each test, so the
     * field never carries over between tests.
     */
    private MainActivity main;

    private View open(String phone, int tile) throws Exception {
        AppDriver.loginAs(phone);
        main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_free));
        click(main.findViewById(tile));
        return top(main).getView();
    }

    private void opensDetail(RecyclerView list) {
        click(list.getChildAt(0));
        assertTrue(top(main) instanceof ShoppingDetailsFragment);
    }

    @Test
    public void dailyHotListsTaobaoBestSellers() throws Exception {
        RecyclerView list = open("13800000371", R.id.ll_shake_well_goods).findViewById(R.id.rv_various_module_list);
        // Only the first three names are checked.
        assertEquals(Arrays.asList("麻辣辣条 20包", "手撕全麦面包 1kg", "快充数据线 2米"), names(list).subList(0, 3));
        opensDetail(list);
    }

    @Test
    public void moduleTabsListTheModuleGoodsOfTheirCategory() throws Exception {
        View modules = open("13800000372", R.id.ll_jhs_module);
        ((ViewPager) modules.findViewById(R.id.view_pager_various)).setCurrentItem(1);
        idle();
        RecyclerView food = page(modules, R.id.view_pager_various, 1).findViewById(R.id.rv_various_module_list);
        assertEquals(Arrays.asList("每日坚果礼盒 30袋", "手撕全麦面包 1kg"), names(food));
        opensDetail(food);
    }

    @Test
    public void nineDollarTabsKeepToTheirPriceBand() throws Exception {
        View nine = open("13800000373", R.id.ll_jiu_module);
        // Clicking the five tab limits the list to that price band, and the same list view is read
        // afterwards.
        click(nine.findViewById(R.id.tv_five_dollor));
        RecyclerView list = nine.findViewById(R.id.rv_goods_nine_dollor);
        assertEquals(Arrays.asList("麻辣辣条 20包", "化妆棉 200片"), names(list));
        opensDetail(list);
    }

    @Test
    public void bigCouponsListBiggestCouponFirst() throws Exception {
        RecyclerView list = open("13800000374", R.id.ll_dae_module).findViewById(R.id.rv_big_stamps_list);
        // Only the first two names are checked, the ones with the biggest coupons.
        assertEquals(Arrays.asList("法式方领连衣裙", "碎花连衣裙 夏季"), names(list).subList(0, 2));
        opensDetail(list);
    }
}
