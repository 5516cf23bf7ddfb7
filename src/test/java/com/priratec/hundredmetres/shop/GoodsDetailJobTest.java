/*
 * Opens the first goods of the Free tab and checks that its detail fragment fills each section
 * from the seeded data. The sections are the title, the banner pager and its counter, the price,
 * sales, coupon, buyer comments, graphic details and guesses. Pressing buy must then copy a text
 * ending in the goods title to the clipboard and show the not-installed toast for the partner app.
 * The two private helpers look up a view by id inside the detail fragment's view and read either
 * its text or its adapter's item count.
 */
package com.priratec.hundredmetres.shop;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.ui.MainActivity;
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J39 a product's detail, bought on the partner app. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailJobTest {

    @Test
    public void detailShowsTheGoodsAndBuyCopiesTheCommand() throws Exception {
        AppDriver.loginAs("13900003901");
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_free));
        RecyclerView grid = main.findViewById(R.id.rv_goods_tab_category);
        click(grid.getChildAt(0));
        ShoppingDetailsFragment detail = (ShoppingDetailsFragment) top(main);
        TextView name = detail.getView().findViewById(R.id.tv_goods_details_name);
        // The title keeps its leading spaces, so the whole padded string is compared.
        assertEquals("     每日坚果礼盒 30袋", name.getText().toString());
        // With one banner image the counter reads 1/1 and the pager holds one page, and the two
        // checks must agree.
        assertEquals("1/1", text(detail, R.id.tv_banner_count));
        assertEquals(1, ((ViewPager) detail.getView().findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals("￥29.9", text(detail, R.id.tv_stock_price));
        assertEquals("已售8120件", text(detail, R.id.tv_goods_details_sales));
        assertEquals("30", text(detail, R.id.tv_coupon_amount));
        // The counts come from the adapters, not from laid-out children, so rows outside the
        // visible area still count.
        assertEquals(5, count(detail, R.id.rv_buyers_comments));
        assertEquals(2, count(detail, R.id.rv_graphic_details));
        assertTrue(count(detail, R.id.rv_market_guess) > 0);

        click(detail.getView().findViewById(R.id.btn_buy_shop));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the end of the clip is checked, so the text before the title is not fixed by this
        // test.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("每日坚果礼盒 30袋"));
        // The toast comes after the copy, so the clipboard check above holds even though the
        // partner app cannot be opened.
        assertEquals("暂未安装该App", AppDriver.toast());
    }

    /**
     * Assumes the id exists in the detail view and is a TextView; a wrong id ends in a
     * NullPointerException or ClassCastException.
     */
    private static String text(ShoppingDetailsFragment detail, int id) {
        return ((TextView) detail.getView().findViewById(id)).getText().toString();
    }

    /**
     * Returns the adapter's item count; the view must be a RecyclerView with an adapter already
     * set.
     */
    private static int count(ShoppingDetailsFragment detail, int id) {
        return ((RecyclerView) detail.getView().findViewById(id)).getAdapter().getItemCount();
    }
}
