/*
 * Runs the tally clerk's workspace in the same order as the station test. It checks the
 * preselected station, then picks the second station in the picker dialog. It sorts M521 so the
 * server sets its status to 2 and the order shows on the transport page under 2号楼 7层, then deletes
 * M522 from the completed page.
 */
package com.priratec.hundredmetres.workers;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.withText;
import static com.priratec.hundredmetres.workers.TransporterJobTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.priratec.hundredmetres.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J52 the tally clerk's workspace: pick a station, sort, delete a completed order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TallyClerkJobTest {

    @Test
    public void thePickedStationsPackageIsSortedAndACompletedOrderDeleted() throws Exception {
        Workspace w = Workspace.open("13800000005");
        TextView station = w.top().getView().findViewById(R.id.tv_select_station);
        assertEquals("西门驿站", station.getText().toString());
        // Index 1 is the wheel's second row, which here is 东门驿站, as the next assert checks.
        Workspace.pick(station, 1);
        assertEquals("东门驿站", station.getText().toString());

        View waiting = w.page(0);
        // M521's row is found on the waiting page without first clicking a floor row there.
        Workspace.confirm(Workspace.row(waiting, "代拿编号  M521"), R.id.btn_menu_right);
        assertEquals(2, status("521"));
        View transporting = w.page(1);
        // On the transport page the 2号楼 7层 row is clicked before M521 is looked for under it.
        click(Workspace.row(transporting, "2号楼 7层"));
        assertNotNull(withText(transporting, "代拿编号  M521"));

        View completed = w.page(3);
        Workspace.confirm(Workspace.row(completed, "代拿编号  M522"), R.id.btn_order_menu);
        assertNull(withText(completed, "代拿编号  M522"));
    }
}
