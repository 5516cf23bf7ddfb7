/*
 * Checks the duty-plan calendar in a worker's workspace. It opens the plans container and finds
 * the day two days from today coloured as a planned day. It switches between the two period tabs
 * to see that the marking follows the period, then taps the day so the plan list shows only that
 * day's plans. The day is computed from today's date when the test runs, so the marked day moves
 * with the clock.
 */
package com.priratec.hundredmetres.workers;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.priratec.hundredmetres.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** J54 the duty calendar: the days with plans of the period are marked and a day lists its plans. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PlansJobTest {

    @Test
    public void aMarkedDayListsItsPlans() throws Exception {
        Workspace w = Workspace.open("13800000004");
        click(w.top().getView().findViewById(R.id.btn_container_plans));
        View plans = w.top().getView().findViewById(R.id.rv_plans_list);
        assertNotNull(withText(plans, "1号楼 3层"));

        View calendar = w.top().getView().findViewById(R.id.calendar_view);
        Calendar planned = Calendar.getInstance();
        // Two days ahead can fall in the next month. For example, the 30th of a 31-day month gives
        // the 1st, and then › is clicked once so the calendar shows that month before the day is
        // looked up.
        planned.add(Calendar.DAY_OF_MONTH, 2);
        if (planned.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) click(withText(calendar, "›"));
        // withText finds the day by its number text alone, so the month must already be the right
        // one when this runs.
        String day = String.valueOf(planned.get(Calendar.DAY_OF_MONTH));
        // A planned day is recognised by its background being a ColorDrawable whose colour equals
        // colorBlue.
        assertEquals(calendar.getResources().getColor(R.color.colorBlue), ((ColorDrawable) withText(calendar, day).getBackground()).getColor());
        View tabs = w.top().getView().findViewById(R.id.tab_plans);
        click((View) withText(tabs, "下午").getParent());
        assertNull(withText(calendar, day).getBackground()); // the deliverer's plans are all in the morning
        click((View) withText(tabs, "上午").getParent());
        // Selecting the day replaces the list: 2号楼 5层 appears and the 1号楼 3层 row shown before is
        // gone.
        click(withText(calendar, day));
        assertNotNull(withText(plans, "2号楼 5层"));
        assertNull(withText(plans, "1号楼 3层"));
    }
}
