/*
 * Checks three refusals a worker sees, each by its toast: sorting an order whose status the server
 * already changed, opening a withdrawal with a zero balance, and picking a school at a station
 * that has none. Each test opens the workspace of its own phone number, whose server data sets up
 * that case.
 */
package com.priratec.hundredmetres.workers;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.toast;
import static com.priratec.hundredmetres.workers.TransporterJobTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.R;
import com.renvafen.fragmentation.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.ServerTables;

/** What the worker screens refuse: a package another worker moved first, an empty wallet, a station without schools. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class WorkerRefusalsTest {

    @Test
    public void sortingAPackageSortedMeanwhileShowsTheServersMessage() throws Exception {
        Workspace w = Workspace.open("13800000003");
        View waiting = w.page(0);
        click(Workspace.row(waiting, "2号楼 8层"));
        // The server row is changed after the list has loaded, so the screen still offers the sort
        // button while the server already holds status 2.
        ServerTables.row(AppDriver.server(), "orders", "id", "493").addProperty("status", 2);
        Workspace.confirm(Workspace.row(waiting, "代拿编号  T493"), R.id.btn_menu_right);
        assertEquals("订单状态已变更，请刷新", toast());
        // The status is still the 2 written above, so the refused request left the server row
        // unchanged.
        assertEquals(2, status("493"));
    }

    @Test
    public void aWorkerWhoEarnedNothingCannotOpenTheWithdrawal() throws Exception {
        Workspace w = Workspace.open("13800000048");
        BaseFragment main = w.top();
        click(main.getView().findViewById(R.id.btn_container_wallet));
        assertEquals("0.00", ((TextView) main.getView().findViewById(R.id.tv_withdraw_money)).getText().toString());
        click(main.getView().findViewById(R.id.btn_wallet_withdraw));
        // The balance shown just before reads 0.00, which is the case this refusal covers.
        assertEquals("可提现余额不足", toast());
        // assertSame checks that no withdraw screen was pushed and that the main fragment is still
        // on top.
        assertSame(main, w.top());
    }

    @Test
    public void aStationWithoutSchoolsSaysSoWhenPickingOne() throws Exception {
        Workspace w = Workspace.open("13800000049");
        click(w.top().getView().findViewById(R.id.tv_select_school));
        // Only the toast is checked; whether a dialog also opened is not asserted.
        assertEquals("驿站下暂无学校入驻", toast());
    }
}
