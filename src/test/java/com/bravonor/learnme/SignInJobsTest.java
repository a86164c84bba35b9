/*
 * Drives the join, sign-in, sign-out and forgot-password screens through Robolectric. Each test
 * clicks real views, then checks which activity was started, what SessionManager reports and what
 * Commons.thisUser holds. The helpers are meant to be combined: signIn fills the form and taps the
 * button, started takes the next activity the screen launched, and session reads the stored state.
 * Commons.thisUser is static and outlives a single test, so a test that needs a signed-out start
 * must reset it first.
 */
package com.bravonor.learnme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.bravonor.learnme.buyer.HomeActivity;
import com.bravonor.learnme.commons.activity.ForgotActivity;
import com.bravonor.learnme.commons.activity.JoinActivity;
import com.bravonor.learnme.commons.activity.SettingsActivity;
import com.bravonor.learnme.commons.activity.SigninActivity;
import com.bravonor.learnme.commons.common.Commons;
import com.bravonor.learnme.commons.common.SessionManager;
import com.bravonor.learnme.commons.model.UserModel;
import com.bravonor.learnme.seller.HomeSellerActivity;
import com.bravonor.learnme.seller.WelcomeProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Join, sign in and out, forgot password. */
public class SignInJobsTest extends LearnMeTest {

    /**
     * Builds a new SessionManager on every call and caches nothing, so each assertion reads
     * whatever the manager currently takes from the application.
     */
    static SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** The screen an activity started, once it has started one (after a server answer, say). */
    static Intent started(Activity activity) {
        // Peeks first so that waiting does not consume the intent. The following
        // getNextStartedActivity then removes it, so a second call on the same activity waits for
        // a later start.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Does not wait. Validation errors are asserted straight after this call, while server answers
     * need waitUntil or started.
     */
    static void signIn(Activity signin, String email, String password) {
        ((EditText) signin.findViewById(R.id.edit_email)).setText(email);
        ((EditText) signin.findViewById(R.id.edit_password)).setText(password);
        signin.findViewById(R.id.btn_signin).performClick();
    }

    /** The last code the phone sign-in stand-in "sent". */
    static String smsCode() {
        // The code is read only after at least one entry exists under the tag, since the send may
        // log after the submit click returns.
        waitUntil(() -> !ShadowLog.getLogsForTag("FirebaseAuth").isEmpty());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuth");
        String msg = logs.get(logs.size() - 1).msg;
        // Keeps the text after the last space: a message ending "code 482913" gives "482913". With
        // no space, lastIndexOf gives -1 and the whole message comes back.
        return msg.substring(msg.lastIndexOf(' ') + 1);
    }

    @Test
    public void joinKeepsTypeAndASignedOutBuyerIsSentToSignIn() {
        Commons.thisUser = new UserModel(); // a fresh start: no one signed in earlier in this process
        Activity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        // Choosing seller leads to Sign in and stores the type "seller"; the buyer path below goes
        // straight to HomeActivity.
        join.findViewById(R.id.lin_seller).performClick();
        assertEquals(SigninActivity.class.getName(), started(join).getComponent().getClassName());
        assertEquals("seller", session().getType());

        // A new JoinActivity is built, because the first one's started intent has already been
        // taken.
        join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        join.findViewById(R.id.lin_buyer).performClick();
        Intent home = started(join);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("buyer", session().getType());

        // the buyer browses signed out: Settings has no profile to edit; Bookings goes through checkLogin to Sign in
        Activity buyerHome = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        buyerHome.findViewById(R.id.tv_settings).performClick();
        // Builds Settings from the intent HomeActivity actually started, so it gets the same
        // extras the app passes.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, started(buyerHome)).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.tv_edit_profile).getVisibility());
        buyerHome.findViewById(R.id.tv_book).performClick();
        // The Settings intent was removed at the previous started call, so this waits for the
        // start caused by the Bookings tap.
        assertEquals(SigninActivity.class.getName(), started(buyerHome).getComponent().getClassName());
    }

    @Test
    public void sellerSignsInAfterMistakesAndSignsOut() {
        Activity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        EditText email = signin.findViewById(R.id.edit_email);
        EditText password = signin.findViewById(R.id.edit_password);
        // A value with no '@' is rejected on the form, with the error already set when signIn
        // returns.
        signIn(signin, "seller.learnme.test", "seller123");
        assertEquals("Enter a valid email", email.getError().toString());
        signIn(signin, "seller@learnme.test", "");
        assertEquals("Enter your password", password.getError().toString());
        // A password that is well formed but wrong reaches the server. The toast arrives later,
        // hence the wait, and no screen is started.
        signIn(signin, "seller@learnme.test", "seller12");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signin).getNextStartedActivity());

        signIn(signin, "seller@learnme.test", "seller123");
        assertEquals(HomeSellerActivity.class.getName(), started(signin).getComponent().getClassName());
        // Expects the server's id for this account to be "2".
        assertEquals("2", Commons.thisUser.getId());
        assertTrue(session().isLoggedIn());

        // Built without an intent: while signed in, the edit-profile row is shown.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_edit_profile).getVisibility());
        // While signed in, checkLogin starts nothing, not even on the application.
        session().checkLogin();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        settings.findViewById(R.id.tv_signout).performClick();
        assertEquals(SigninActivity.class.getName(), started(settings).getComponent().getClassName());
        // Signing out both starts Sign in and finishes Settings.
        assertTrue(settings.isFinishing());
        assertFalse(session().isLoggedIn());
        // The saved location can still be written and read back after sign out.
        session().updateLocation("Austin", "30.27", "-97.74");
        assertEquals("30.27", session().getLat());
        assertEquals("-97.74", session().getLng());

        // signed out, then joined as a buyer: nothing to edit, whoever signed in last
        session().setType("buyer");
        // A fresh Settings is built because visibility is decided when the activity is set up.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.tv_edit_profile).getVisibility());
    }

    @Test
    public void forgotPasswordResetsItAfterAWrongCode() {
        // a reset that no phone sign-in to that number stands behind is refused
        assertEquals("401", api("reset_password", "phone", "+16502530003", "password", "fresh456").optString("result_code"));
        // Submits the reset directly through api before any phone verification, expecting
        // result_code 401.
        Activity forgot = Robolectric.buildActivity(ForgotActivity.class).setup().get();
        EditText otp = forgot.findViewById(R.id.otp_view);
        // Entering a code before any was sent only shows a toast. It is checked without waiting,
        // so the toast is shown at once.
        otp.setText("123456");
        assertEquals("Wait for the verification code", ShadowToast.getTextOfLatestToast());
        ((EditText) forgot.findViewById(R.id.edit_phone)).setText("6502530003");
        forgot.findViewById(R.id.btn_submit).performClick();
        // The OTP image turning visible marks that sending went through, so a code can now be
        // read.
        waitUntil(() -> forgot.findViewById(R.id.imv_otp).getVisibility() == View.VISIBLE);
        String code = smsCode();
        // Picks a six-digit value that surely differs from the real code: 654321 if the code
        // happens to be 123456, otherwise 123456.
        otp.setText(code.equals("123456") ? "654321" : "123456");
        // Once the loading bar is hidden the check has ended; no dialog then means the wrong code
        // was refused.
        waitUntil(() -> forgot.findViewById(R.id.loading_bar).getVisibility() != View.VISIBLE);
        assertNull(ShadowDialog.getLatestDialog());

        otp.setText(code);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog is found through a field it holds, and getRootView gives its content root for
        // looking up the other fields and the button.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.edit_new_password).getRootView();
        ((EditText) dialog.findViewById(R.id.edit_new_password)).setText("fresh456");
        ((EditText) dialog.findViewById(R.id.edit_confirm_password)).setText("fresh456");
        dialog.findViewById(R.id.btn_update).performClick();
        // The activity finishing marks the update as done; only then is the success toast checked.
        waitUntil(forgot::isFinishing);
        assertEquals("Updated your password!", ShadowToast.getTextOfLatestToast());

        Activity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        // The new password now signs in. This account lands on WelcomeProfile rather than the
        // seller home.
        signIn(signin, "newseller@learnme.test", "fresh456");
        assertEquals(WelcomeProfile.class.getName(), started(signin).getComponent().getClassName());
    }
}
