/*
 * Restores saved reminders through ReminderNotificationManager whenever a broadcast arrives,
 * whatever the intent's action is.
 */
package br.com.lanvonix.now;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        ReminderNotificationManager.recoverRemindersOnBoot(context);
    }
}
