/*
 * Shows one channel's programs as a horizontal row. On each new list it marks programs that have a
 * matching reminder, redraws and arms an update timer. getItemViewType picks one of six layouts
 * from the item type, the channel's streaming flag and the program's time status. The timer fires
 * one second after the soonest live program ends, so the redraw can move that program out of the
 * live layout, and then it re-arms itself.
 */
package br.com.lanvonix.now.ui.epg.guide.schedule;

import android.content.Context;
import android.view.ViewGroup;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ReminderNotificationManager;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.LiveNoContent;
import br.com.lanvonix.now.data.api.model.Reminder;
import br.com.lanvonix.now.ui.epg.guide.recyclerView.DefaultRecyclerAdapter;
import br.com.lanvonix.now.ui.epg.guide.recyclerView.DefaultViewHolder;
import br.com.lanvonix.now.ui.live.banner.OnLiveClick;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class ScheduleAdapter extends DefaultRecyclerAdapter<LiveContent>{

    private static final int LIVE_ITEM_VIEW = 0;
    private static final int PAST_ITEM_VIEW = 1;
    private static final int FUTURE_ITEM_VIEW = 2;
    private static final int EMPTY_ITEM_VIEW = 3;
    private static final int NO_STREAMING_PAST = 4;
    private static final int NO_STREAMING_FUTURE = 5;

    private final Context context;
    private OnLiveClick onLiveClick;

    public ScheduleAdapter(Context context,List<LiveContent> schedules, OnLiveClick onLiveClick) {
        this.context = context;
        this.onLiveClick = onLiveClick;
        // The constructor marks reminders but arms no update timer; that happens only in setList.
        this.list = schedules;
        setSchedules(schedules);
    }

    private void setSchedules(List<LiveContent> scheduleList) {
        // seta os schedules como agendados se o usuario tiver agendamentos com aquele id.
        List<Reminder> reminders = ReminderNotificationManager.getReminders();
        for (int index = 0; index < scheduleList.size(); index++) {
            boolean isScheduled = false;
            for (int i = 0; i < reminders.size(); i++) {
                if (reminders.get(i).getLiveContent().getId().equals(scheduleList.get(index).getId())) {
                    // A reminder with no user CRM counts for everyone. Otherwise it counts only
                    // when a user is logged in and that user's CRM account id equals the
                    // reminder's. For example, a reminder for account A while user B is logged in
                    // leaves the program unmarked.
                    if (reminders.get(i).getUserCrm() == null || (AuthorizationManager.getInstance().getUser() != null && AuthorizationManager.getInstance().getUser().getCrmAccountId().equals(reminders.get(i).getUserCrm()))) {
                        isScheduled = true;
                        break;
                    }
                }
            }
            // The flag is written for every program, false included, so flags left from an earlier
            // reminder state are overwritten.
            scheduleList.get(index).setScheduled(isScheduled);
        }
    }

    private void setUpdateTimer() {
        long secondsUntilUpdate = ScheduleHelper.getSecondsUntilUpdate(list);
        // -1 means no program in the list is live now, so no timer is armed.
        if (secondsUntilUpdate != -1) {
            // Example: live programs ending in 45 and 120 seconds give 45, and the timer fires
            // after 46 seconds on the main thread. The redraw re-evaluates view types, and the
            // recursive call looks for the next live program.
            Observable.timer(secondsUntilUpdate + 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(aLong -> {
                notifyDataSetChanged();
                setUpdateTimer();
            });
        }
    }

    @Override
    public DefaultViewHolder<LiveContent> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case LIVE_ITEM_VIEW:
                return new ScheduleViewHolder(inflateView(parent, R.layout.epg_guide_schedule_item_live), context, onLiveClick);
            case PAST_ITEM_VIEW:
                return new ScheduleViewHolder(inflateView(parent, R.layout.epg_guide_schedule_item_past), context, onLiveClick);
            case EMPTY_ITEM_VIEW:
                return new ScheduleViewHolderEmpty(inflateView(parent, R.layout.epg_guide_schedule_item_empty), context);
            case NO_STREAMING_PAST:
                return new ScheduleViewHolder(inflateView(parent, R.layout.epg_guide_schedule_item_no_streaming_past), context, onLiveClick);
            case NO_STREAMING_FUTURE:
                return new ScheduleViewHolder(inflateView(parent, R.layout.epg_guide_schedule_item_no_streaming_future), context, onLiveClick);
            case FUTURE_ITEM_VIEW:
            // Unknown types also fall back to the future layout.
            default:
                return new ScheduleViewHolder(inflateView(parent, R.layout.epg_guide_schedule_item), context, onLiveClick);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in priority order: gap items first, then the channel's streaming flag,
        // then the time status.
        if (list.get(position) instanceof LiveNoContent) {
            return EMPTY_ITEM_VIEW;
        }
        // The channel is read from the first entry of the program's channel list and cast to
        // LiveChannel, so an empty list or another type there throws. For a non-streaming channel,
        // every status other than FUTURE, LIVE included, uses the no-streaming past layout.
        if (!((LiveChannel) list.get(position).getTvChannel().get(0)).isStreaming()) {
            if (list.get(position).getLiveContentStatus() == LiveContent.LiveContentStatus.FUTURE) {
                return NO_STREAMING_FUTURE;
            } else {
                return NO_STREAMING_PAST;
            }
        }
        // For streaming channels, isScheduleLiveNow is tested before the status, so it alone
        // decides the live layout.
        if (list.get(position).isScheduleLiveNow()) {
            return LIVE_ITEM_VIEW;
        } else if (list.get(position).getLiveContentStatus() == LiveContent.LiveContentStatus.PAST) {
            return PAST_ITEM_VIEW;
        } else {
            return FUTURE_ITEM_VIEW;
        }
    }

    public void setList(List<LiveContent> list) {
        this.list = list;
        // Reminders are marked before the redraw so holders see the scheduled flag. The timer is
        // then armed from the new list.
        setSchedules(list);
        notifyDataSetChanged();
        setUpdateTimer();
    }
}
