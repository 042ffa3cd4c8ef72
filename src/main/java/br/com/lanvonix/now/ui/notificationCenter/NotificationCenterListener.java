/*
 * Callback for deleting one reminder, implemented by the adapter and by the activity.
 */
package br.com.lanvonix.now.ui.notificationCenter;

import br.com.lanvonix.now.data.api.model.Reminder;

public interface NotificationCenterListener {
    void deleteSchedule(Reminder reminder);
}
