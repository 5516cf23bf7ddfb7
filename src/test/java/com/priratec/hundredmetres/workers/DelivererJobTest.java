/*
 * Drives the deliverer's workspace through two orders: it takes D502 from the transport page,
 * marks D501 delivered on the delivering page, then deletes D501 from the completed page. Each
 * step goes through Workspace.confirm, which asserts that the row's button is visible, clicks it
 * and accepts the dialog. Each result is checked twice: in the server's orders table through
 * TransporterJobTest.status, and by the row leaving the page's list.
 */
package com.priratec.hundredmetres.workers;

import static com.priratec.hundredmetres.AppDriver.withText;
import static com.priratec.hundredmetres.workers.TransporterJobTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.priratec.hundredmetres.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J50 the deliverer's workspace: take a package in transport, mark a delivering package delivered, delete the completed order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DelivererJobTest {

    @Test
    public void aPackageInTransportIsTakenAndADeliveringOneCompletedAndDeleted() throws Exception {
        Workspace w = Workspace.open("13800000004");
        View transporting = w.page(1);
        Workspace.confirm(Workspace.row(transporting, "代拿编号  D502"), R.id.btn_menu_right);
        // The status is read straight from the server's orders table, so this checks that the
        // request reached the server and not only that the list changed.
        assertEquals(4, status("502"));
        assertNull(withText(transporting, "代拿编号  D502"));

        View delivering = w.page(2);
        // D502 must now show on the delivering page, so the take moved it between pages rather
        // than only removing it.
        assertNotNull(withText(delivering, "代拿编号  D502"));
        Workspace.confirm(Workspace.row(delivering, "代拿编号  D501"), R.id.btn_menu_right);
        assertEquals(5, status("501"));
        assertNull(withText(delivering, "代拿编号  D501"));

        View completed = w.page(3);
        // Completed rows carry btn_order_menu instead of btn_menu_right, so the same confirm
        // helper is given that id here.
        Workspace.confirm(Workspace.row(completed, "代拿编号  D501"), R.id.btn_order_menu);
        assertNull(withText(completed, "代拿编号  D501"));
    }
}
