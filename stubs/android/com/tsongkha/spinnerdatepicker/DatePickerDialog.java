/* Stand-in for the spinner date picker dialog (com.tsongkha, not served here): a DatePicker with OK
   (reports the date) and Cancel. */
package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DatePickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    DatePickerDialog(Context context, final OnDateSetListener callback, final DatePicker picker) {
        super(context);
        setView(picker);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                picker.clearFocus();
                if (callback != null) {
                    callback.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }
}
