/*
 * Receives GCM push messages, gives Pinpoint's notification client first chance to handle them,
 * and otherwise rebroadcasts the message inside the app or posts a system notification.
 * onMessageReceived first makes sure the AWS mobile client is initialised, then passes sender and
 * bundle to Pinpoint; when Pinpoint handles the push, the bundle is rebroadcast only if Pinpoint
 * reports the app in the foreground. For other pushes the text comes from the "default" or
 * "message" key: a foreground app gets a local broadcast with the sender and full bundle, a
 * background app gets a notification that opens the splash screen.
 */
package br.com.lanvonix.now.helpers.mobilehelper;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.helpers.mobilehelper.mobile.AWSMobileClient;
import br.com.lanvonix.now.ui.splashScreen.SplashScreenActivity;

import com.amazonaws.mobileconnectors.pinpoint.targeting.notification.NotificationClient;
import com.google.android.gms.gcm.GcmListenerService;

import java.util.List;

public class PushListenerService extends GcmListenerService {

    private static final String LOG_TAG = "PushListenerService";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_DEFAULT = "default";
    private AlertDialog alerta;
    /**
     * Action of the local broadcast; its extras hold the sender and the bundle under the two keys
     * below.
     */
    public static final String ACTION_SNS_NOTIFICATION = "sns-notification";
    public static final String INTENT_SNS_NOTIFICATION_FROM = "from";
    public static final String INTENT_SNS_NOTIFICATION_DATA = "data";

    /**
     * Helper method to extract push message from bundle.
     *
     * @param data bundle
     * @return message string from push notification
     */
    public static String getMessage(Bundle data) {
        // "default" wins when both keys exist; with neither key the result is the empty string.
        if (data.containsKey(KEY_DEFAULT)) {
            return data.getString(KEY_DEFAULT);
        }

        return data.getString(KEY_MESSAGE, "");
    }

    /**
     * Helper method to determine if the app in on foreground of not.
     */
    private static boolean isForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo runningProcess : runningProcesses) {
            if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == runningProcess.importance) {
                // Matches the process name, unlike ActivityHelper.isAppIsInBackground, which
                // searches each process's package list.
                if (packageName.equals(runningProcess.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void displayNotification(String message) {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses a running splash activity and clears activities above
        // it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The current time truncated to int is the request code, so separate notifications rarely
        // share a PendingIntent; FLAG_UPDATE_CURRENT refreshes extras when one does match.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ico_now_white)
                .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
                .setContentTitle(getApplicationContext().getResources().getString(R.string.notification_receiver_title))
                .setContentText(message)
                .setPriority(Notification.PRIORITY_MAX)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0, so each new notification replaces the previous one instead of adding
        // another.
        notificationManager.notify(0, builder.build());
    }

    private void broadcast(final String from, final Bundle data) {

        final Intent intent = new Intent(ACTION_SNS_NOTIFICATION);
        intent.putExtra(INTENT_SNS_NOTIFICATION_FROM, from);
        intent.putExtra(INTENT_SNS_NOTIFICATION_DATA, data);
        // The broadcast stays inside this app's process and forwards the whole original bundle,
        // not just the extracted message.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Must run before defaultMobileClient() is used to reach the Pinpoint manager.
        AWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());
        NotificationClient notificationClient = AWSMobileClient.defaultMobileClient().getPinpointManager().getNotificationClient();

        // Adds an empty imageUrl entry when absent, so the bundle handed to Pinpoint always
        // carries that key.
        if (!data.containsKey("pinpoint.notification.imageUrl")) {
            data.putString("pinpoint.notification.imageUrl", "");
        }

        final NotificationClient.CampaignPushResult pushResult = notificationClient.handleGCMCampaignPush(from, data, getClass());

        if (!NotificationClient.CampaignPushResult.NOT_HANDLED.equals(pushResult)) {
            // The push notification was originated by Pinpoint campaign. Let the
            // SDK handle the push to the device.

            if (NotificationClient.CampaignPushResult.APP_IN_FOREGROUND.equals(pushResult)) {
                // If the app is in the foreground, we send the message to the
                // intent for the Activity to consume if it wishes.
                this.broadcast(from, data);
            }

            return;
        }

        // Reached only when Pinpoint returned NOT_HANDLED.
        String message = getMessage(data);
        Log.d(LOG_TAG, "From: " + from);
        Log.d(LOG_TAG, "Message: " + message);

        if (isForeground(this)) {
            // If the app is in the foreground, we send the message to the intent
            // for the activity to decide what to do with the notification.
            this.broadcast(from, data);
        } else {
            this.displayNotification(message);
        }
    }
}
