/*
 * Builds a seller's week as the stored "start ~ end" millisecond strings, made while the default
 * zone is the seller's, and puts it on Commons.thisSeller. It then switches the default zone to
 * the buyer's and opens SellerDetailActivity, checking the seven day labels and the half-hour slot
 * lists in Commons (weds, thrs and so on). Both tests use winter dates, where New York is UTC-5,
 * Tokyo UTC+9 and Honolulu UTC-10. The default zone is global to the JVM, so restoreZone resets it
 * after each test.
 */
package com.bravonor.learnme;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.bravonor.learnme.buyer.SellerDetailActivity;
import com.bravonor.learnme.commons.common.BaseActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.model.AvailableTimeModel;
import com.bravonor.learnme.commons.model.SellerModel;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.TimeZone;

/** SellerDetailActivity.availableTime and initTimes: a seller's stored week shown in the buyer's zone, and its slots. */
public class WeeklyHoursRulesTest extends LearnMeTest {
    /**
     * Captured when the test instance is created, before any test changes the default zone.
     */
    final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** "start ~ end" in ms as ProfessonalProfileActivity submits a day of the week of Monday Jan 1, 2024 ("12 AM" ends as 11:59 PM). */
    static String stored(int day, String hours) {
        // "Closed" passes through unchanged.
        if (hours.equals("Closed")) return hours;
        // Days 1 to 7 give Jan 01 to Jan 07, 2024, Monday to Sunday. This only works for
        // single-digit days.
        String date = "Jan 0" + day + ", 2024";
        String[] time = hours.split(" ~ ");
        // Keeps a range that ends at midnight on its own date instead of ending at the start of
        // that day.
        long end = time[1].equals("12 AM") ? BaseActivity.getTimestampMin(date + " 11:59 PM") : BaseActivity.getTimestamp(date + " " + time[1]);
        return BaseActivity.getTimestamp(date + " " + time[0]) + " ~ " + end;
    }

    /** Days Monday..Sunday as the seller in sellerZone submits them, then shown on a device in buyerZone. */
    static Activity shown(String sellerZone, String buyerZone, String... week) {
        // The seller's zone is set before any stored string is built, so the timestamps are made
        // in it.
        TimeZone.setDefault(TimeZone.getTimeZone(sellerZone));
        AvailableTimeModel times = new AvailableTimeModel();
        times.setMon(stored(1, week[0]));
        times.setTue(stored(2, week[1]));
        times.setWed(stored(3, week[2]));
        times.setThr(stored(4, week[3]));
        times.setFri(stored(5, week[4]));
        times.setSat(stored(6, week[5]));
        times.setSun(stored(7, week[6]));
        Commons.thisSeller = new SellerModel();
        Commons.thisSeller.setTimezone(sellerZone);
        Commons.thisSeller.availableTimeModel = times;
        // The zone is switched to the buyer's only after storing, and the activity is built
        // afterwards, so its display uses the buyer's zone.
        TimeZone.setDefault(TimeZone.getTimeZone(buyerZone));
        return Robolectric.buildActivity(SellerDetailActivity.class).setup().get();
    }

    static void assertWeek(Activity activity, String... days) {
        // Ids are in Monday-to-Sunday order, matching the order of the expected texts.
        int[] ids = {R.id.tv_monday, R.id.tv_tuesday, R.id.tv_wednesday, R.id.tv_thursday, R.id.tv_friday, R.id.tv_saturday, R.id.tv_sunday};
        String[] texts = new String[7];
        for (int i = 0; i < 7; i++) texts[i] = ((TextView) activity.findViewById(ids[i])).getText().toString();
        assertEquals(Arrays.asList(days), Arrays.asList(texts));
    }

    @Test
    public void rangesShiftedForwardCrossMidnightAndKeepTheNextDaysOwnHours() {
        Activity detail = shown("America/New_York", "UTC",
                "9 AM ~ 5 PM", "Closed", "12 PM ~ 8 PM", "9 AM ~ 5 PM", "9 PM ~ 12 AM", "Closed", "Closed");
        // At UTC-5, Wednesday's 12 PM to 8 PM becomes 5 PM to 1 AM: Wednesday shows 5 PM to 12 AM
        // and Thursday gains 12 AM to 1 AM ahead of its own 2 PM to 10 PM. Friday's 9 PM to 11:59
        // PM moves wholly into Saturday as 2 AM to 5 AM.
        assertWeek(detail, "2 PM ~ 10 PM", "Closed", "5 PM ~ 12 AM", "12 AM ~ 1 AM, 2 PM ~ 10 PM", "Closed", "2 AM ~ 5 AM", "Closed");
        // The Wednesday slots run from 5:00 PM to 11:30 PM, 14 half-hours. Thursday has 2 plus 16,
        // making 18, and Saturday runs from 2:00 to 4:30 AM, making 6.
        assertEquals(14, Commons.weds.size());
        assertEquals("11:30 PM", Commons.weds.get(13));
        assertEquals(Arrays.asList("12:00 AM", "12:30 AM", "2:00 PM"), Commons.thrs.subList(0, 3));
        assertEquals(18, Commons.thrs.size());
        assertEquals(0, Commons.fris.size());
        assertEquals(6, Commons.sats.size());
    }

    @Test
    public void rangesShiftedBackWrapSundayIntoSaturdayAndMondayIntoSunday() {
        Activity detail = shown("Asia/Tokyo", "Pacific/Honolulu",
                "9 AM ~ 5 PM", "Closed", "Closed", "Closed", "Closed", "Closed", "9 AM ~ 12 AM");
        // From Tokyo to Honolulu is 19 hours back. Monday's 9 AM to 5 PM wraps to the previous
        // Sunday as 2 PM to 10 PM. Sunday's 9 AM to 11:59 PM becomes Saturday 2 PM to Sunday 5 AM.
        assertWeek(detail, "Closed", "Closed", "Closed", "Closed", "Closed", "2 PM ~ 12 AM", "12 AM ~ 5 AM, 2 PM ~ 10 PM");
        // Saturday runs from 2:00 PM to 11:30 PM, 20 slots. Sunday has 10 early slots (12:00 to
        // 4:30 AM) followed by 16 from 2:00 PM, making 26.
        assertEquals(20, Commons.sats.size());
        assertEquals(Arrays.asList("12:00 AM", "4:30 AM", "2:00 PM", "9:30 PM"),
                Arrays.asList(Commons.suns.get(0), Commons.suns.get(9), Commons.suns.get(10), Commons.suns.get(25)));
        assertEquals(26, Commons.suns.size());
    }
}
