/*
 * Lets the user set or drop a reminder for a scheduled live programme. Reminders are kept in a
 * stored list, and each content gets one exact wake-up alarm that broadcasts to
 * NotificationReceiver. addNotificationDialog picks a lead time from how soon the content starts,
 * then either offers to play it now or confirms and calls addNotification, which saves the
 * reminder, arms its alarm, shows a toast and logs an analytics event. removeReminder cancels the
 * alarm and rewrites the stored list without that content. Expired reminders are filtered out on
 * every read, and recoverRemindersOnBoot re-arms the rest.
 */
package br.com.lanvonix.now;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import br.com.lanvonix.now.data.api.ContentInclude;
import br.com.lanvonix.now.data.api.epg.EpgApi;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.Reminder;
import br.com.lanvonix.now.ui.live.banner.OnReminderListener;
import br.com.lanvonix.now.ui.pushNotification.NotificationReceiver;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.Seconds;

import rx.Observable;

import timber.log.Timber;

public class ReminderNotificationManager {

    /**
     * Grace period added to a programme's end time before clearOldReminders treats its reminder as
     * old.
     */
    private static final int ADDITIONAL_TIME_IN_SECONDS = 30;
    private static int NOTIFICATION_ID;

    /**
     * A lead below 2 minutes means the content starts in under 60 seconds (ONGOING_REMINDER, 0
     * minutes), so the user is asked to play it instead. Otherwise the dialog shows the 2 or 5
     * minute lead, and the listener hears onReminderAdded only after the positive button runs
     * addNotification.
     */
    public static void addNotificationDialog(final Context context, final LiveContent liveContent, final OnReminderListener reminderListener) {
        int reminderTypeMinutesValue = getReminderType(liveContent).getMinutesValue();
        if (reminderTypeMinutesValue < 2) {
            playScheduleContentInstead(context, liveContent, reminderListener);
        } else {
            new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.other_notification_reminder_dialog_title))
                    .setMessage(context.getResources().getString(R.string.other_notification_reminder_dialog_message,
                            Integer.valueOf(reminderTypeMinutesValue),
                            liveContent.getTitle()))
                    .setNegativeButton(context.getResources().getString(R.string.other_notification_reminder_dialog_negative),
                            (dialog, id) -> dialog.dismiss())
                    .setPositiveButton(context.getResources().getString(R.string.other_notification_reminder_dialog_positive),
                            (dialog, id) -> {
                                addNotification(context, liveContent);
                                reminderListener.onReminderAdded();
                            })
                    .show();
        }
    }

    /**
     * Used for content starting in under a minute: the positive button hands the content to the
     * listener to play, and no reminder is stored.
     */
    private static void playScheduleContentInstead(final Context context, final LiveContent liveContent,
                                                   final OnReminderListener reminderListener) {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.other_notification_reminder_ongoing_dialog_title))
                .setMessage(context.getResources().getString(R.string.other_notification_reminder_ongoing_dialog_message))
                .setNegativeButton(context.getResources().getString(R.string.other_notification_reminder_dialog_negative),
                        (dialog, id) -> dialog.dismiss())
                .setPositiveButton(context.getResources().getString(R.string.other_notification_reminder_ongoing_dialog_positive_button),
                        (dialog, id) -> reminderListener.onReminderPlay(liveContent))
                .show();

    }

    /**
     * Reads the current user from AuthorizationManager, which must have one. Saving comes before
     * scheduling, and the alarm carries its own serialized copy of the reminder.
     */
    public static void addNotification(final Context context, LiveContent liveContent) {
        Reminder reminder = new Reminder(liveContent, AuthorizationManager.getInstance().getUser().getCrmAccountId());
        saveReminder(reminder);
        scheduleReminderNotification(reminder, context);
        Toast.makeText(context, R.string.other_notification_reminder_confirmation, Toast.LENGTH_LONG).show();
        GtmUtils.pushContentEvent(GTMHelper.Category.CREATE_REMINDER, GTMHelper.getInstance().getContentLabel(liveContent));
    }

    /**
     * Nothing changes until the positive button is pressed; then the alarm and stored entry go, a
     * toast confirms, the listener is told and a removal event is logged.
     */
    public static void removeNotification(final Context context, final LiveContent liveContent,
                                          final OnReminderListener reminderListener) {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.notification_receiver_remove_dialog_title))
                .setMessage(context.getResources().getString(R.string.notification_receiver_reminder_remove_dialog_message,
                        liveContent.getTitle()))
                .setNegativeButton(context.getResources().getString(R.string.notification_receiver_reminder_remove_dialog_negative),
                        (dialog, id) -> dialog.dismiss())
                .setPositiveButton(context.getResources().getString(R.string.notification_receiver_reminder_remove_dialog_positive),
                        (dialog, id) -> {
                            removeReminder(liveContent, context);
                            Toast.makeText(context, R.string.notification_receiver_reminder_remove_confirmation, Toast.LENGTH_LONG).show();
                            reminderListener.onReminderRemoved();
                            GtmUtils.pushContentEvent(GTMHelper.Category.REMOVE_REMINDER, GTMHelper.getInstance().getContentLabel(liveContent));
                        })
                .show();
    }

    /**
     * Appends without checking for an existing entry, so adding the same content twice stores two
     * reminders; removeReminder drops both because it filters by content id. A null stored list
     * counts as empty.
     */
    private static void saveReminder(Reminder reminder) {
        List<Reminder> reminders = NetPreferenceManager.getInstance().getScheduledReminders();
        if (reminders == null) {
            reminders = new ArrayList<>();
        }
        reminders.add(reminder);
        NetPreferenceManager.getInstance().setScheduledReminders(reminders);
    }

    /**
     * Cancels the alarm first, then keeps every reminder whose content id differs. The list comes
     * from getReminders, so this write also drops expired reminders from storage.
     */
    public static void removeReminder(LiveContent liveContent, Context context) {
        deleteReminderNotifications(context, liveContent);
        List<Reminder> reminders = getReminders();
        List<Reminder> newReminders = new ArrayList<>();
        for (int i = 0; i < reminders.size(); i++) {
            if (!liveContent.getId().equals(reminders.get(i).getLiveContent().getId())) {
                newReminders.add(reminders.get(i));
            }
        }
        NetPreferenceManager.getInstance().setScheduledReminders(newReminders);
    }

    /**
     * AlarmManager alarms do not survive a reboot, so each non-expired reminder is re-armed here.
     * The lead time is recomputed from the current time, so a start that is now near may get a
     * shorter lead.
     */
    public static void recoverRemindersOnBoot(Context context) {
        List<Reminder> reminders = getReminders();
        for (int i = 0; i < reminders.size(); i++) {
            scheduleReminderNotification(reminders.get(i), context);
        }
    }

    /**
     * Never returns null: an absent or empty stored list gives a new empty list, and otherwise
     * expired entries are filtered out. The filtered list is not written back here.
     */
    public static List<Reminder> getReminders() {
        List<Reminder> reminders = NetPreferenceManager.getInstance().getScheduledReminders();
        if (reminders == null || reminders.size() < 1) {
            return new ArrayList<>();
        } else {
            return clearOldReminders(reminders);
        }
    }

    public static List<Reminder> clearOldReminders(List<Reminder> source) {
        List<Reminder> reminders = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            // Times are Unix seconds, so 30 s are added before scaling to milliseconds. An end
            // time of 1000 gives 1030000 ms, and the reminder is kept only while now is before
            // that instant.
            DateTime endTime = new DateTime(((source.get(i).getLiveContent().getEndTime() + ADDITIONAL_TIME_IN_SECONDS) * 1000L));
            if (endTime.isAfter(TimeManager.getInstance().getCurrentDateTime())) {
                reminders.add(source.get(i));
            }
        }
        return reminders;
    }

    /**
     * Chooses by seconds until start on the server-adjusted clock. Under 60 s, including content
     * already started (negative seconds), is ONGOING; 60 to 239 s is TWO_MINUTES; anything else is
     * FIVE_MINUTES. A start 200 s away gives TWO_MINUTES, so the alarm is set 120 s before start,
     * 80 s from now. The Minutes value is only logged.
     */
    public static ReminderType getReminderType(LiveContent liveContent) {
        Minutes minutes = Minutes.minutesBetween(TimeManager.getInstance().getCurrentDateTime(), new DateTime(liveContent.getStartTime() * 1000L));
        Seconds seconds = Seconds.secondsBetween(TimeManager.getInstance().getCurrentDateTime(), new DateTime(liveContent.getStartTime() * 1000L));
        Timber.d("getReminderType: " + minutes.getMinutes());
        Timber.d("getReminderType: " + seconds.getSeconds());
        if (seconds.getSeconds() < 60) {
            return ReminderType.ONGOING_REMINDER;
        } else if (seconds.getSeconds() < 240) {
            return ReminderType.TWO_MINUTES_REMINDER;
        }
        return ReminderType.FIVE_MINUTES_REMINDER;
    }


    private static void scheduleReminderNotification(Reminder reminder, Context context) {
        LiveContent liveContent = reminder.getLiveContent();
        Bundle extras = new Bundle();
        // The whole reminder travels as Gson JSON inside a nested Bundle, which the receiver must
        // unpack under the same two keys.
        extras.putString("reminder", FlavorApp.getInstance().getGson().toJson(reminder));
        Intent notificationIntent = new Intent(context, NotificationReceiver.class);
        notificationIntent.putExtra("reminder_link_extras", extras);

        // Reads only the first channel, so the content needs at least one; channels that are not
        // LiveChannel are never flagged.
        if (liveContent.getTvChannel().get(0) instanceof LiveChannel && !((LiveChannel) liveContent.getTvChannel().get(0)).isStreaming()) {
            notificationIntent.putExtra("reminder_link_extras_no_streaming", true);
        }

        NOTIFICATION_ID++;
        // The request code is the content id's hash, so scheduling the same content again updates
        // this PendingIntent's extras and replaces its earlier alarm rather than adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, liveContent.getId().hashCode(),
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Fires on wall-clock time, waking the device, at the start minus the lead minutes.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP,
                new DateTime(liveContent.getStartTime() * 1000L)
                        .minusMinutes(getReminderType(liveContent).getMinutesValue()).getMillis(), pendingIntent);
    }


    /**
     * PendingIntent matching ignores extras and compares the target and request code. So this
     * extras-free intent finds the alarm armed by scheduleReminderNotification and cancels it.
     */
    public static void deleteReminderNotifications(Context context, LiveContent liveContent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(context, NotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, liveContent.getId().hashCode(),
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Asks the EPG API for schedule details of one playback id for this device type, with images
     * included, and applies ObserverHelper's schedulers to the result.
     */
    protected static Observable<LiveContent> getLiveContentDetails(String playbackId) {
        List<ContentInclude> include = new ArrayList<>();
        include.add(ContentInclude.IMAGES);
        return EpgApi.getInstance().getScheduleDetails(FlavorApp.getInstance().getDeviceType(),
                playbackId, include).compose(ObserverHelper.getInstance().applySchedulers());
    }

    /**
     * value is a separate numeric code (0, 1, 3); the alarm and dialog use getMinutesValue, which
     * gives 0, 2 or 5 minutes.
     */
    public enum ReminderType {
        FIVE_MINUTES_REMINDER(0),
        TWO_MINUTES_REMINDER(1),
        ONGOING_REMINDER(3);

        private final int value;

        ReminderType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public int getMinutesValue() {
            switch (this) {
                case ONGOING_REMINDER:
                    return 0;
                case TWO_MINUTES_REMINDER:
                    return 2;
                default:
                    return 5;
            }
        }
    }

}
