/*
 * Shows a year wheel in the shared bottom popup. A Calendar keeps the date passed to setTime, or
 * the creation time if setTime is never called. Confirm replaces only the year, so the month, day
 * and time of day stay as set.
 */
package com.renvafen.pickerview;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/** A bottom popup for picking a time; the YEAR type has one column of years. */
public class TimePickerView extends BasePickerView {
    public enum Type {
        YEAR
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final NumberPicker year;
    private final Calendar calendar = Calendar.getInstance();
    private OnTimeSelectListener listener;

    public TimePickerView(Context context, Type type) {
        super(context);
        year = new NumberPicker(context);
        year.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        columns.addView(year, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /** The years offered, both ends included. */
    public void setRange(int startYear, int endYear) {
        // Both ends are wheel values, so the wheel shows the years themselves and getValue returns
        // a year directly.
        year.setMinValue(startYear);
        year.setMaxValue(endYear);
    }

    public void setTime(Date date) {
        calendar.setTime(date);
        // Only the year is shown, but the full date stays in the calendar for confirm.
        year.setValue(calendar.get(Calendar.YEAR));
    }

    public void setCyclic(boolean cyclic) {
        year.setWrapSelectorWheel(cyclic);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    void onConfirm() {
        // Keeps every other field from setTime and changes only the year before passing the date
        // to the listener.
        calendar.set(Calendar.YEAR, year.getValue());
        if (listener != null) listener.onTimeSelect(calendar.getTime());
    }
}
