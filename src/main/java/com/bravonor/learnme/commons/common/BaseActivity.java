/*
 * Gives every screen shared instance helpers (toasts, input checks, keyboard hiding, a date
 * picker) and static date helpers that adapters can call without an activity. All formatting and
 * parsing goes through a new SimpleDateFormat with Locale.US in the device's default zone, except
 * getTimebyTimeZone. Text written by one helper can therefore be read back by its partner:
 * getDateString plus a time string feeds getTimestamp or getTimestampMin. A failed parse logs and
 * returns 0 instead of throwing.
 */
package com.bravonor.learnme.commons.common;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base of every screen: keyboard hiding, toasts, input checks and the date/time formats the
 * screens write and read back ("Mar 05, 2024", "9 AM", "9:30 AM").
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * This is the date part of every date pattern here. Changing it stops strings written in the
     * old form from being read back.
     */
    static final String DATE = "MMM dd, yyyy";

    /** Hides the soft keyboard when a touch lands on any view of the tree but a text field. */
    public void setupUI(View view, final Activity activity) {
        // Text fields get no listener, so tapping one still brings up the keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    View focus = activity.getCurrentFocus();
                    if (focus != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                    // Returning false leaves the touch unconsumed, so clicks and scrolls on the
                    // view still work.
                    return false;
                }
            });
        }
        // The recursion reaches every descendant, so one call on the root covers the screen. Views
        // added later get no listener.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setupUI(((ViewGroup) view).getChildAt(i), activity);
            }
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public boolean validateEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public boolean isValidMobile(String phone) {
        // Patterns.PHONE alone accepts very short or very long strings, so the length, including
        // any spaces, dashes or plus sign, must also be 6..13. For example, "12345" fails and
        // "+15551234567", at 12 characters, passes.
        return Patterns.PHONE.matcher(phone).matches() && phone.length() >= 6 && phone.length() <= 13;
    }

    /**
     * Locale.US fixes the month names and the AM/PM marks, so text parses back the same whatever
     * the device locale.
     */
    static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(ms));
    }

    /**
     * A parse error returns 0, which is also the epoch, so a caller cannot tell a failure from
     * that instant. The text must begin with the whole pattern.
     */
    static long parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getDateTimeString(long ms) {
        // Writes the DATE part plus " h:mm aa", which is the form getTimestampMin reads back.
        return format(DATE + " h:mm aa", ms);
    }

    public static long getCurrentTimeStamp() {
        return System.currentTimeMillis();
    }

    public static String getDateString(long ms) {
        return format(DATE, ms);
    }

    /** Reads getDateString(..) + " 9 AM". */
    public static long getTimestamp(String dateTime) {
        // Only whole hours parse here. A time with minutes, such as "9:30 AM", stops at the colon
        // and returns 0.
        return parse(DATE + " h aa", dateTime);
    }

    /** Reads getDateString(..) + " 11:59 PM". */
    public static long getTimestampMin(String dateTime) {
        // The pattern needs minutes, so a whole-hour form such as "9 AM" with no minutes fails and
        // returns 0.
        return parse(DATE + " h:mm aa", dateTime);
    }

    public static String getTimeString(long ms) {
        return format("h aa", ms);
    }

    public static String getTimeMinString(long ms) {
        return format("h:mm aa", ms);
    }

    /** "9 AM" as a time of day, for comparing two hours. */
    public static long getTimeTimestamp(String time) {
        // On its own, the hour lands on the epoch day in the local zone, so only the difference
        // between two results means anything. For example, "10 AM" minus "9 AM" gives 3600000.
        return parse("h aa", time);
    }

    /** 1 = Sunday .. 7 = Saturday. */
    public static int getDayOfWeek(long ms) {
        // Uses the device's default zone, so the result is the weekday of the local date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ms);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /** The current time in the given zone id, e.g. "Pacific/Tongatapu". */
    public static String getTimebyTimeZone(String zoneId) {
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm aa", Locale.US);
        // An id that TimeZone does not recognise falls back to GMT instead of failing.
        sdf.setTimeZone(TimeZone.getTimeZone(zoneId));
        return sdf.format(new Date());
    }

    public static String getYearString(long ms) {
        return format("yyyy", ms);
    }

    public static String getNextYearString() {
        // Takes the current local year and adds one; it does not use any timestamp.
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
    }

    /** A date picker that writes the chosen date into the field. */
    public void Opendate_picker(Activity activity, final EditText editText) {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date.
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar chosen = Calendar.getInstance();
                // Calendar months are zero-based, as DatePicker passes them, so they go in
                // unchanged. The time of day stays at the current one, and getDateString drops it.
                chosen.set(year, month, dayOfMonth);
                editText.setText(getDateString(chosen.getTimeInMillis()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
