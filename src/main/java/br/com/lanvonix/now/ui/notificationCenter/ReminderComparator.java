/*
 * Orders reminders by their live content's start time, earliest first, and uses the end time only
 * to break ties.
 */
package br.com.lanvonix.now.ui.notificationCenter;

import br.com.lanvonix.now.data.api.model.Reminder;

import java.util.Comparator;

public class ReminderComparator implements Comparator<Reminder> {

    @Override
    public int compare(Reminder lhs, Reminder rhs) {
        int result = compare(lhs.getLiveContent().getStartTime(), rhs.getLiveContent().getStartTime());
        if (result == 0) {
            result = compare(lhs.getLiveContent().getEndTime(), rhs.getLiveContent().getEndTime());
        }
        return result;
    }

    private static int compare(long lhs, long rhs) {
        // Returns -1, 0 or 1 rather than subtracting, so a huge gap between times cannot overflow
        // an int.
        return lhs < rhs ? -1 : (lhs > rhs ? 1 : 0);
    }
}
