/*
 * Runs the shop flow through the main activity. It opens the Free tab, taps the first goods tile
 * to reach its detail, adds the goods to the cart, returns home, and then checks the Cart tab's
 * list and its recommendation list. It then opens the row's swipe menu and deletes the item.
 * Finally it checks that both the on-screen adapter and the backend's cart list are empty.
 */
package com.priratec.hundredmetres.shop;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.top;
import static com.priratec.hundredmetres.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.ui.MainActivity;
import com.priratec.hundredmetres.ui.main.MainFragment;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J41 goods added from their detail show in the Cart tab; a swipe-delete removes them. */
@RunWith(RobolectricTestRunner.class)
public class CartJobTest {

    @Test
    public void addedGoodsShowInTheCartUntilSwipeDeleted() throws Exception {
        AppDriver.loginAs("13900004101");
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_free));
        // The first child of the category grid is the goods this account sees first, and the text
        // assertion on the cart row expects it to be the nut gift box.
        click(((RecyclerView) main.findViewById(R.id.rv_goods_tab_category)).getChildAt(0));
        click(top(main).getView().findViewById(R.id.ll_add_card));
        assertEquals("已加入购物车", AppDriver.toast());
        click(top(main).getView().findViewById(R.id.ll_back_home));
        // MainFragment must be back on top here, or the bottom cart tab clicked next is not the
        // one on screen.
        assertTrue(top(main) instanceof MainFragment);

        click(main.findViewById(R.id.btn_container_cart));
        RecyclerView cart = main.findViewById(R.id.rv_swipe_menu);
        // A count of exactly one fails if the add was stored twice or not at all.
        assertEquals(1, cart.getAdapter().getItemCount());
        assertNotNull(withText(cart, "每日坚果礼盒 30袋"));
        assertTrue(((RecyclerView) main.findViewById(R.id.rv_shop_cart_guess)).getAdapter().getItemCount() > 0);

        SwipeMenuLayout row = (SwipeMenuLayout) cart.getChildAt(0);
        // The open is animated, so the menu reports open only after pending looper work has run
        // and the scroller has been advanced.
        row.smoothOpenRightMenu();
        AppDriver.idle();
        row.computeScroll(); // the drawing pass that moves a scroller doesn't run here
        assertTrue(row.isMenuOpen());
        // The delete label carries padding spaces and must match exactly; the click goes to the
        // label's parent view.
        click((View) withText(row, "  删除  ").getParent());
        assertEquals("删除成功", AppDriver.toast());
        assertEquals(0, cart.getAdapter().getItemCount());
        // The cart list is read straight from the backend, so an empty result shows that the
        // delete reached the server and did not only change the adapter.
        assertEquals(0, AppDriver.api().getCartList(1, 10).blockingFirst().getData().getList().size());
    }
}
