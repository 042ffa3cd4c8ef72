/*
 * Static helpers over schedule lists with times in unix seconds. One trims each channel's program
 * list to a calendar day for drawing. The other reports how long until the earliest live program
 * ends.
 */
package br.com.lanvonix.now.ui.epg.guide.schedule;

import br.com.lanvonix.now.TimeManager;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.model.LiveContent;

import java.util.List;

import org.joda.time.LocalDate;

public class ScheduleHelper {

    /**
     * Clips the first and last program of each channel to the given day
     */
    public static List<LiveChannel> clear(List<LiveChannel> channels, LocalDate date) {
        // The day's bounds in unix seconds, from the start of the given day to the start of the
        // next one.
        long startTime = date.toDateTimeAtStartOfDay().getMillis()/1000;
        long endTime = date.plusDays(1).toDateTimeAtStartOfDay().getMillis()/1000;

        for(LiveChannel liveChannel : channels) {
            int size = liveChannel.getSchedules().size();
            if(size == 0) continue;

            // Only the first and last programs are compared. The EPG start and end are set while
            // the real times stay unchanged, so the time labels still show the real times.
            // Example: a first program starting 1800 s before the day gets the day's start as its
            // EPG start.
            if(liveChannel.getSchedules().get(0).getStartTime() < startTime) {
                liveChannel.getSchedules().get(0).setEpgStartTime(startTime);
            }

            if(liveChannel.getSchedules().get(size - 1).getEndTime() > endTime) {
                liveChannel.getSchedules().get(size - 1).setEpgEndTime(endTime);
            }
        }

        // The same list is returned, changed in place.
        return channels;
    }

    public static long getSecondsUntilUpdate(List<LiveContent> scheduleList) {
        long timer = -1;
        for (LiveContent schedule : scheduleList) {
            if (schedule.isScheduleLiveNow()) {
                // Keeps the smallest remaining time among programs live now. Any remaining time
                // replaces the initial -1, so the result stays -1 only when none is live.
                if (timer == -1 || schedule.getEndTime() - TimeManager.getInstance().getCurrentUnixTime() < timer) {
                    timer = schedule.getEndTime() - TimeManager.getInstance().getCurrentUnixTime();
                }
            }
        }
        return timer;
    }
}
