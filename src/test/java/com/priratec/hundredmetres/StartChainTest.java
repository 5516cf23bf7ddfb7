/*
 * Walks the two start-up paths. The first is the guide and the highlight screens that follow it;
 * the second is the tutorial reached from the main screen's free tab. Each step clicks a button,
 * lets the main looper run, and checks which pages show or which activity the shadow recorded as
 * started next. Robolectric does not start that next activity itself, so each test builds it by
 * hand from the recorded intent.
 */
package com.priratec.hundredmetres;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.priratec.hundredmetres.ui.HighlightedActivity;
import com.priratec.hundredmetres.ui.MainActivity;
import com.priratec.hundredmetres.ui.WelcomeActivity;
import com.priratec.hundredmetres.ui.free.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1 first-run intro and J2 the tutorial walk-through, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    /**
     * The intent Android would use to open the app, taken from the manifest's launcher entry.
     */
    private static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    @Test
    public void guideLastPageLeadsThroughHighlightsToMain() throws Exception {
        // Starts the backend replacement before any activity can reach the API.
        AppDriver.server();
        assertEquals(WelcomeActivity.class.getName(), launcher().getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup().get();
        ((ViewPager) welcome.findViewById(R.id.vp_guide)).setCurrentItem(3);
        welcome.findViewById(R.id.btn_submit).performClick();
        idle();
        // The click records that the guide has been seen.
        assertFalse(UserPrefs.Companion.getInstance().isFirstWelcome());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(HighlightedActivity.class.getName(), next.getComponent().getClassName());
        // A second read returns null, which proves the click started exactly one activity.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertTrue(welcome.isFinishing());

        HighlightedActivity highlighted = Robolectric.buildActivity(HighlightedActivity.class, next).setup().get();
        click(highlighted.findViewById(R.id.btn_next1));
        assertEquals(View.GONE, highlighted.findViewById(R.id.bg01).getVisibility());
        assertEquals(View.VISIBLE, highlighted.findViewById(R.id.bg02).getVisibility());
        // Page 2's ok button, rather than a next button, leaves the highlights for the main
        // screen.
        click(highlighted.findViewById(R.id.btn_ok2));
        assertEquals(MainActivity.class.getName(),
                shadowOf(highlighted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tutorialWalksEveryPageAndItsOkCloses() throws Exception {
        // startMain also starts the backend and waits for the tabs, so the free tab's buttons
        // exist before the clicks.
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_free));
        click(main.findViewById(R.id.ll_teach_video));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        // Five next buttons serve six pages: the i-th click hides page i and shows page i+1, so i
        // = 4 clicks btn_next5, hides bg05 and shows bg06.
        int[] next = {R.id.btn_next1, R.id.btn_next2, R.id.btn_next3, R.id.btn_next4, R.id.btn_next5};
        int[] pages = {R.id.bg01, R.id.bg02, R.id.bg03, R.id.bg04, R.id.bg05, R.id.bg06};
        for (int i = 0; i < next.length; i++) {
            click(tutorial.findViewById(next[i]));
            assertEquals(View.GONE, tutorial.findViewById(pages[i]).getVisibility());
            assertEquals(View.VISIBLE, tutorial.findViewById(pages[i + 1]).getVisibility());
        }
        // On the last page the back key must not close the tutorial; only its ok button does.
        tutorial.onBackPressed();
        assertFalse(tutorial.isFinishing());
        click(tutorial.findViewById(R.id.btn_ok6));
        assertTrue(tutorial.isFinishing());
    }
}
