/*
 * Checks EmptyStateAdapter, a wrapper around a BaseAdapter that shows a single empty view while
 * the wrapped list has no items, and the wrapped rows once it has some. A plain RecyclerView in a
 * bare activity holds the wrapper. After each change the test idles the main looper so layout runs
 * before the child views are counted and read.
 */
package com.renvafen.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvafen.adapter.recycler.BaseAdapter;
import com.renvafen.adapter.recycler.holder.BaseViewHolder;
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmptyStateAdapterTest {

    /**
     * Reads text1 of the list's child at that on-screen position; both the empty layout and the
     * row layout contain that id.
     */
    private static String text(RecyclerView list, int child) {
        return ((TextView) list.getChildAt(child).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void showsTheEmptyViewForAnEmptyListAndTheRowsOnceItHasItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);

        List<String> items = new ArrayList<>();
        BaseAdapter<String> rows = new BaseAdapter<String>(activity, items, android.R.layout.simple_list_item_1) {
            @Override
            protected void convert(BaseViewHolder holder, String item, int position) {
                // Each row shows its string in text1 of simple_list_item_1.
                holder.setText(android.R.id.text1, item);
            }
        };
        EmptyStateAdapter wrapper = new EmptyStateAdapter(activity, rows) {
            @Override
            protected void onBindEmptyView(View emptyView) {
                ((TextView) emptyView.findViewById(android.R.id.text1)).setText("nothing yet");
            }
        };
        // The empty view uses simple_list_item_2, a layout different from the rows' layout, and
        // onBindEmptyView fills its text1.
        wrapper.setEmptyView(android.R.layout.simple_list_item_2);
        list.setAdapter(wrapper);
        shadowOf(Looper.getMainLooper()).idle();

        // With no items, exactly one child is laid out, and it shows the text set in
        // onBindEmptyView.
        assertEquals(1, list.getChildCount());
        assertEquals("nothing yet", text(list, 0));
        // The empty view's height equals the list's height, so it fills the whole list instead of
        // taking one row's height.
        assertEquals(list.getHeight(), list.getChildAt(0).getHeight());

        // The callers change their own list and notify the adapter they hold.
        items.add("first");
        items.add("second");
        // The notify goes to the wrapped adapter, not the wrapper, yet the wrapper must drop its
        // empty view and show both rows.
        rows.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getChildCount());
        assertEquals("first", text(list, 0));
        assertEquals("second", text(list, 1));
    }
}
