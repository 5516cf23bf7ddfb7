/*
 * Shows three NumberPickers side by side, filled with strings built from the option lists.
 * setPicker stores the lists, hides the columns whose list is null, resets the first wheel and
 * refills all three. With linkage on, moving a wheel refills the wheels after it, so a change in
 * the first rebuilds the second and third. Confirm reports all three wheel values, and a hidden
 * wheel reports 0 because it holds only one blank entry.
 */
package com.renvafen.pickerview;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.renvafen.pickerview.model.IPickerViewData;

import java.util.Collections;
import java.util.List;

/**
 * A bottom popup with one to three wheel columns. With linkage the second column lists
 * {@code options2.get(first)} and the third {@code options3.get(first).get(second)}, following the
 * columns before them; without it they list the first sub-lists. Confirm reports the indexes.
 */
public class OptionsPickerView<T> extends BasePickerView {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3);
    }

    private final NumberPicker[] wheels = new NumberPicker[3];
    /**
     * Wrap setting per wheel, applied again on every refill.
     */
    private final boolean[] cyclic = {true, true, true};
    /**
     * Empty until setPicker, so the first wheel starts with one blank entry.
     */
    private List<T> options1 = Collections.emptyList();
    private List<? extends List<T>> options2;
    private List<? extends List<? extends List<T>>> options3;
    private boolean linkage = true;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        super(context);
        for (int i = 0; i < wheels.length; i++) {
            final int column = i;
            wheels[i] = new NumberPicker(context);
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // A change in the last wheel calls refresh(3), which refills nothing.
                    if (linkage) refresh(column + 1);
                }
            });
            columns.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setPicker(List<T> items) {
        // The single-list form keeps the current linkage setting.
        setPicker(items, null, null, linkage);
    }

    public void setPicker(List<T> items, List<? extends List<T>> items2, boolean linkage) {
        setPicker(items, items2, null, linkage);
    }

    public void setPicker(List<T> items, List<? extends List<T>> items2,
                          List<? extends List<? extends List<T>>> items3, boolean linkage) {
        this.options1 = items;
        this.options2 = items2;
        this.options3 = items3;
        this.linkage = linkage;
        wheels[1].setVisibility(items2 == null ? NumberPicker.GONE : NumberPicker.VISIBLE);
        wheels[2].setVisibility(items3 == null ? NumberPicker.GONE : NumberPicker.VISIBLE);
        // Only the first wheel is reset; the others keep their index, clamped by fill to their new
        // lists.
        wheels[0].setValue(0);
        refresh(0);
    }

    /** The first column's items. */
    public List<T> getItems() {
        return options1;
    }

    public void setLinkage(boolean linkage) {
        // Does not refill; the setting takes effect at the next wheel change or setPicker.
        this.linkage = linkage;
    }

    public void setCyclic(boolean cyclic) {
        setCyclic(cyclic, cyclic, cyclic);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        cyclic[0] = cyclic1;
        cyclic[1] = cyclic2;
        cyclic[2] = cyclic3;
        // Applied now as well as on each later fill.
        for (int i = 0; i < wheels.length; i++) wheels[i].setWrapSelectorWheel(cyclic[i]);
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    @Override
    void onConfirm() {
        if (listener != null) {
            listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue());
        }
    }

    /** Refills the columns from {@code from} on, keeping each index within its new list. */
    private void refresh(int from) {
        for (int i = from; i < wheels.length; i++) fill(wheels[i], column(i), cyclic[i]);
    }

    private List<T> column(int i) {
        // Without linkage both indexes are 0, so the second and third columns always list the
        // first sub-lists.
        int first = linkage ? wheels[0].getValue() : 0;
        int second = linkage ? wheels[1].getValue() : 0;
        if (i == 0) return options1;
        // An index past the end of options2 gives null, which fill shows as one blank entry. With
        // two sub-lists and the first wheel at 3, the second column is blank.
        if (i == 1) return options2 == null || first >= options2.size() ? null : options2.get(first);
        if (options3 == null || first >= options3.size()) return null;
        List<? extends List<T>> sub = options3.get(first);
        // With first 1 and second 2 this returns options3.get(1).get(2).
        return second >= sub.size() ? null : sub.get(second);
    }

    private void fill(NumberPicker wheel, List<T> items, boolean wrap) {
        // Always at least one slot, so a null or empty list shows a single blank entry.
        String[] texts = new String[items == null || items.isEmpty() ? 1 : items.size()];
        texts[0] = "";
        for (int i = 0; items != null && i < items.size(); i++) texts[i] = text(items.get(i));
        // Keeps the old index if it still fits; a wheel at 5 refilled with three items moves to 2.
        int value = Math.min(wheel.getValue(), texts.length - 1);
        // Clearing the old strings first lets the range change to a size different from the old
        // array before the new strings are set.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(value);
        wheel.setWrapSelectorWheel(wrap);
    }

    private String text(T item) {
        // IPickerViewData items supply their own text, and other items use String.valueOf, which
        // turns null into "null".
        return item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
    }
}
