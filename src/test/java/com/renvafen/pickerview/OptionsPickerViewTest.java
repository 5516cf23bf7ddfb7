/*
 * Checks OptionsPickerView's linked mode. The first column has two items, and cities holds one
 * second-column list for each of them. Moving the first wheel must refill the second wheel with
 * that item's list, and 确定 must report the chosen indexes and dismiss the picker. The wheels and
 * the confirm text are found by walking the whole view tree of the dialog the picker shows.
 */
package com.renvafen.pickerview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptionsPickerViewTest {

    /**
     * Adds the view, then each descendant depth-first, so the wheels are collected in tree order
     * and the first NumberPicker is the first column.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void linkedSecondColumnFollowsTheFirstAndConfirmReportsTheIndexes() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        OptionsPickerView<String> picker = new OptionsPickerView<>(activity);
        List<List<String>> cities = new ArrayList<>();
        cities.add(Arrays.asList("a1", "a2"));
        cities.add(Arrays.asList("b1", "b2", "b3"));
        // Holds the three indexes the listener receives; the third stays 0 because only two
        // columns are set.
        final int[] chosen = new int[3];
        // With linkage on, each first-column index takes its second column from cities; for
        // example, index 1 gives b1, b2, b3.
        picker.setPicker(Arrays.asList("a", "b"), cities, true);
        picker.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int o1, int o2, int o3) {
                chosen[0] = o1;
                chosen[1] = o2;
                chosen[2] = o3;
            }
        });
        picker.show();

        List<View> views = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        List<NumberPicker> wheels = new ArrayList<>();
        TextView confirm = null;
        for (View v : views) {
            if (v instanceof NumberPicker) wheels.add((NumberPicker) v);
            else if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) confirm = (TextView) v;
        }
        // As a user's scroll does: move the first wheel down one row, telling its listener.
        ReflectionHelpers.callInstanceMethod(wheels.get(0), "setValueInternal",
                ClassParameter.from(int.class, 1), ClassParameter.from(boolean.class, true));
        // The second wheel shows the three b entries only if the first wheel's change listener
        // ran.
        assertArrayEquals(new String[]{"b1", "b2", "b3"}, wheels.get(1).getDisplayedValues());
        // NumberPicker.setValue does not call the change listener, which is enough here because
        // the second column feeds nothing else.
        wheels.get(1).setValue(2);
        confirm.performClick();

        // 1 is b, 2 is b3, and 0 is the unused third column.
        assertArrayEquals(new int[]{1, 2, 0}, chosen);
        assertEquals(false, picker.isShowing());
    }
}
