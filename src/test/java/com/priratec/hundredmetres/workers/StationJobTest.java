/*
 * Runs the courier station's workspace. It checks the preselected school, then switches to the
 * second school in the picker dialog. It sorts S511 from the waiting page, so the server sets its
 * status to 2 and it shows on the transport page, then deletes S512 from the completed page. A
 * floor row is clicked on each page before the order rows under it are looked for.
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

/** J51 the courier station's workspace: pick a school, sort, delete a completed order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StationJobTest {

    @Test
    public void thePickedSchoolsPackageIsSortedAndACompletedOrderDeleted() throws Exception {
        Workspace w = Workspace.open("13800000002");
        TextView school = w.top().getView().findViewById(R.id.tv_select_school);
        assertEquals("示例理工学院", school.getText().toString());
        // No 2号楼 row is on the first page before the switch, which ties the packages found later
        // to the picked school.
        assertNull(withText(w.page(0), "2号楼"));
        // Index 1 is the wheel's second row; Workspace.pick sets it on the newest dialog's
        // NumberPicker and presses 确定.
        Workspace.pick(school, 1);
        assertEquals("示例大学", school.getText().toString());

        View waiting = w.page(0);
        click(Workspace.row(waiting, "6层"));
        Workspace.confirm(Workspace.row(waiting, "代拿编号  S511"), R.id.btn_menu_right);
        // The status is read from the server table, and the next line checks that the row also
        // left the waiting list.
        assertEquals(2, status("511"));
        assertNull(withText(waiting, "代拿编号  S511"));
        View transporting = w.page(1);
        click(Workspace.row(transporting, "6层"));
        assertNotNull(withText(transporting, "代拿编号  S511"));

        View completed = w.page(3);
        Workspace.confirm(Workspace.row(completed, "代拿编号  S512"), R.id.btn_order_menu);
        assertNull(withText(completed, "代拿编号  S512"));
    }
}
