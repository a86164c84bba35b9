/*
 * Receives Firebase Cloud Messaging pushes and shows each one as a system notification that opens
 * SplashActivity when tapped. onMessageReceived passes both the message's notification part and
 * its data map to sendNotification. sendNotification takes the title and body from the
 * notification part when there is one, and from the "title" and "body" data keys otherwise. On
 * Android O and later it registers the channel named by the notification_channel_id string before
 * posting. Each post uses id 0, so a new message replaces the last one, while a static counter
 * raises the number shown with it.
 */
package com.bravonor.learnme.commons.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bravonor.learnme.R;
import com.bravonor.learnme.commons.activity.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FcmMessagingService extends FirebaseMessagingService
{
    public static final String     FCM_PARAM_BODY       = "body";
    private static final String    CHANNEL_DESC         = "FcmDescription";
    private static final String    CHANNEL_NAME         = "FcmChanelName";
    public static final String     FCM_PARAM_TITLE      = "title";
    /**
     * Static, so all messages in the process share one count. It starts at zero again when the
     * process restarts.
     */
    private static int numMessages = 0;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The new token is only logged. This class does not store it or send it anywhere.
        Log.e("NEW_TOKEN", s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("FCMPUSH=======>", remoteMessage.toString());
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();
        Log.d("FROM=======>", remoteMessage.getFrom());
        // Called before the null check, so a data-only message, whose notification part is null,
        // is still shown using its data map.
        sendNotification(notification,data);
        if (notification != null) {
            Log.d("NotificationTitle===>", String.valueOf(notification.getTitle()));
            Log.d("NotificationBody====>", String.valueOf(notification.getBody()));
        }
    }

    //This method is only generating push notification
    private void sendNotification(RemoteMessage.Notification notification, Map<String, String>  data)
    {
        Intent      intent  = new Intent(this, SplashActivity.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one PendingIntent
        // to the same activity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0 ,intent ,PendingIntent.FLAG_UPDATE_CURRENT) ;


        NotificationCompat.Builder  mBuilder;
        NotificationManager mNotificationManager;

        // On O and later, the channel id given here is replaced by the setChannelId call below.
        mBuilder = new NotificationCompat.Builder(this,"default")
                // a data-only push carries its title and body in the data
                .setContentTitle(notification != null ? notification.getTitle() : data.get(FCM_PARAM_TITLE))
                .setContentText(notification != null ? notification.getBody() : data.get(FCM_PARAM_BODY))
                .setAutoCancel(true)
                .setFullScreenIntent(contentIntent,true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(contentIntent)
                .setContentInfo("Hello")
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                .setColor(getColor(R.color.colorAccent))
                .setLights(Color.RED, 1000, 300)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setNumber(++numMessages)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
        }
        else
        {
            mBuilder.setSmallIcon(R.drawable.ic_launcher);
        }
        // PRIORITY_MAX affects devices before O. From O on, the channel's IMPORTANCE_DEFAULT
        // decides how the notification is shown.
        mBuilder.setPriority(Notification.PRIORITY_MAX);
        mBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            // Lights, vibration and sound take effect only when the channel is first created.
            // Later calls with the same id leave its existing settings as they are.
            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.notification_channel_id),CHANNEL_NAME,NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(CHANNEL_DESC);
            notificationChannel.setShowBadge(true);
            notificationChannel.canShowBadge();
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{500, 1000});
            notificationChannel.setSound(RingtoneManager.getDefaultUri
                            (RingtoneManager.TYPE_NOTIFICATION),
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build());

            // Must match the id of the channel created below, so the notification is posted to
            // that channel.
            mBuilder.setChannelId(getString(R.string.notification_channel_id));
            assert mNotificationManager != null;
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
        // The fixed id 0 replaces any earlier notification from this service. For example, three
        // pushes leave one notification showing the number 3.
        mNotificationManager.notify(0,mBuilder.build());
    }
}
