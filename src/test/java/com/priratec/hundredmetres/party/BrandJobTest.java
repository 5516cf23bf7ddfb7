/*
 * Checks brand specials reached from the free tab. The first category page lists brand cards; a
 * goods slot on a card opens that item's detail, and the card itself opens the brand page with its
 * description and goods. Pages.page reaches the category page through the pager adapter, and
 * Pages.names reads the goods names a list shows.
 */
package com.priratec.hundredmetres.party;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.idle;
import static com.priratec.hundredmetres.AppDriver.top;
import static com.priratec.hundredmetres.party.Pages.names;
import static com.priratec.hundredmetres.party.Pages.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.ui.MainActivity;
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment;
import com.priratec.hundredmetres.ui.party.BrandColumnDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** J36 brand specials: brands of a category from third/tbBrandInfo, a brand's goods from third/tbBrandGoodsList. */
@RunWith(RobolectricTestRunner.class)
public class BrandJobTest {

    @Test
    public void brandCardShowsItsGoodsAndOpensTheBrandPage() throws Exception {
        AppDriver.loginAs("13800000361");
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_free));
        click(main.findViewById(R.id.ll_tao_snap_up));
        // Page 0 of the category pager holds the first category's brand list, and its first child
        // is the first brand card.
        RecyclerView food = page(top(main).getView(), R.id.view_pager_various, 0).findViewById(R.id.rv_brand_column_list);
        View card = food.getChildAt(0);
        assertEquals("果园小铺", ((TextView) card.findViewById(R.id.tv_brand_name)).getText().toString());
        assertEquals("手撕全麦面包 1kg", ((TextView) card.findViewById(R.id.tv_brand_goods_name2)).getText().toString());
        // The card's second goods slot opens the detail of that item, whose id is passed as
        // good_id.
        click(card.findViewById(R.id.ll_brand_goods2));
        assertEquals("tb1002", ((ShoppingDetailsFragment) top(main)).getArguments().getString("good_id"));

        // Back plus idle return to the list, and the card view found earlier is used again for the
        // next click.
        main.onBackPressed();
        idle();
        click(card);
        BrandColumnDetailsFragment brand = (BrandColumnDetailsFragment) top(main);
        assertEquals("精选坚果与烘焙零食，当天发货。",
                ((TextView) brand.getView().findViewById(R.id.tv_brand_details_desc)).getText().toString());
        RecyclerView goods = brand.getView().findViewById(R.id.rv_brand_column_details);
        // The brand page lists all three goods of the brand in this order.
        assertEquals(Arrays.asList("每日坚果礼盒 30袋", "手撕全麦面包 1kg", "麻辣辣条 20包"), names(goods));
        // Clicking the third row also opens the item detail.
        click(goods.getChildAt(2));
        assertTrue(top(main) instanceof ShoppingDetailsFragment);
    }
}
