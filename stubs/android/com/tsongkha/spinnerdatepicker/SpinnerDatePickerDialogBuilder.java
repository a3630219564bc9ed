/* Stand-in for the spinner date picker builder (com.tsongkha, not served here). Months are zero-based. */
package com.tsongkha.spinnerdatepicker;

import android.content.Context;

import java.util.Calendar;

public class SpinnerDatePickerDialogBuilder {

    private Context context;
    private DatePickerDialog.OnDateSetListener callback;
    private Calendar defaultDate = Calendar.getInstance();
    private int[] minDate = {1900, 0, 1};
    private int[] maxDate = {2100, 11, 31};

    public SpinnerDatePickerDialogBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SpinnerDatePickerDialogBuilder callback(DatePickerDialog.OnDateSetListener callback) {
        this.callback = callback;
        return this;
    }

    public SpinnerDatePickerDialogBuilder defaultDate(int year, int monthOfYear, int dayOfMonth) {
        defaultDate.clear();
        defaultDate.set(year, monthOfYear, dayOfMonth);
        return this;
    }

    public SpinnerDatePickerDialogBuilder minDate(int year, int monthOfYear, int dayOfMonth) {
        minDate = new int[]{year, monthOfYear, dayOfMonth};
        return this;
    }

    public SpinnerDatePickerDialogBuilder maxDate(int year, int monthOfYear, int dayOfMonth) {
        maxDate = new int[]{year, monthOfYear, dayOfMonth};
        return this;
    }

    public DatePickerDialog build() {
        DatePicker picker = new DatePicker(context);
        picker.setMinDate(minDate[0], minDate[1], minDate[2]);
        picker.setMaxDate(maxDate[0], maxDate[1], maxDate[2]);
        picker.setDate(defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH), defaultDate.get(Calendar.DAY_OF_MONTH));
        return new DatePickerDialog(context, callback, picker);
    }
}
