/*
 * Drives FcmMessagingService with two hand-built pushes and checks the notification it posts. It
 * then opens the refund and payout pages from settings and checks the URL that each WebView loads.
 * Both pushes are read back under the same notification id, 0, so the second check depends on the
 * data-only push replacing the first notification. started(), imported from SignInJobsTest, turns
 * each click's recorded start into the intent that the next activity is built from.
 */
package com.bravonor.learnme;

import static com.bravonor.learnme.SignInJobsTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.webkit.WebView;

import com.bravonor.learnme.commons.activity.PayoutScheduleActivity;
import com.bravonor.learnme.commons.activity.RefundsActivity;
import com.bravonor.learnme.commons.activity.SettingsActivity;
import com.bravonor.learnme.commons.activity.SplashActivity;
import com.bravonor.learnme.commons.fcm.FcmMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The push notification, and the refund policy and payout schedule pages. */
public class PagesJobsTest extends LearnMeTest {

    @Test
    public void pushShowsNotificationThatOpensSplash() {
        Bundle push = new Bundle();
        push.putString("from", "learnme-backend");
        // The gcm.n.* keys give the RemoteMessage a notification part, which supplies the title
        // and body here; the second push below has only plain data keys.
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Booking accepted");
        push.putString("gcm.n.body", "Sam accepted your Math Tutoring session");
        Robolectric.setupService(FcmMessagingService.class).onMessageReceived(new RemoteMessage(push));

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // getNotification(0) returns the notification posted with id 0 and no tag; under any other
        // id it returns null, and the extras lookup below throws.
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("Booking accepted", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Sam accepted your Math Tutoring session", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // contentIntent is a PendingIntent, and its shadow gives back the wrapped Intent, so the
        // activity that a tap opens can be checked.
        assertEquals(SplashActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // a data-only push carries its title and body in its data
        Bundle data = new Bundle();
        data.putString("from", "learnme-backend");
        data.putString("title", "New message");
        data.putString("body", "Bella: Is Monday free?");
        // A new service instance is used, so no field set while handling the first message can
        // affect this one.
        Robolectric.setupService(FcmMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // Id 0 is read again, so this passes only if the data-only post replaced the earlier
        // notification instead of adding a second one.
        shown = shadowOf(manager).getNotification(0);
        assertEquals("New message", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bella: Is Monday free?", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void settingsOpensRefundPolicyAndPayoutSchedule() {
        signedIn("2", "seller", "Sam", "Seller", "samteach");
        // setup() runs create, start and resume, so the click listeners are bound before the rows
        // are tapped.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_refunds).performClick();
        // The click only records a start intent; the refunds activity is built from that intent by
        // hand.
        Activity refunds = Robolectric.buildActivity(RefundsActivity.class, started(settings)).setup().get();
        // getLastLoadedUrl is the last URL passed to loadUrl on the page's WebView, so this checks
        // the URL and nothing that loads from it.
        assertEquals("https://web-portal.example/refund", shadowOf((WebView) refunds.findViewById(R.id.web)).getLastLoadedUrl());
        settings.findViewById(R.id.tv_payout).performClick();
        Activity payout = Robolectric.buildActivity(PayoutScheduleActivity.class, started(settings)).setup().get();
        assertEquals("https://web-portal.example/payoutschedule", shadowOf((WebView) payout.findViewById(R.id.web)).getLastLoadedUrl());
    }
}
