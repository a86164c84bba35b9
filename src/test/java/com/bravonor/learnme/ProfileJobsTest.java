/*
 * Follows a new seller from sign-in through the welcome screen into the general profile, fills it
 * in, and checks the stored user that signin returns. GraphicsMode NATIVE makes decoding the
 * avatar's crop result a real PNG decode. pickCountry opens the country picker fragment and taps
 * the entry whose label starts with the name followed by " (". The phone code and the SSN field
 * follow from the chosen country. The phone confirmation dialog, the code from
 * SignInJobsTest.smsCode and the start of ProfessonalProfileActivity end the flow.
 */
package com.bravonor.learnme;

import static com.bravonor.learnme.SignInJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bravonor.learnme.commons.activity.HelpActivity;
import com.bravonor.learnme.commons.activity.SigninActivity;
import com.bravonor.learnme.seller.GeneralProfileActivity;
import com.bravonor.learnme.seller.ProfessonalProfileActivity;
import com.bravonor.learnme.seller.WelcomeProfile;
import com.theartofdev.edmodo.cropper.CropImage;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Seller onboarding and the general profile (native graphics: the crop result is decoded for real). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest extends LearnMeTest {

    static void pickCountry(GeneralProfileActivity profile, String name) {
        profile.findViewById(R.id.lin_country).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is a DialogFragment found by its tag, and its list is the second child of its
        // root view.
        DialogFragment picker = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("Select Country");
        ListView list = (ListView) ((ViewGroup) picker.getView()).getChildAt(1);
        // The loop has no upper bound and ends only on a match; a missing country runs past the
        // adapter's end and getItem throws.
        for (int i = 0; ; i++) {
            // Matching on the name plus " (" keeps a name from also matching a longer label that
            // begins with it.
            if (list.getAdapter().getItem(i).toString().startsWith(name + " (")) {
                // performItemClick calls the list's item click listener with both position and id
                // set to i.
                list.performItemClick(null, i, i);
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newSellerIsWelcomedAndUploadsGeneralProfile() throws Exception {
        Activity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        SignInJobsTest.signIn(signin, "newseller@learnme.test", "newseller123");
        // The welcome screen is built from the intent that signing in started.
        Activity welcome = Robolectric.buildActivity(WelcomeProfile.class, started(signin)).setup().get();
        welcome.findViewById(R.id.imv_help).performClick();
        assertEquals(HelpActivity.class.getName(), started(welcome).getComponent().getClassName());
        welcome.findViewById(R.id.tv_profile).performClick();
        GeneralProfileActivity profile = Robolectric.buildActivity(GeneralProfileActivity.class, started(welcome)).setup().get();

        EditText dob = profile.findViewById(R.id.eidt_dob);
        EditText ssn = profile.findViewById(R.id.eidt_ssn);
        assertEquals("Nina", ((EditText) profile.findViewById(R.id.edit_firstname)).getText().toString());
        // Next with no date of birth sets an error on the field instead of moving on.
        profile.findViewById(R.id.btn_next).performClick();
        assertEquals("Enter your DOB", dob.getError().toString());

        dob.performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 4 is May, and the field shows "May 17, 1990".
        datePicker.updateDate(1990, 4, 17);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("May 17, 1990", dob.getText().toString());

        pickCountry(profile, "United Kingdom");
        assertEquals("+44", ((TextView) profile.findViewById(R.id.tv_country_code)).getText().toString());
        // The SSN field is hidden for the United Kingdom and shown again for the United States.
        assertEquals(View.GONE, ssn.getVisibility());
        pickCountry(profile, "United States");
        assertEquals(View.VISIBLE, ssn.getVisibility());
        ssn.setText("987654321");

        profile.findViewById(R.id.img_avatar).performClick();
        // The avatar tap starts CropImage for a result under its request code; that intent is then
        // answered with a copied PNG.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, shadowOf(profile).getNextStartedActivityForResult().requestCode);
        Intent crop = shadowOf(profile).getNextStartedActivity();
        File photo = new File(profile.getCacheDir(), "cropped.png");
        // Files.copy throws if cropped.png already exists, so this depends on an empty cache
        // directory.
        Files.copy(Paths.get("stubs/server/uploads/portfolio1.png"), photo.toPath());
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ((EditText) profile.findViewById(R.id.edit_username)).setText("ninateach");
        // the stored number, shown with its country code, edited: the code is not added twice
        ((EditText) profile.findViewById(R.id.edit_phone)).setText("+16502530098");
        profile.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.sendtotxt) != null);
        // A number that already starts with +1 is sent unchanged: "+16502530098", not
        // "+1+16502530098".
        assertEquals("Send to ( +16502530098 )", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sendtotxt)).getText().toString());
        // Closing the dialog lets the phone be edited and Next be tapped again.
        ShadowDialog.getLatestDialog().findViewById(R.id.imv_close).performClick();
        ((EditText) profile.findViewById(R.id.edit_phone)).setText("6502530099");
        profile.findViewById(R.id.btn_next).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.sendtotxt) != null);
        TextView sentTo = ShadowDialog.getLatestDialog().findViewById(R.id.sendtotxt);
        // Without a plus, the United States code is put in front: 6502530099 becomes +16502530099.
        assertEquals("Send to ( +16502530099 )", sentTo.getText().toString());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.otp_view)).setText(SignInJobsTest.smsCode());
        assertEquals(ProfessonalProfileActivity.class.getName(), started(profile).getComponent().getClassName());

        // Signing in again returns the stored user, which shows what the profile upload saved.
        JSONObject user = api("signin", "email", "newseller@learnme.test", "password", "newseller123");
        assertEquals("ninateach", user.getString("user_name"));
        assertEquals("May 17, 1990", user.getString("dob"));
        assertEquals("987654321", user.getString("ssn"));
        assertEquals("+16502530099", user.getString("phone"));
        // The picture URL starts with the test server's base URL, so the avatar upload reached it.
        assertTrue(user.getString("picture").startsWith(server.baseUrl()));
    }
}
