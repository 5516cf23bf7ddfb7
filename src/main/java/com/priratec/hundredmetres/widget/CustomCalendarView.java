package com.priratec.hundredmetres.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratec.hundredmetres.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A month calendar: a title with the month and arrows to the previous and next month, then the
 * days in weeks starting on Sunday. A tap on a day selects it; the arrows change the month and
 * select its first day. Days given a status above 0 (setDateStatus, by day of the month) are
 * marked; changing the month clears the marks. The listener hears of both kinds of change.
 */
public class CustomCalendarView extends LinearLayout {

    /** Told after the user selects a day or changes the month. */
    public interface CalendarSelectListener {
        void onDaySelected();

        void onMonthChanged();
    }

    private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private final Calendar month = Calendar.getInstance();
    private final Calendar selected = Calendar.getInstance();
    private final Map<String, Integer> statuses = new HashMap<>();
    private final TextView title;
    private final LinearLayout weeks;
    private CalendarSelectListener listener;

    public CustomCalendarView(Context context) {
        this(context, null);
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        month.set(Calendar.DAY_OF_MONTH, 1);

        LinearLayout header = row();
        TextView previous = cell("‹");
        title = cell("");
        TextView next = cell("›");
        header.addView(previous);
        header.addView(title, new LayoutParams(0, dp(40), 3));
        header.addView(next);
        addView(header);
        previous.setOnClickListener(v -> changeMonth(-1));
        next.setOnClickListener(v -> changeMonth(1));

        LinearLayout names = row();
        for (String name : WEEK_DAYS) {
            TextView day = cell(name);
            day.setTextColor(getResources().getColor(R.color.text_summary_color));
            names.addView(day);
        }
        addView(names);

        weeks = new LinearLayout(context);
        weeks.setOrientation(VERTICAL);
        addView(weeks);
        refresh();
    }

    public void setOnCalendarSelectListener(CalendarSelectListener listener) {
        this.listener = listener;
    }

    /** The selected day. */
    public Date getSelectDay() {
        return selected.getTime();
    }

    /** The first day of the shown month. */
    public Date getSelectMonth() {
        return month.getTime();
    }

    /** Marks a day of the shown month ("7" for the 7th) with a status; 0 or less is no mark. */
    public void setDateStatus(String day, int status) {
        statuses.put(day, status);
        refresh();
    }

    private void changeMonth(int delta) {
        month.add(Calendar.MONTH, delta);
        selected.setTime(month.getTime());
        statuses.clear();
        refresh();
        if (listener != null) listener.onMonthChanged();
    }

    private void selectDay(int day) {
        selected.setTime(month.getTime());
        selected.set(Calendar.DAY_OF_MONTH, day);
        refresh();
        if (listener != null) listener.onDaySelected();
    }

    private void refresh() {
        title.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
        weeks.removeAllViews();
        int blanks = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        boolean selectedHere = selected.get(Calendar.YEAR) == month.get(Calendar.YEAR)
                && selected.get(Calendar.MONTH) == month.get(Calendar.MONTH);
        LinearLayout week = null;
        for (int i = 0; i < blanks + days || i % 7 != 0; i++) {
            if (i % 7 == 0) {
                week = row();
                weeks.addView(week);
            }
            int day = i - blanks + 1;
            if (day < 1 || day > days) {
                week.addView(cell(""));
                continue;
            }
            TextView cell = cell(String.valueOf(day));
            Integer status = statuses.get(String.valueOf(day));
            if (selectedHere && selected.get(Calendar.DAY_OF_MONTH) == day) {
                cell.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                cell.setTextColor(Color.WHITE);
            } else if (status != null && status > 0) {
                cell.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                cell.setTextColor(Color.WHITE);
            }
            final int chosen = day;
            cell.setOnClickListener(v -> selectDay(chosen));
            week.addView(cell);
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private TextView cell(String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(getResources().getColor(R.color.text_primary_color));
        cell.setLayoutParams(new LayoutParams(0, dp(40), 1));
        return cell;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
