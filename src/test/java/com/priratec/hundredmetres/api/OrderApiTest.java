/*
 * Exercises the order and address endpoints as a new user. The setup builds a phone number from
 * the clock, logs it in with the code the server last sent, and stores the token. One test places
 * a charge order, sees it first in a list, cancels it, and has a second cancel refused. The other
 * test checks that a new default address replaces the old one, that a bad address is rejected, and
 * that deleting the default leaves none.
 */
package com.priratec.hundredmetres.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.priratec.hundredmetres.UserPrefs;
import com.priratec.hundredmetres.model.AddressListEntity;
import com.priratec.hundredmetres.model.HttpResult;
import com.priratec.hundredmetres.model.MultiPageEntity;
import com.priratec.hundredmetres.model.OrderInfoEntity;
import com.priratec.hundredmetres.model.OrderListEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OrderApiTest {
    private ApiService api;

    /** Logs a new user in, so each test starts with no orders and no addresses. */
    @Before
    public void login() throws Exception {
        BackendServer server = ApiTestServer.get();
        api = ApiClient.Companion.getService();
        // The phone is 139 followed by nanoTime modulo 10^8, zero-padded to eight digits. For
        // example, a remainder of 12345 yields 13900012345, an eleven-digit number that usually
        // differs between runs.
        String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
        api.sendLoginCode(phone).blockingFirst();
        String token = api.login(phone, server.lastCode(phone), "", "", "", "", "", "").blockingFirst().getData().getUser_token();
        UserPrefs.Companion.getInstance().setUserToken(token);
    }

    @Test
    public void paidOrderWaitsForPaymentAndCancellingMovesItOutOfItsTab() {
        OrderInfoEntity order = api.createChargeOrder("小明", "13900000000", "北京市-北京市-海淀区", "110108", "1", "1", "1301",
                0, "1", "1-2-3", "", "0", "0", "", "").blockingFirst().getData();
        // The test server prices this order at "2.00" with status 2, and getOrderList(1, 1, 10) is
        // expected to show it as its first row.
        assertEquals(2, order.getStatus());
        assertEquals("2.00", order.getPay_price());
        List<OrderListEntity> toPlace = api.getOrderList(1, 1, 10).blockingFirst().getData().getList();
        assertEquals(order.getOrder_number(), toPlace.get(0).getOrder_number());

        assertEquals(0, api.cancelOrder(order.getOrder_number()).blockingFirst().getCode());
        // After the cancel, the same list call returns no rows. A second cancel on that order
        // number is answered with the server's not-cancellable message instead of code 0.
        assertEquals(0, api.getOrderList(1, 1, 10).blockingFirst().getData().getList().size());
        assertEquals("订单当前状态不可取消", api.cancelOrder(order.getOrder_number()).blockingFirst().getMessage());
    }

    @Test
    public void aNewDefaultAddressReplacesTheOldAndADeletedOneIsGone() {
        // Both addresses pass 1 as the last argument, so the later one must become the default.
        // The list's second row then reports is_default 0.
        api.addAddress("甲", "13900000001", "北京市-北京市-海淀区", "110108", "1", "1", "1301", 1).blockingFirst();
        api.addAddress("乙", "13900000002", "北京市-北京市-海淀区", "110108", "1", "2", "2501", 1).blockingFirst();
        AddressListEntity second = api.getDefaultAddress().blockingFirst().getData();
        assertEquals("乙", second.getName());
        MultiPageEntity<AddressListEntity> page = api.getAddressList(1, 10).blockingFirst().getData();
        assertEquals(2, page.getList().size());
        assertEquals(0, page.getList().get(1).is_default());

        // This address is refused with the server's room-not-found message, which is checked by
        // text only.
        HttpResult<Object> bad = api.addAddress("丙", "1", "x", "110108", "1", "1", "2501", 0).blockingFirst();
        assertEquals("寝室不存在", bad.getMessage());

        api.deleteAddress(second.getId()).blockingFirst();
        // Once the default address is deleted, getDefaultAddress returns null data instead of
        // falling back to the address that remains.
        assertNull(api.getDefaultAddress().blockingFirst().getData());
    }
}
