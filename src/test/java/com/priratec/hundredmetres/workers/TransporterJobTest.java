/*
 * Runs the transporter's workspace. T491 is sorted from the waiting page, then sent with the
 * one-key transport button once its building row is selected, and T492 is deleted from the
 * completed page. The file also holds status, the helper the other worker tests import to read an
 * order's status from the test server's orders table.
 */
package com.priratec.hundredmetres.workers;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.ServerTables;

/** J49 the transporter's workspace: sort, one-key transport, delete a completed order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TransporterJobTest {

    @Test
    public void aSortedPackageIsTransportedByOneKeyAndACompletedOrderIsDeleted() throws Exception {
        Workspace w = Workspace.open("13800000003");
        View waiting = w.page(0);
        click(Workspace.row(waiting, "1号楼 4层"));
        Workspace.confirm(Workspace.row(waiting, "代拿编号  T491"), R.id.btn_menu_right);
        assertEquals(2, status("491"));

        View transporting = w.page(1);
        // With no building selected, the button only shows a refusal toast and changes nothing.
        click(transporting.findViewById(R.id.btnAKeyTransport));
        assertEquals("请选择运输订单", AppDriver.toast());
        // Clicking the building row here lets T491's row be found; it is not what selects the
        // building for transport.
        click(Workspace.row(transporting, "1号楼 4层"));
        assertNotNull(withText(transporting, "代拿编号  T491"));
        View building = Workspace.row(transporting, "1号楼 4层");
        // The rl_floor_click view inside the building row, not the row itself, is clicked to
        // select the building before the one-key transport.
        click(building.findViewById(R.id.rl_floor_click));
        click(transporting.findViewById(R.id.btnAKeyTransport));
        assertEquals("运输成功", AppDriver.toast());
        assertEquals(4, status("491"));
        // A second press right after a successful transport gets the same refusal, so the
        // selection does not carry over to another transport.
        click(transporting.findViewById(R.id.btnAKeyTransport));
        assertEquals("请选择运输订单", AppDriver.toast());
        View delivering = w.page(2);
        click(Workspace.row(delivering, "1号楼 4层"));
        assertNotNull(withText(delivering, "代拿编号  T491"));

        View completed = w.page(3);
        Workspace.confirm(Workspace.row(completed, "代拿编号  T492"), R.id.btn_order_menu);
        assertNull(withText(completed, "代拿编号  T492"));
    }

    /**
     * Finds the orders row whose id equals orderId through ServerTables.row and reads its status
     * field as an int. An unknown id gives a null row, so the call throws and the test fails.
     */
    static int status(String orderId) throws Exception {
        return ServerTables.row(AppDriver.server(), "orders", "id", orderId).get("status").getAsInt();
    }
}
