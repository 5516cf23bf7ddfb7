/*
 * Drives the app under Robolectric through two message paths: opening a message type from the Mine
 * tab's message center, and tapping a Home marquee notice to reach the full notice list. Both
 * tests start the main activity through AppDriver, click views by id, find list rows by the text
 * they show with row, and read the page on top with top. The first test also queries the API
 * afterwards to check the read state on the server.
 */
package com.priratec.hundredmetres.mine;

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
import com.priratec.hundredmetres.model.MessageTypeEntity;
import com.priratec.hundredmetres.ui.MainActivity;
import com.priratec.hundredmetres.ui.message.MessageListFragment;
import com.priratec.hundredmetres.ui.message.NoticeListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** J17 my messages by type (Mine tab) and J18 platform notices (Home's marquee). */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /** The row of the list that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Scans only the children the RecyclerView has laid out, so a row that is off-screen is
        // not found and ends in the AssertionError below.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void openingAnUnreadTypeListsItsMessagesAndMarksThemRead() throws Exception {
        // Login has to come before startMain so the Mine tab loads this seeded account's message
        // center.
        AppDriver.loginAs("13800000093");
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_mine));
        click(main.findViewById(R.id.fl_my_message));
        RecyclerView types = main.findViewById(R.id.rv_message_type);
        // This account is expected to have two message types, and the clicked row is found by the
        // latest message text it shows.
        assertEquals(2, types.getAdapter().getItemCount());
        click(row(types, "您的实名信息已审核通过"));
        assertTrue(top(main) instanceof MessageListFragment);
        assertNotNull(withText(top(main).requireView(), "您的实名信息已审核通过"));
        Map<String, MessageTypeEntity> center = AppDriver.api().getMessageCenter().blockingFirst().getData();
        // A status of 0 after opening the type is taken as read. The map is keyed by type name, so
        // a missing "system_msg" key would throw a NullPointerException here.
        assertEquals(0, center.get("system_msg").getStatus());
    }

    @Test
    public void homeMarqueeOpensTheNoticeList() throws Exception {
        // No login here, because the marquee and the notice list are expected to work without one.
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_home));
        RecyclerView marquee = main.findViewById(R.id.rv_marquee_notice);
        click(row(marquee, "新学期代取服务已恢复，欢迎下单"));
        assertTrue(top(main) instanceof NoticeListFragment);
        RecyclerView list = top(main).requireView().findViewById(R.id.rv_notice_list);
        // The list page also holds a notice other than the one clicked in the marquee.
        assertNotNull(withText(list, "寒假期间代取服务暂停，开学后恢复"));
    }
}
