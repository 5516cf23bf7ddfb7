/*
 * Checks the worker-side order steps and the wallet withdrawal against the test server, switching
 * users through the shared driver. A transporter sorts order "2", has a repeated sort refused
 * because the state has moved on, then transports it. A second user completes the order, finds it
 * in the completed list, deletes it, and gets a not-found answer on a repeat delete. The wallet
 * test tries to withdraw one unit above the balance, then withdraws 0.4 and checks the new balance
 * and the newest bill.
 */
package com.priratec.hundredmetres.api;

import static com.priratec.hundredmetres.AppDriver.api;
import static com.priratec.hundredmetres.AppDriver.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.priratec.hundredmetres.model.OrderCompleteEntity;
import com.priratec.hundredmetres.model.WalletBillEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkerApiTest {

    /**
     * Linear scan that calls id.equals on each order's id, so an order with a null id simply does
     * not match.
     */
    private static boolean listed(List<OrderCompleteEntity> orders, String id) {
        for (OrderCompleteEntity order : orders) if (id.equals(order.getId())) return true;
        return false;
    }

    @Test
    public void anOrderMovesOnlyFromItsStepAndADeletedCompletedOrderLeavesTheList() throws Exception {
        loginAs("13800000003");
        ApiService transporter = api();
        assertEquals(0, transporter.sortTMOrder("2").blockingFirst().getCode());
        // The same sort sent again is refused with the state-changed message, so a step only
        // applies from the state it expects.
        assertEquals("订单状态已变更，请刷新", transporter.sortTMOrder("2").blockingFirst().getMessage());
        assertEquals(0, transporter.transportAll("2").blockingFirst().getCode());

        loginAs("13800000004");

        ApiService deliverer = api();
        // The deliverer completes the same order "2" that the transporter moved along above, so
        // these steps depend on running in this order.
        assertEquals(0, deliverer.completeDMOrder("2").blockingFirst().getCode());
        assertTrue(listed(deliverer.getDMCompleteOrder(1, 10).blockingFirst().getData().getList(), "2"));
        assertEquals(0, deliverer.deleteDMOrder("2").blockingFirst().getCode());
        assertFalse(listed(deliverer.getDMCompleteOrder(1, 10).blockingFirst().getData().getList(), "2"));
        assertEquals("订单不存在", deliverer.deleteDMOrder("2").blockingFirst().getMessage());
    }

    @Test
    public void aWithdrawalWithinTheBalanceLowersItAndShowsAsTheNewestBill() throws Exception {
        loginAs("13800000005");
        ApiService clerk = api();
        double balance = clerk.getWalletInfo().blockingFirst().getData().getWithdraw_money();
        // Asking for balance + 1 (for example 10.5 against a balance of 9.5) returns code 1. The
        // balance check below depends on this refusal leaving the balance unchanged.
        assertEquals(1, clerk.withdraw(String.valueOf(balance + 1)).blockingFirst().getCode());

        assertEquals(0, clerk.withdraw("0.4").blockingFirst().getCode());
        // The doubles are compared within 1e-9 because balance - 0.4 need not be exact in binary;
        // for example, 9.5 - 0.4 comes out near 9.1.
        assertEquals(balance - 0.4, clerk.getWalletInfo().blockingFirst().getData().getWithdraw_money(), 1e-9);
        WalletBillEntity newest = clerk.getWalletBillList(1, 1, 10).blockingFirst().getData().getList().get(0);
        // The bill at index 0 of the first page is expected to be this withdrawal: type 2, with
        // present equal to 0.4.
        assertEquals(2, newest.getType());
        assertEquals(0.4, newest.getPresent(), 1e-9);
    }
}
