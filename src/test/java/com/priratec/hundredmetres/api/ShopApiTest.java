/*
 * Checks the cart and invite-reward endpoints as users logged in through the shared driver. The
 * cart test adds an item as one user, confirms a second user's cart is empty, then switches back
 * to delete the item and has a repeat delete refused. The invite test claims a reward once, then
 * checks the refusals for a repeat claim, an unearned tier and a friend who has not ordered. The
 * same ApiService is reused across logins, so the test relies on each call acting as the user of
 * the latest loginAs.
 */
package com.priratec.hundredmetres.api;

import static com.priratec.hundredmetres.AppDriver.api;
import static com.priratec.hundredmetres.AppDriver.loginAs;
import static org.junit.Assert.assertEquals;

import com.priratec.hundredmetres.model.HttpResult;
import com.priratec.hundredmetres.model.ShoppingCartListEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopApiTest {

    @Test
    public void cartHoldsTheUsersItemsUntilDeleted() throws Exception {
        loginAs("13900000011");
        ApiService api = api();
        // The cart row's id read below is kept across the user switches, so both deletes target
        // that same row.
        api.addToCart(1, "tb1001", "", "每日坚果礼盒", "果园小铺", "8120", "59.90", "29.90", "30",
                "6", "美食", "", "", "", "", "").blockingFirst();
        List<ShoppingCartListEntity> cart = api.getCartList(1, 10).blockingFirst().getData().getList();
        assertEquals(1, cart.size());
        assertEquals("tb1001", cart.get(0).getGoods_id());

        loginAs("13900000012");
        // A second user sees none of the first user's cart items.
        assertEquals(0, api.getCartList(1, 10).blockingFirst().getData().getList().size());

        loginAs("13900000011");
        assertEquals(0, api.deleteCartItem(cart.get(0).getId()).blockingFirst().getCode());
        assertEquals(0, api.getCartList(1, 10).blockingFirst().getData().getList().size());
        // Deleting the same id again returns the not-in-cart message, which shows the row is gone.
        assertEquals("购物车中没有该商品", api.deleteCartItem(cart.get(0).getId()).blockingFirst().getMessage());
    }

    @Test
    public void anInviteRewardIsClaimedOnceAndOnlyWhenEarned() throws Exception {
        loginAs("13800000001");
        ApiService api = api();
        // Tier 1 is claimable for this user on the test server. Tier 3 needs more invites, and
        // card 7 needs the friend to have ordered.
        HttpResult<?> first = api.receiveInvite(1).blockingFirst();
        assertEquals(0, first.getCode());
        assertEquals("该奖励已领取", api.receiveInvite(1).blockingFirst().getMessage());
        assertEquals("邀请人数不足", api.receiveInvite(3).blockingFirst().getMessage());
        assertEquals("好友还未下单", api.receiveInviteCard(7).blockingFirst().getMessage());
        // After the claim, the first prize reports receive_status 3, and the invite record's first
        // page lists two entries.
        assertEquals(3, api.getInviteInfo().blockingFirst().getData().getInvite_prize().get(0).getReceive_status());
        assertEquals(2, api.getInviteRecord(1, 10).blockingFirst().getData().getList().size());
    }
}
