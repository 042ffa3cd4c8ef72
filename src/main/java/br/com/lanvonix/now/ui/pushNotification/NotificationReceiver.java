/*
 * Turns incoming broadcasts into system notifications that open SplashScreenActivity when tapped.
 * onReceive drops registration broadcasts and any broadcast whose extras hold the
 * PINPOINT_NOTIFICATION_BODY key. It sends a JSON Reminder under "reminder_link_extras" to the
 * reminder path and everything else to the default path. Both paths post on the channel id that
 * getNotificationChannelId returns. The reminder path posts right away and removes the stored
 * reminder. It then fetches the programme details on an IO thread and reposts under the same
 * notification id with the cover image as the large icon. displayMockNotifications posts one of
 * each kind, only in development builds.
 */
package br.com.lanvonix.now.ui.pushNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ReminderNotificationManager;
import br.com.lanvonix.now.TimeManager;
import br.com.lanvonix.now.data.api.ContentInclude;
import br.com.lanvonix.now.data.api.content.ContentDeserializer;
import br.com.lanvonix.now.data.api.content.TvChannelDeserializer;
import br.com.lanvonix.now.data.api.epg.EpgApi;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.Reminder;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.ui.splashScreen.SplashScreenActivity;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Holds no instance state, so every delivery is handled from the intent alone; the only shared
 * state is the static notificationChannel.
 */
public class NotificationReceiver extends BroadcastReceiver {
    public static final String CONTENT = "content";
    public static final String REMINDER = "reminder";
    private static final String PINPOINT_NOTIFICATION_BODY = "pinpoint.notification.body";
    private static final String MESSAGE = "message";
    private static final String DEFAULT_MESSAGE = "default";
    /**
     * Has the same string value as REGISTRATION_ID but a different job: this one names the
     * notification channel, while REGISTRATION_ID is an extras key tested in onReceive.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "registration_id";
    private static final String CHANNEL_NAME = "Notificações do aplicativo";
    private static final String PLAY_ACTION = "play";
    private static final String REGISTRATION_ID = "registration_id";
    /**
     * Default notifications always use 0 as both notification id and request code, so each new one
     * replaces the one on screen, and FLAG_UPDATE_CURRENT swaps in the new extras.
     */
    private static final int NOTIFICATION_ID = 0;
    /**
     * Overwritten by every call to getNotificationChannelId and only read inside it.
     */
    private static NotificationChannel notificationChannel;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Timber.d("Broadcast received");
        if (intent != null) {
            final Bundle extras = intent.getExtras();

            // A broadcast that carries a registration id is not a message to show, so it ends here
            // without a notification.
            if (extras.getString(REGISTRATION_ID) != null) {
                return;
            }
            // Broadcasts carrying this body key are dropped without a notification.
            if (extras.getString(PINPOINT_NOTIFICATION_BODY) != null) {
                return;
            }

            // The deep-link check comes first, so an intent holding both bundles is shown as a
            // default notification and its reminder bundle is never read.
            if (intent.getBundleExtra("deep_link_extras") != null) {
                displayDefaultNotification(extras, context);
            } else if (intent.getBundleExtra("reminder_link_extras") != null) {
                // The no-streaming flag only controls whether tapping the reminder carries
                // deep_link_extras; the notification text is the same either way.
                if (intent.getBooleanExtra("reminder_link_extras_no_streaming", false)) {
                    displayReminderNotification(intent.getBundleExtra("reminder_link_extras"), context, true);
                } else {
                    displayReminderNotification(intent.getBundleExtra("reminder_link_extras"), context);
                }
            } else {
                displayDefaultNotification(extras, context);
            }
        }
    }

    private void displayReminderNotification(final Bundle extras, final Context context) {
        displayReminderNotification(extras, context, false);
    }

    /**
     * Needs extras to hold reminder JSON whose live content has an id, since that id is hashed for
     * the request code and notification id. The Gson instance registers the project deserializers
     * for Content, LiveContent and TvChannel, so nested content in the JSON is parsed by them.
     */
    private static void displayReminderNotification(final Bundle extras, final Context context, final
    boolean noStreaming) {
        String jsonReminder = extras.getString(REMINDER);
        Reminder reminder = new GsonBuilder().registerTypeAdapter(Content.class, new
                ContentDeserializer()).registerTypeAdapter(LiveContent.class, new
                ContentDeserializer()).registerTypeAdapter(TvChannel.class, new
                TvChannelDeserializer()).create().fromJson(jsonReminder, Reminder.class);

        // A reminder tied to a CRM account is shown only when a user is logged in with that same
        // account id; a reminder with a null userCrm is always shown.
        if (reminder.getUserCrm() != null && (AuthorizationManager.getInstance().getUser() == null
                ||
                !AuthorizationManager.getInstance().getUser().getCrmAccountId().equals(reminder
                        .getUserCrm()))) {
            Timber.d("displayReminderNotification: Not displaying notification because user is not" +
                    " logged");
            return;
        }
        ReminderNotificationManager.ReminderType reminderType = ReminderNotificationManager
                .getReminderType(reminder.getLiveContent());

        // The message is filled with the programme title and the minute value of the reminder type
        // that getReminderType picks for this live content.
        String message = context.getResources().getString(R.string
                .notification_receiver_reminder_message, reminder.getLiveContent().getTitle(),
                reminderType.getMinutesValue());

        Bundle bundle = new Bundle();
        // Packs type and id into one value, e.g. type "livecontent" and id "1467642" give
        // "livecontent|1467642".
        bundle.putString(CONTENT, String.format("%s|%s", reminder.getLiveContent().getType(),
                reminder.getLiveContent().getId()));
        bundle.putString("deepLinkOrigin", "sentFromReminder");

        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // The data URI is set only when the content lists at least one TV channel, and it uses the
        // first channel's id, e.g. channel "12" gives ".../live/12/play".
        if (reminder.getLiveContent().getTvChannel() != null
                && !reminder.getLiveContent().getTvChannel().isEmpty()) {
            intent.setData(Uri.parse("ClaroBrasilNow://live/"
                    + reminder.getLiveContent().getTvChannel().get(0).getId() + "/" +
                    PLAY_ACTION));
        }
        if (!noStreaming) {
            intent.putExtra("deep_link_extras", bundle);
        }

        // The request code is the content id's hash, so reminders for different programmes keep
        // separate PendingIntents, while a repeat for the same programme updates the existing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, reminder.getLiveContent()
                .getId().hashCode() /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);

        // setOnlyAlertOnce keeps the later repost with the large icon from sounding or vibrating a
        // second time.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
                getNotificationChannelId(notificationManager))
                .setSmallIcon(R.drawable.ico_now_white)
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setContentTitle(context.getResources().getString(R.string
                        .notification_receiver_title))
                .setContentText(message)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setAutoCancel(true);

        // Same hash as the request code, so the repost after the image loads replaces this
        // notification rather than adding a second one.
        notificationManager.notify(reminder.getLiveContent().getId().hashCode() /* ID of
        notification */, notificationBuilder.build());

        ReminderNotificationManager.removeReminder(reminder.getLiveContent(), context);

        // Picasso's blocking get() cannot run on the main thread, and the final observeOn keeps
        // the callback on an IO thread whatever applySchedulers chose.
        getLiveContentDetails(reminder.getLiveContent().getId())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(liveContent -> {
                    // Without a landscape cover the first notification stays as posted, with no
                    // large icon.
                    if (liveContent.getImages() != null && liveContent.getImages()
                            .getCoverLandscape() != null) {
                        try {
                            // The image is fitted to the platform's large-icon size with a centre
                            // crop, so the repost shows a correctly sized thumbnail.
                            Bitmap bitmap = Picasso.with(context).load(liveContent.getImages()
                                    .getCoverLandscape())
                                    .resize(context.getResources().getDimensionPixelSize(android
                                                    .R.dimen
                                                    .notification_large_icon_width),
                                            context.getResources().getDimensionPixelSize(android.R
                                                    .dimen
                                                    .notification_large_icon_height))
                                    .centerCrop().get();
                            notificationBuilder.setLargeIcon(bitmap);
                            notificationManager.notify(reminder.getLiveContent().getId().hashCode
                                    () /* ID of notification */, notificationBuilder.build());
                        } catch (IOException e) {
                            // A failed image load only logs; the notification posted earlier stays
                            // on screen without the icon.
                            Timber.e(e, "displayReminderNotification: %s", e.getMessage());
                        }
                    }
                }, e -> Timber.e(e, "displayReminderNotification: %s", e.getMessage()));
    }

    /**
     * The text comes from MESSAGE, or from DEFAULT_MESSAGE when MESSAGE is absent; if neither key
     * is present the body is null.
     */
    private static void displayDefaultNotification(final Bundle extras, final Context context) {
        Timber.d("displayDefaultNotification");

        String body;
        if (extras.getString(MESSAGE) != null) {
            body = extras.getString(MESSAGE);
        } else {
            body = extras.getString(DEFAULT_MESSAGE);
        }

        Intent intent = new Intent(context, SplashScreenActivity.class);
        // The whole received bundle is handed to the splash screen as deep_link_extras, so the
        // receiver needs no knowledge of its keys.
        intent.putExtra("deep_link_extras", extras);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID /*
        Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService
                (Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
                getNotificationChannelId(notificationManager))
                .setSmallIcon(R.drawable.ico_now_white)
                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                .setContentTitle(context.getResources().getString(R.string
                        .notification_receiver_title))
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(body))
                .setAutoCancel(true);

        notificationManager.notify(NOTIFICATION_ID /* ID of notification */, notificationBuilder
                .build());
    }

    /**
     * On Android O and later, registers the app channel and returns its id. On older versions
     * channels don't exist, and the empty id returned there is only passed to the
     * NotificationCompat builder.
     */
    static String getNotificationChannelId(NotificationManager notificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            return notificationChannel.getId();
        } else {
            return "";
        }
    }


    /**
     * Asks the EPG API for the schedule entry with IMAGES included, so the result can carry the
     * cover used as the large icon.
     */
    protected static Observable<LiveContent> getLiveContentDetails(final String contentId) {
        List<ContentInclude> includes = new ArrayList<>();
        includes.add(ContentInclude.IMAGES);
        return EpgApi.getInstance().getScheduleDetails(FlavorApp.getInstance().getDeviceType(),
                contentId, includes)
                .compose(ObserverHelper.getInstance().applySchedulers());
    }

    /**
     * Returns at once outside development builds. Otherwise it posts a sample default
     * notification, then a sample reminder with noStreaming set, so tapping it carries no
     * deep_link_extras.
     */
    public static void displayMockNotifications(final Context context) {
        if (!FlavorApp.getInstance().isDevelopment()) {
            return;
        }

        Bundle extras = new Bundle();
        extras.putString(MESSAGE, "Mensagem de teste");
        displayDefaultNotification(extras, context);

        // No user CRM or TV channel is set, so the reminder passes the login check and its intent
        // gets no data URI.
        LiveContent liveContent = new LiveContent();
        liveContent.setTitle("ShowTitle");
        liveContent.setType("livecontent");
        liveContent.setId("1467642");
        liveContent.setProgramId(1467642);
        liveContent.setStartTime(TimeManager.getInstance().getCurrentUnixTime());
        liveContent.setEndTime(TimeManager.getInstance().getCurrentUnixTime());

        Reminder reminder = new Reminder();
        reminder.setLiveContent(liveContent);

        Bundle extras2 = new Bundle();
        extras2.putString(REMINDER, FlavorApp.getInstance().getGson().toJson(reminder));
        displayReminderNotification(extras2, context, true);
    }
}
