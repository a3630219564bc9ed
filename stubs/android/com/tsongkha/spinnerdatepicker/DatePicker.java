/* Stand-in for the spinner date picker (com.tsongkha, not served here): day, month and year wheels
   (NumberPickers) kept within a minimum and maximum date. */
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class DatePicker extends LinearLayout {

    private final NumberPicker day;
    private final NumberPicker month;
    private final NumberPicker year;
    private final Calendar min = Calendar.getInstance();
    private final Calendar max = Calendar.getInstance();
    private final Calendar current = Calendar.getInstance();

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        day = addWheel(context);
        month = addWheel(context);
        year = addWheel(context);
        min.clear();
        min.set(1900, Calendar.JANUARY, 1);
        max.clear();
        max.set(2100, Calendar.DECEMBER, 31);
        NumberPicker.OnValueChangeListener changed = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int d = Math.min(day.getValue(), daysIn(year.getValue(), month.getValue()));
                setDate(year.getValue(), month.getValue(), d);
            }
        };
        day.setOnValueChangedListener(changed);
        month.setOnValueChangedListener(changed);
        year.setOnValueChangedListener(changed);
        setDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
    }

    private NumberPicker addWheel(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(8, 0, 8, 0);
        addView(picker, lp);
        return picker;
    }

    private static int daysIn(int y, int m) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    void setMinDate(int y, int m, int d) {
        min.set(y, m, d);
        setDate(getYear(), getMonth(), getDayOfMonth());
    }

    void setMaxDate(int y, int m, int d) {
        max.set(y, m, d);
        setDate(getYear(), getMonth(), getDayOfMonth());
    }

    /** Moves to the date (month zero-based), kept between the minimum and maximum. */
    void setDate(int y, int m, int d) {
        current.clear();
        current.set(y, m, Math.min(d, daysIn(y, m)));
        if (current.before(min)) {
            current.setTimeInMillis(min.getTimeInMillis());
        }
        if (current.after(max)) {
            current.setTimeInMillis(max.getTimeInMillis());
        }
        int cy = current.get(Calendar.YEAR);
        int cm = current.get(Calendar.MONTH);
        year.setMinValue(min.get(Calendar.YEAR));
        year.setMaxValue(max.get(Calendar.YEAR));
        year.setValue(cy);
        month.setDisplayedValues(null);
        month.setMinValue(cy == min.get(Calendar.YEAR) ? min.get(Calendar.MONTH) : 0);
        month.setMaxValue(cy == max.get(Calendar.YEAR) ? max.get(Calendar.MONTH) : 11);
        String[] names = new DateFormatSymbols().getShortMonths();
        String[] shown = new String[month.getMaxValue() - month.getMinValue() + 1];
        System.arraycopy(names, month.getMinValue(), shown, 0, shown.length);
        month.setDisplayedValues(shown);
        month.setValue(cm);
        boolean minMonth = cy == min.get(Calendar.YEAR) && cm == min.get(Calendar.MONTH);
        boolean maxMonth = cy == max.get(Calendar.YEAR) && cm == max.get(Calendar.MONTH);
        day.setMinValue(minMonth ? min.get(Calendar.DAY_OF_MONTH) : 1);
        day.setMaxValue(maxMonth ? max.get(Calendar.DAY_OF_MONTH) : daysIn(cy, cm));
        day.setValue(current.get(Calendar.DAY_OF_MONTH));
    }

    int getYear() {
        return current.get(Calendar.YEAR);
    }

    int getMonth() {
        return current.get(Calendar.MONTH);
    }

    int getDayOfMonth() {
        return current.get(Calendar.DAY_OF_MONTH);
    }
}
