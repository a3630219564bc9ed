package com.torvevo.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.json.JSONException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for the keyboard, form values and the dates the server and the app write.
 */
public class AndroidUtilities {

    /**
     * Date forms in use: ISO-8601 from the server (with or without millis, "Z" or an offset),
     * "yyyy-MM-dd'T'HH:mm:ssZ" written by StepOneFragment, Date.toString() written by
     * EditProfile4Fragment, and a plain day.
     */
    private static final String[] DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "EEE MMM dd HH:mm:ss zzz yyyy",
            "yyyy-MM-dd"
    };

    private static Date parseDate(String value) {
        if (value == null) {
            return null;
        }
        for (String format : DATE_FORMATS) {
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            parser.setLenient(false);
            try {
                return parser.parse(value.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard whatever view of the activity holds it.
     */
    public static void hideKeyboardForce(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Time label of a chat message: "h:mm a" for today, "MMM d, h:mm a" for an earlier day, in the
     * device's time zone. A value that is not a known date form is returned unchanged.
     */
    public static String time(String dateTime) {
        Date date = parseDate(dateTime);
        if (date == null) {
            return dateTime;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        boolean today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "h:mm a" : "MMM d, h:mm a", Locale.US).format(date);
    }

    /**
     * A form value as sent to the server: null becomes "".
     */
    public static String StringUtils(String value) {
        return value == null ? "" : value;
    }

    /**
     * Age in whole years today for a date of birth; 0 when dob is empty or not a known date form.
     */
    public static int calculateAge(String dob) {
        Date date = parseDate(dob);
        if (date == null) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(date);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * The profile's date of birth as a Date. Throws JSONException when it is not a known date form,
     * like a missing key would.
     */
    public static Date parsedDOB(String dob) throws JSONException {
        Date date = parseDate(dob);
        if (date == null) {
            throw new JSONException("Unreadable dob: " + dob);
        }
        return date;
    }
}
