/*
 * Exercises the seller's opening-hours editor in ProfessonalProfileActivity by dragging the
 * time-range picker's wheels with touch events and reading the label each day shows. open, click
 * and text come from ProfessionalProfileJobsTest. picker opens a day's dialog, turn drags one
 * wheel, and confirm taps the button and runs the looper so the result lands. The second test sets
 * the JVM default zone to check the milliseconds sent to the server, and restoreZone puts the
 * saved zone back after every test.
 */
package com.bravonor.learnme;

import static com.bravonor.learnme.ProfessionalProfileJobsTest.click;
import static com.bravonor.learnme.ProfessionalProfileJobsTest.open;
import static com.bravonor.learnme.ProfessionalProfileJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bravonor.learnme.seller.ProfessonalProfileActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The opening-hours rules: the time-range picker's result, and submit / load of the hours in the device's zone. */
public class HoursRulesTest extends LearnMeTest {

    /**
     * Captured once at class load, before any test changes the default.
     */
    static final TimeZone DEVICE_ZONE = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(DEVICE_ZONE);
    }

    /** Drags a picker wheel by whole items as a finger would: negative steps bring later items to the middle. */
    static void turn(Dialog picker, int wheelId, int steps) {
        View wheel = picker.findViewById(wheelId);
        // One item is taken as a fifth of the wheel's height, and the drag starts at its middle;
        // for example, a 250 px wheel gives 50 px per step, so -2 steps moves the finger 100 px
        // up.
        float item = wheel.getHeight() / 5f, y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up are 50 ms apart at a fixed x, and the up comes at the moved point, so
        // the wheel settles on the item reached.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + steps * item, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y + steps * item, 0));
    }

    /** Taps a day's hours and returns the time-range picker that opens. */
    static Dialog picker(Activity a, int dayId) {
        click(a, dayId);
        Dialog picker = ShadowDialog.getLatestDialog();
        // A height above zero means the dialog is laid out, so turn does not compute a zero item
        // size.
        assertTrue(picker.isShowing() && picker.findViewById(R.id.s_picker_hour).getHeight() > 0);
        return picker;
    }

    static void confirm(Dialog picker) {
        picker.findViewById(R.id.btn_confirm).performClick();
        // Idling lets the label, the Invalid time toast or a reopened picker appear before the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickerGivesNineToSevenAtFirstAndTheTurnedRangeAfter() {
        signedIn("2", "seller", "Sam", "Teach", "samteach");
        ProfessonalProfileActivity a = open();
        // Confirming an untouched picker gives the default range.
        confirm(picker(a, R.id.tv_monday_open));
        assertEquals("9 AM ~ 7 PM", text(a, R.id.tv_monday_open));

        Dialog first = picker(a, R.id.tv_tuesday_open);
        // Moving the start AM/PM wheel one item later gives 9 PM ~ 7 PM, which ends before it
        // starts, so the picker shows a toast and reopens as a new dialog.
        turn(first, R.id.s_picker_ap, -1);
        confirm(first);
        assertEquals("Invalid time", ShadowToast.getTextOfLatestToast());
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != first && again.isShowing());
        // The reopened picker starts again from 9 AM ~ 7 PM: the start hour moves two items
        // earlier to 7, and the end hour moves three later to 10.
        turn(again, R.id.s_picker_hour, 2);
        turn(again, R.id.e_picker_hour, -3);
        confirm(again);
        assertEquals("7 AM ~ 10 PM", text(a, R.id.tv_tuesday_open));
    }

    @Test
    public void submittedHoursAndMidnightEndsLoadBackAsPicked() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        signedIn("2", "seller", "Sam", "Teach", "samteach");
        ProfessonalProfileActivity a = open();
        confirm(picker(a, R.id.tv_monday_open));
        Dialog picker = picker(a, R.id.tv_tuesday_open);
        // The end hour goes from 7 five items later to 12, and the end AM/PM moves one earlier,
        // from PM to AM, giving 9 AM ~ 12 AM.
        turn(picker, R.id.e_picker_hour, -5);
        turn(picker, R.id.e_picker_ap, 1);
        confirm(picker);
        picker = picker(a, R.id.tv_wednesday_open);
        // The start hour goes from 9 three items later to 12 AM, and the end becomes 12 AM as on
        // Tuesday.
        turn(picker, R.id.s_picker_hour, -3);
        turn(picker, R.id.e_picker_hour, -5);
        turn(picker, R.id.e_picker_ap, 1);
        confirm(picker);
        assertEquals("12 AM ~ 12 AM", text(a, R.id.tv_wednesday_open));
        click(a, R.id.btn_submit);
        waitUntil(() -> "Your Profile has been successfully updated.".equals(ShadowToast.getTextOfLatestToast()));

        // each open day is sent as the ms of its start and end on that weekday of this (Sunday-first) week
        JSONObject held = api("getProfessionalProfile", "user_id", "2").getJSONArray("availabletime_info").getJSONObject(0);
        assertEquals(day(Calendar.MONDAY, "9:00 AM") + " ~ " + day(Calendar.MONDAY, "7:00 PM"), shown(held.getString("mon")));
        // An end of 12 AM is stored as 11:59 PM of the same day, and on reload it shows as 12 AM
        // again.
        assertEquals(day(Calendar.TUESDAY, "9:00 AM") + " ~ " + day(Calendar.TUESDAY, "11:59 PM"), shown(held.getString("tue")));
        assertEquals(day(Calendar.WEDNESDAY, "12:00 AM") + " ~ " + day(Calendar.WEDNESDAY, "11:59 PM"), shown(held.getString("wed")));
        // The seller's zone sent with the hours is the device's default zone.
        assertEquals("Asia/Kolkata", api("getSellers").getJSONArray("sellers").getJSONObject(0).getString("timezone"));

        ProfessonalProfileActivity reloaded = open();
        assertEquals("9 AM ~ 7 PM", text(reloaded, R.id.tv_monday_open));
        assertEquals("9 AM ~ 12 AM", text(reloaded, R.id.tv_tuesday_open));
        assertEquals("12 AM ~ 12 AM", text(reloaded, R.id.tv_wednesday_open));
    }

    static final SimpleDateFormat SHOWN = new SimpleDateFormat("EEE MMM dd h:mm aa", Locale.US);

    /**
     * Sets the weekday within the current Sunday-first week; for example, on a Saturday, MONDAY
     * gives the Monday five days earlier. The time is appended as text, not parsed.
     */
    static String day(int weekDay, String time) {
        Calendar c = Calendar.getInstance(Locale.US);
        c.set(Calendar.DAY_OF_WEEK, weekDay);
        return new SimpleDateFormat("EEE MMM dd", Locale.US).format(c.getTime()) + " " + time;
    }

    static String shown(String range) {
        String[] ends = range.split(" ~ ");
        // SHOWN is shared, so it takes the current default zone on each call; the test may have
        // changed that zone.
        SHOWN.setTimeZone(TimeZone.getDefault());
        return SHOWN.format(new Date(Long.parseLong(ends[0]))) + " ~ " + SHOWN.format(new Date(Long.parseLong(ends[1])));
    }
}
