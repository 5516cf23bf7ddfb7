/*
 * Exercises the fragment stack of BaseActivity and BaseFragment, using a host whose root is a
 * Page. It starts a second Page for a result, sets a result on it and presses back. It then checks
 * that the root is on top and visible again, received request code 7, the result code and the
 * bundle, and was not lazily initialised a second time. A second back press, with only the root
 * left, must finish the activity.
 */
package com.renvafen.fragmentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.priratec.hundredmetres.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FragmentStackTest {

    /**
     * Uses the app's main layout and loads a Page into fl_content as the root fragment once its
     * views are set up.
     */
    public static class HostActivity extends BaseActivity {
        @Override
        protected int getLayoutId() {
            return R.layout.activity_main;
        }

        @Override
        protected void initViews(Bundle savedInstanceState) {
            loadRootFragment(R.id.fl_content, new Page());
        }
    }

    /**
     * Counts onLazyInitView calls and keeps the last values passed to onFragmentResult so the test
     * can read them.
     */
    public static class Page extends BaseFragment {
        int lazyInits;
        int requestCode;
        int resultCode;
        Bundle data;

        @Override
        protected int getLayoutId() {
            return R.layout.view_loading_data_empty;
        }

        @Override
        public void onLazyInitView(Bundle savedInstanceState) {
            lazyInits++;
        }

        @Override
        public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /**
     * Runs the main-looper tasks due within one second of fake time, so posted fragment
     * transactions finish before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void poppedFragmentHandsItsResultBackAndBackClosesTheRoot() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        idle();
        Page root = (Page) activity.getTopFragment();
        assertEquals(1, root.lazyInits);

        Page picker = new Page();
        root.startForResult(picker, 7);
        idle();
        assertSame(picker, activity.getTopFragment());
        // The root stays in the stack behind the picker but is no longer visible.
        assertFalse(root.isSupportVisible());
        Bundle bundle = new Bundle();
        bundle.putString("name", "x");
        picker.setFragmentResult(Activity.RESULT_OK, bundle);
        activity.onBackPressed();
        idle();

        assertSame(root, activity.getTopFragment());
        assertTrue(root.isSupportVisible());
        // lazyInits is still 1 after the return, so coming back into view does not run the lazy
        // init again.
        assertEquals(1, root.lazyInits);
        assertEquals(7, root.requestCode);
        assertEquals(Activity.RESULT_OK, root.resultCode);
        assertEquals("x", root.data.getString("name"));

        // With only the root left, back must finish the activity rather than pop a fragment.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
