/*
 * Tests the seller's professional profile screen from end to end: categories and services,
 * removing a price, banking, opening hours, the first submission and the preview. Each step is
 * checked on screen and then through api() calls to the backend. Other tests share the static
 * helpers, and PortfolioJobsTest imports open and click. Most helpers idle the main looper after a
 * tap so that posted UI work runs before the next assertion. DEVICE_ZONE keeps the default time
 * zone from class load, and restoreZone puts it back after each test because the preview test
 * switches to New York.
 */
package com.bravonor.learnme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bravonor.learnme.commons.activity.SettingsActivity;
import com.bravonor.learnme.commons.activity.SigninActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.common.SessionManager;
import com.bravonor.learnme.seller.PreviewActivity;
import com.bravonor.learnme.seller.ProfessonalProfileActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;


/** The professional profile and its preview, through the screen against the backend stand-in. */
public class ProfessionalProfileJobsTest extends LearnMeTest {

    /**
     * Captured once when the class loads, before any test changes the default zone.
     */
    static final TimeZone DEVICE_ZONE = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(DEVICE_ZONE);
    }

    /** Opens the screen for the signed-in seller and waits until getProfessionalProfile and getCategories answered. */
    static ProfessonalProfileActivity open() {
        ProfessonalProfileActivity a = Robolectric.buildActivity(ProfessonalProfileActivity.class).setup().get();
        // All three conditions must hold: the loading bar is hidden, Commons.categories is set,
        // and the dropdown's item container (its second child) has rows. choose() taps those rows,
        // so returning any earlier would make it fail.
        waitUntil(() -> a.findViewById(R.id.loading_bar).getVisibility() == View.GONE && Commons.categories != null
                && ((ViewGroup) ((ViewGroup) a.findViewById(R.id.dropdownview)).getChildAt(1)).getChildCount() > 0);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main thread, such as toasts or dialogs,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the dropdown open if it is closed, then taps the row with this title. */
    static void choose(Activity a, String title) {
        ViewGroup drop = a.findViewById(R.id.dropdownview);
        ViewGroup items = (ViewGroup) drop.getChildAt(1);
        // The dropdown's first child is its header, and tapping it shows the hidden item list, so
        // consecutive choose calls work whether or not the last pick closed it.
        if (items.getVisibility() != View.VISIBLE) drop.getChildAt(0).performClick();
        // Rows are matched on their exact text; a missing title ends in AssertionError rather than
        // a silent return.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(title)) {
                items.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + title);
    }

    /** The list row (group or child) showing this text, after the list has been laid out. */
    static View row(ExpandableListView list, String text) {
        // Idling first lets an expandGroup done just before produce its child rows; only rows
        // currently laid out are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.listTitle);
            TextView time = list.getChildAt(i).findViewById(R.id.tv_time);
            // Group rows carry listTitle and child rows carry tv_time, so each row is matched on
            // whichever it has; a row with neither throws NullPointerException.
            if ((title != null ? title : time).getText().toString().equals(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Finds a service by name in user 2's profile on the backend and returns null when none
     * exists, which the tests use to confirm a removal.
     */
    static JSONObject service(String name) throws Exception {
        JSONArray services = api("getProfessionalProfile", "user_id", "2").getJSONArray("service_info");
        for (int i = 0; i < services.length(); i++) {
            if (services.getJSONObject(i).getString("name").equals(name)) return services.getJSONObject(i);
        }
        return null;
    }

    static void confirmLatestDialog() {
        // Taps OK on the most recent dialog, which is the confirmation shown after a delete, a
        // long press or the add-payment tap.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sellerPicksCategoryAddsServiceAndRemovesPriceAndService() throws Exception {
        signedIn("2", "seller", "Sam", "Teach", "samteach");
        ProfessonalProfileActivity a = open();
        // This description comes from the seeded profile of user 2.
        assertEquals("Patient tutor with ten years of classroom experience.", text(a, R.id.edit_des));

        choose(a, "Tutoring Services");
        // Going into Tutoring Services and back out checks that the back row returns to the top
        // level before Personal Trainer is picked.
        choose(a, "\u2190 Back");
        choose(a, "Personal Trainer");
        choose(a, "Yoga Instructor");
        ((EditText) a.findViewById(R.id.tv_30)).setText("9.5");
        ((EditText) a.findViewById(R.id.tv_60)).setText("40");
        click(a, R.id.btn_add);
        // 9.5 for 30 minutes is below the $10 floor, so the add is refused with a toast.
        assertEquals("Minimum amount must be at least $10", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.tv_30)).setText("20");
        click(a, R.id.btn_add);
        // The upload answers asynchronously, so the test waits for its toast instead of only
        // idling.
        waitUntil(() -> "Uploaded".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject yoga = service("Yoga Instructor");
        assertEquals("20", yoga.getString("t_30"));
        assertEquals("40", yoga.getString("t_60"));

        ExpandableListView list = a.findViewById(R.id.expandableListView);
        // Two seeded services plus Yoga Instructor make three groups.
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(0);
        // Expanding group 0 shows its price rows, and the delete icon on the 60 min row asks for
        // confirmation first.
        row(list, "60 min").findViewById(R.id.imv_delete).performClick();
        confirmLatestDialog();
        waitUntil(() -> "removed".equals(ShadowToast.getTextOfLatestToast()));
        // Only the 60-minute price is blanked; Math Tutoring keeps "25" for 30 minutes.
        assertEquals("", service("Math Tutoring").getString("t_60"));
        assertEquals("25", service("Math Tutoring").getString("t_30"));

        // Reset so that the toast from the previous removal cannot satisfy the next wait.
        ShadowToast.reset();
        // A long press on a group row removes the whole service after the same confirmation.
        row(list, "English Tutoring").performLongClick();
        confirmLatestDialog();
        waitUntil(() -> "removed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, service("English Tutoring"));
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        // the service added here is removed on the server too, without a reload
        ShadowToast.reset();
        row(list, "Yoga Instructor").performLongClick();
        confirmLatestDialog();
        waitUntil(() -> "removed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, service("Yoga Instructor"));
    }

    @Test
    public void sellerChangesBankingAndHoursThenSubmitReturnsToSettings() throws Exception {
        signedIn("2", "seller", "Sam", "Teach", "samteach");
        new SessionManager(RuntimeEnvironment.getApplication()).setSSN("123-45-6789");
        // With activityName set to "SettingActivity", a successful submit is expected to start
        // SettingsActivity, as asserted at the end.
        Commons.activityName = "SettingActivity";
        ProfessonalProfileActivity a = open();

        click(a, R.id.tv_add_payment);
        // The add-payment tap shows a confirmation first, and only after OK does the banking
        // dialog become the latest dialog.
        confirmLatestDialog();
        Dialog banking = ShadowDialog.getLatestDialog();
        assertEquals("Sam", ((EditText) banking.findViewById(R.id.edit_firstname)).getText().toString());
        ((EditText) banking.findViewById(R.id.edtRoutingNumber)).setText("");
        banking.findViewById(R.id.btnSave).performClick();
        // An empty routing number keeps the dialog open, so the save is refused on the screen.
        assertTrue(banking.isShowing());
        ((EditText) banking.findViewById(R.id.edtRoutingNumber)).setText("021000021");
        ((EditText) banking.findViewById(R.id.edtAccountNumber)).setText("000987654321");
        banking.findViewById(R.id.btnSave).performClick();
        // The loading bar shows while the save is in flight, so its hiding marks the backend's
        // answer.
        waitUntil(() -> a.findViewById(R.id.loading_bar).getVisibility() == View.GONE);
        JSONObject payment = api("getProfessionalProfile", "user_id", "2").getJSONArray("payment_info").getJSONObject(0);
        assertEquals("000987654321", payment.getString("account_number"));
        assertEquals("021000021", payment.getString("routing_number"));

        // Closing Saturday shows its Closed label, and checking Sunday shows its open times,
        // stored later as two numbers joined by " ~ ".
        click(a, R.id.imv_close_sat);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_saturday_close).getVisibility());
        click(a, R.id.imv_check_sun);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_sunday_open).getVisibility());
        click(a, R.id.btn_submit);
        // The screen finishes after the update succeeds, so isFinishing marks that the submit is
        // complete.
        waitUntil(a::isFinishing);
        assertEquals("Your Profile has been successfully updated.", ShadowToast.getTextOfLatestToast());
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        JSONObject hours = api("getProfessionalProfile", "user_id", "2").getJSONArray("availabletime_info").getJSONObject(0);
        assertEquals("Closed", hours.getString("sat"));
        // Only the shape of Sunday's hours is checked, since this test does not fix their values.
        assertTrue(hours.getString("sun").matches("\\d+ ~ \\d+"));
    }

    @Test
    public void newSellerSubmitsFirstProfileAndIsSentToSignIn() throws Exception {
        // User 3 has no profile yet, so the first submit with an empty description is refused with
        // a toast.
        signedIn("3", "seller", "Nina", "New", "nina");
        ProfessonalProfileActivity a = open();
        click(a, R.id.btn_submit);
        assertEquals("Please input your service description", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.edit_des)).setText("Certified yoga teacher.");
        ((EditText) a.findViewById(R.id.edit_language)).setText("English");
        choose(a, "Personal Trainer");
        choose(a, "Yoga Instructor");
        ((EditText) a.findViewById(R.id.tv_45)).setText("30");
        click(a, R.id.btn_add);
        waitUntil(() -> "Uploaded".equals(ShadowToast.getTextOfLatestToast()));

        click(a, R.id.btn_submit);
        // The success dialog appears only after the backend answers, so the test waits for a
        // dialog that is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        confirmLatestDialog();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SigninActivity.class.getName(), next.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK clears the task, so back cannot return to the profile
        // after sign-in opens.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("1", new SessionManager(RuntimeEnvironment.getApplication()).getIsProfile());
        JSONObject profile = api("getProfessionalProfile", "user_id", "3");
        assertEquals("Certified yoga teacher.", profile.getString("description"));
        // Only the 45-minute price was entered, and it is stored on the first service.
        assertEquals("30", profile.getJSONArray("service_info").getJSONObject(0).getString("t_45"));
    }

    @Test
    public void previewShowsTheProfileAsBuyersSeeIt() throws Exception {
        // The default zone is fixed to New York so that the hour text asserted below does not
        // depend on the machine; restoreZone undoes this.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        signedIn("2", "seller", "Sam", "Teach", "samteach");
        ProfessonalProfileActivity a = open();
        // Monday is closed here without a submit, so a preview that shows "Closed" reflects the
        // unsaved edit.
        click(a, R.id.imv_close_mon);
        click(a, R.id.tv_preview);
        ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        Activity p = preview.get();
        assertEquals("samteach", text(p, R.id.tv_name));
        assertEquals("Math Tutoring, English Tutoring", text(p, R.id.tv_categorie));
        assertEquals("4.5", text(p, R.id.tv_rating));
        assertEquals("(3 Reviews)", text(p, R.id.tv_count));
        assertEquals("Patient tutor with ten years of classroom experience.", text(p, R.id.tv_description));
        assertEquals("Closed", text(p, R.id.tv_monday));
        assertEquals("9 AM ~ 5 PM", text(p, R.id.tv_tuesday));
        assertEquals("Closed", text(p, R.id.tv_sunday));
        ViewGroup reviews = p.findViewById(R.id.lin_reviews);
        // Two reviews show at first, and show more reveals the third of the three counted.
        assertEquals(2, reviews.getChildCount());
        click(p, R.id.tv_showmore);
        assertEquals(3, reviews.getChildCount());

        // left with the system back, the preview is over
        p.onBackPressed();
        // Driving the controller through pause, stop and destroy finishes the lifecycle that back
        // started, which must leave Commons.preview false.
        preview.pause().stop().destroy();
        assertFalse(Commons.preview);
    }
}
