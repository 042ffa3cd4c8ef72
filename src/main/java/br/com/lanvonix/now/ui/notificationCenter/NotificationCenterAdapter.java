/*
 * Displays the shared list of reminders as notification_center_itemview rows and routes every
 * deletion through one path. Each row is bound with the adapter itself as listener. A close tap
 * reaches deleteSchedule(Reminder), a swipe in the activity reaches deleteSchedule(int), and both
 * end in deleteSchedule(int, Reminder). That method unschedules the reminder, notifies the removal
 * and passes the reminder to the outer listener, which removes it from the list.
 */
package br.com.lanvonix.now.ui.notificationCenter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ReminderNotificationManager;
import br.com.lanvonix.now.data.api.model.Reminder;

import java.util.List;

public class NotificationCenterAdapter extends RecyclerView.Adapter<NotificationItemViewHolder> implements NotificationCenterListener {

    /**
     * The constructor stores the activity's list without copying it; the adapter itself never
     * removes from it.
     */
    private final List<Reminder> reminderList;
    private Context context;
    private NotificationCenterListener notificationCenterListener;


    public NotificationCenterAdapter(List<Reminder> reminderList, Context context, NotificationCenterListener notificationCenterListener) {
        this.reminderList = reminderList;
        this.context = context;
        this.notificationCenterListener = notificationCenterListener;
    }

    @Override
    public NotificationItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout linearLayout = inflateCarouselView(parent, R.layout.notification_center_itemview);
        return new NotificationItemViewHolder(linearLayout);
    }

    private LinearLayout inflateCarouselView(ViewGroup parent, @LayoutRes int layoutId) {
        // attachToRoot is false so RecyclerView attaches the row itself; the cast requires the
        // layout's root to be a LinearLayout.
        return (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(NotificationItemViewHolder holder, int position) {
        holder.bindTo(reminderList.get(position), this);
    }

    @Override
    public int getItemCount() {
        return reminderList.size();
    }

    @Override
    public void deleteSchedule(Reminder reminder) {
        deleteSchedule(reminderList.indexOf(reminder), reminder);
    }

    public void deleteSchedule(int position) {
        deleteSchedule(position, reminderList.get(position));
    }

    public void deleteSchedule(int position, Reminder reminder) {
        ReminderNotificationManager.removeReminder(reminder.getLiveContent(), context);
        notifyItemRemoved(position);
        notificationCenterListener.deleteSchedule(reminder);
    }
}
