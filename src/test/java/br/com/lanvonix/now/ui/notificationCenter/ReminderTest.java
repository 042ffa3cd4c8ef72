/*
 * Drives the reminder flow end to end under Robolectric, from the programme details screen to the
 * alarm, the boot broadcast, the notification centre list and the posted notification. It also
 * removes a reminder from the notification centre. Both tests sign in, fetch a programme through
 * EpgApi into an AtomicReference and wait for it. Reminder state is read back three ways: through
 * ReminderNotificationManager, the shadow AlarmManager and the centre's RecyclerView. The first
 * test feeds the scheduled alarm's saved intent to NotificationReceiver by hand, since no real
 * alarm fires.
 */
package br.com.lanvonix.now.ui.notificationCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import br.com.lanvonix.now.AppTest;
import br.com.lanvonix.now.BootReceiver;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.ReminderNotificationManager;
import br.com.lanvonix.now.data.api.epg.EpgApi;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.ui.ViewLocationType;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.details.DetailsActivity;
import br.com.lanvonix.now.ui.home.HomeActivity;
import br.com.lanvonix.now.ui.pushNotification.NotificationReceiver;
import br.com.lanvonix.now.ui.splashScreen.SplashScreenActivity;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** J23: a reminder on a future programme's details sets an alarm whose notification opens the live play link; boot restores it; the notification centre lists it and removes one. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void reminderSchedulesAlarmThatPostsThePlayNotification() {
        AppTest.signIn("ana@example.com", "senha123");
        HomeActivity home = AppTest.launch(HomeActivity.class, new Intent());
        // Tomorrow's programme of the first channel, clicked in the guide.
        AtomicReference<LiveContent> programme = new AtomicReference<>();
        // Any error is only printed, which leaves the reference empty for the waitFor that reads
        // it.
        EpgApi.getInstance().getScheduleDetails(FlavorApp.getInstance().getDeviceType(), "110030", new ArrayList<>())
                .subscribe(programme::set, Throwable::printStackTrace);
        // The first argument is null, as no guide view is involved. The click is expected to start
        // DetailsActivity, whose intent nextActivity takes from home.
        home.onLiveItemClick(null, AppTest.waitFor(programme::get), false, ViewLocationType.EPG);
        DetailsActivity details = AppTest.launch(DetailsActivity.class, AppTest.nextActivity(home));

        // The remember holder may not exist until the details have loaded, so the lookup is polled
        // before the click.
        AppTest.<android.view.View>waitFor(() -> details.findViewById(R.id.fragmentLiveDetailsRememberButtonHolder)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The alarm and notification services are taken from the application context, so the
        // shadows seen here are the ones the app's own code registered with.
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Confirming the dialog must schedule an alarm; its trigger time is compared after the
        // boot broadcast, and its operation is used to fire the reminder later.
        ShadowAlarmManager.ScheduledAlarm alarm = AppTest.waitFor(alarms::getNextScheduledAlarm);

        // A reboot drops the alarms; the boot broadcast sets them again.
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        // The receiver is called directly with the boot action. It must rebuild the alarm from the
        // stored reminder, because the only scheduled alarm was cancelled just above.
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Only the trigger time is compared, not the PendingIntent, since the restored alarm may
        // be a new instance.
        assertEquals(alarm.triggerAtTime, alarms.getNextScheduledAlarm().triggerAtTime);

        NotificationCenterActivity center = AppTest.launch(NotificationCenterActivity.class, new Intent());
        RecyclerView list = center.findViewById(R.id.notification_activity_recycler);
        // A count of exactly 1 requires the reminder set in this test to be the only one stored.
        AppTest.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        // Passing the alarm's saved intent to the receiver stands for the alarm going off.
        new NotificationReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        // The first posted notification is taken, which assumes the receiver posts just one.
        Notification notification = AppTest.waitFor(() -> shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().stream().findFirst().orElse(null));
        // The content intent must open the splash screen, which handles the link, rather than the
        // player directly.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("ClaroBrasilNow://live/11/play", open.getDataString());
    }

    @Test
    public void notificationCenterRemovesAReminder() {
        AppTest.signIn("ana@example.com", "senha123");
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<LiveContent> programme = new AtomicReference<>();
        // Another programme is used, so its id can be looked up in the stored reminders and alarms
        // below.
        EpgApi.getInstance().getScheduleDetails(FlavorApp.getInstance().getDeviceType(), "110031", new ArrayList<>())
                .subscribe(programme::set, Throwable::printStackTrace);
        ReminderNotificationManager.addNotification(context, AppTest.waitFor(programme::get));
        // The count covers every stored reminder, including any already there, so the checks below
        // only expect one fewer.
        int before = ReminderNotificationManager.getReminders().size();

        NotificationCenterActivity center = AppTest.launch(NotificationCenterActivity.class, new Intent());
        RecyclerView list = center.findViewById(R.id.notification_activity_recycler);
        // Waiting for the child count as well as the adapter count makes sure every row has a
        // view, so getChildAt below stays in range.
        AppTest.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == before && list.getChildCount() == before);
        for (int i = 0; i < before; i++) {
            NotificationItemViewHolder holder = (NotificationItemViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (holder.notificationCenterItemviewTitle.getText().toString().equals(programme.get().getTitle())
                    && list.getAdapter().getItemCount() == before) holder.notificationCenterItemviewClose.performClick();
        }
        assertEquals(before - 1, list.getAdapter().getItemCount());
        // The reminder must also be gone from the store, not only from the list.
        assertTrue(ReminderNotificationManager.getReminders().stream().noneMatch(r -> r.getLiveContent().getId().equals("110031")));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Alarms are matched by a request code equal to the programme id's String.hashCode, so
        // this finds the removed reminder's alarm only if it was registered under that code.
        assertTrue(alarms.getScheduledAlarms().stream().noneMatch(a -> shadowOf(a.operation).getRequestCode() == "110031".hashCode()));
    }
}
