/*
 * Formats live TV times and progress and keeps channel lists current, treating start and end times
 * as Unix seconds. The formatting methods turn those seconds into localized strings or progress
 * fractions. The polling observable ticks at once and then every 10 seconds on the main thread.
 * When the earliest current show ends inside that window, it waits until just after that end,
 * keeps the channels whose first schedule is no longer live, and asks the EPG API for their next
 * schedules. Other helpers build single-schedule channels from content lists and insert live
 * content into a banner category.
 */
package br.com.lanvonix.now.ui.utils;

import android.content.Context;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.TimeManager;
import br.com.lanvonix.now.data.api.ContentInclude;
import br.com.lanvonix.now.data.api.epg.EpgApi;
import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.data.api.model.CategoryTypes;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.LiveEpisode;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.helpers.ConnectivityHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class LiveContentHelper {
    /**
     * Polling period of the update timer in seconds; it is also the threshold under which a
     * pending show end triggers an update.
     */
    private static final int CHANNEL_UPDATE_SECONDS_INTERVAL = 10;

    public static String getEpisodeSubtitle(Context context, LiveEpisode liveEpisode) {
        String season = String.valueOf(liveEpisode.getSeasonNumber());
        String episode = String.valueOf(liveEpisode.getEpisodeNumber());
        return context.getResources().getString(R.string.all_episode_subtitle, season, episode);
    }

    public static String getFormattedTime(Context context, LiveContent liveContent) {
        // Times are held in seconds, and DateTime takes milliseconds; the 1000L literal keeps the
        // product in long arithmetic.
        DateTime start = new DateTime(liveContent.getStartTime() * 1000L);
        DateTime end = new DateTime(liveContent.getEndTime() * 1000L);
        String startTime = start.toString(context.getString(R.string.all_date_mask_hour_and_minutes));
        String endTime = end.toString(context.getString(R.string.all_date_mask_hour_and_minutes));
        return context.getResources().getString(R.string.live_content_time, startTime, endTime);
    }

    public static String getFormattedStartTime(Context context, LiveContent liveContent) {
        return new DateTime(liveContent.getStartTime() * 1000L).toString(context.getString(R.string.live_date_start_time_mask));
    }

    /**
     * Scales the elapsed fraction of the show to a pixel width, for example start 1000, end 4600
     * and now 2800 give 1800 / 3600 = 0.5, so a width of 200 gives 100. The result is not clamped,
     * so it is negative before the start and larger than width after the end.
     */
    public static int getProgress(LiveContent liveContent, int width){
        float progress;
        progress = (float) (TimeManager.getInstance().getCurrentUnixTime() - liveContent.getStartTime());
        progress = progress / (liveContent.getEndTime() - liveContent.getStartTime());
        return (int) (width * progress);
    }

    /**
     * Replaces matching entries of liveChannel in place, keyed by id, and keeps the old entry's
     * available flag on the new object. Updated channels with no match are dropped. The same list
     * instance is returned, or null when null is passed.
     */
    public static List<LiveChannel> updateLiveChannelList(List<LiveChannel> liveChannel,
                                                          List<LiveChannel> updatedLiveChannelList){
        boolean unavailable;
        if (liveChannel != null) {
            for (LiveChannel updatedLiveChannel : updatedLiveChannelList) {
                for (int i = 0; i < liveChannel.size(); i++) {
                    if (updatedLiveChannel.getId().equals(liveChannel.get(i).getId())) {
                        unavailable = liveChannel.get(i).getAvailable();
                        updatedLiveChannel.setAvailable(unavailable);
                        liveChannel.set(i, updatedLiveChannel);
                    }
                }
            }
        } else {
            Timber.d("updateLiveChannelList: liveChannel == null");
        }
        return liveChannel;
    }

    /**
     * For each channel with current live content, takes schedule index 0 as that content. The list
     * is emitted once through Observable.just.
     */
    public static Observable<List<Content>> liveChannelsToContent(List<LiveChannel> list) {
        List<Content> liveChannelList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCurrentLiveContent() != null)
                liveChannelList.add(list.get(i).getSchedules().get(0));
        }
        return Observable.just(liveChannelList);
    }

    /**
     * Every emitted list is either empty (offline, no show ending soon, or an error) or the
     * channels that received new schedules. The liveChannels list is captured and read again on
     * each tick, so changes made to it in place affect later checks.
     */
    public static Observable<List<LiveChannel>> getTimerChannelUpdateChecker(List<LiveChannel> liveChannels, final int imageDimen) {
        return Observable.interval(CHANNEL_UPDATE_SECONDS_INTERVAL, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .startWith(0L)
                .flatMap(timer -> {
                    if (!ConnectivityHelper.isNetworkAvailable())
                        return Observable.just(new ArrayList<>());

                    // If a show ends in 7 seconds, the delay is 8, so the show is already over
                    // when filterOverChannel runs. A channel whose first schedule has already
                    // ended gives 0, which means a 1-second delay. If no channel has current
                    // content, the value is negative and this branch runs on every tick.
                    if (timeUntilNextShowIsOver(liveChannels) < CHANNEL_UPDATE_SECONDS_INTERVAL) {
                        return Observable.just(new ArrayList<>())
                                .delay(timeUntilNextShowIsOver(liveChannels) + 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                .map(o -> filterOverChannel(liveChannels))
                                .flatMap(o -> getUpdatedChannels(o, imageDimen))
                                .onErrorResumeNext(throwable -> {
                                    Timber.e(throwable, "getTimerChannelUpdateChecker: %s", throwable.getMessage());
                                    return Observable.just(new ArrayList<>());
                                }).observeOn(AndroidSchedulers.mainThread());
                    }
                    return Observable.just(new ArrayList<>());
                });
    }

    /**
     * Only channels whose current show is over are sent, with images included. An empty list skips
     * the network call and is passed straight on.
     */
    private static Observable<List<LiveChannel>> getUpdatedChannels(List<LiveChannel> overChannel, int imageDimen) {
        if (overChannel.size() > 0) {
            List<ContentInclude> includes = new ArrayList<>();
            includes.add(ContentInclude.IMAGES);
            EpgApi liveEpgApi = (EpgApi) NetApi.getApi(NetApiType.EPG_API);
            return liveEpgApi.getNextSchedule(FlavorApp.getInstance().getDeviceType(),
                    overChannel, imageDimen, includes, getNextStartTime(overChannel), false)
                    .compose(ObserverHelper.getInstance().applySchedulers())
                    .compose(ObserverHelper.getInstance().defaultRetry());
        } else {
            return Observable.just(overChannel);
        }
    }

    /**
     * All channels share one start time: the end of the first channel's first schedule plus 180
     * seconds (end 5000 gives 5180), or now plus 180 when that schedule is absent.
     */
    private static long getNextStartTime(List<LiveChannel> overChannel) {
        if (overChannel == null || overChannel.isEmpty() || overChannel.get(0).getSchedules() == null || overChannel.get(0).getSchedules().isEmpty()) {
            return TimeManager.getInstance().getCurrentUnixTime() + 180L;
        }
        return overChannel.get(0).getSchedules().get(0).getEndTime() + 180L;
    }

    /**
     * Keeps the channels whose first schedule exists and is no longer live. Channels with empty
     * schedule lists are skipped, and getSchedules() must not be null.
     */
    private static List<LiveChannel> filterOverChannel(List<LiveChannel> liveChannels) {
        List<LiveChannel> overChannel = new ArrayList<>();
        for (LiveChannel channel : liveChannels) {
            if ((channel.getSchedules().size() > 0) && (channel.getSchedules().get(0) != null)) {
                if (!channel.getSchedules().get(0).isScheduleLiveNow()) {
                    overChannel.add(channel);
                }
            }
        }
        return overChannel;
    }

    /**
     * Wraps each LiveContent in a new channel that has that content as its only schedule. Identity
     * fields come from the content's first TvChannel, which is cast to LiveChannel to read its
     * availability. Non-live content is skipped.
     */
    public static List<LiveChannel> filterLiveContent(List<Content> contents) {
        List<LiveChannel> channels = new ArrayList<>();
        for (Content content : contents) {
            if (content instanceof LiveContent) {
                LiveChannel channel = new LiveChannel();
                channel.setId(content.getTvChannel().get(0).getId());
                channel.setAvailable(((LiveChannel) content.getTvChannel().get(0)).getAvailable());
                channel.setLogo(content.getTvChannel().get(0).getLogo());
                channel.setName(content.getTvChannel().get(0).getName());
                List<LiveContent> liveContents = new ArrayList<>();
                liveContents.add((LiveContent) content);
                channel.setSchedules(liveContents);
                channels.add(channel);
            }
        }
        return channels;
    }

    /**
     * Returns the seconds from now until the earliest current-content end across all channels;
     * ends at now+30 and now+5 give 5. It returns 0 at once if any channel's first schedule has
     * already ended.
     */
    private static long timeUntilNextShowIsOver(List<LiveChannel> liveChannels) {
        long closestChannelEndTime = 0;
        for (LiveChannel channel : liveChannels) {
            if (isContentAlreadyFinished(channel))
                return 0;

            if (channel.getCurrentLiveContent() != null) {
                // Zero marks that no end time has been seen yet.
                if (closestChannelEndTime == 0 ||
                        channel.getCurrentLiveContent().getEndTime() < closestChannelEndTime) {
                    closestChannelEndTime = channel.getCurrentLiveContent().getEndTime();
                }
            }
        }
        return closestChannelEndTime - TimeManager.getInstance().getCurrentUnixTime();
    }

    /**
     * False when the schedule list is null or empty, or its first entry is null.
     */
    private static boolean isContentAlreadyFinished(LiveChannel channel) {
        return (channel.getSchedules() != null) &&
                (channel.getSchedules().size() > 0) &&
                (channel.getSchedules().get(0) != null) &&
                (channel.getSchedules().get(0).getEndTime() < TimeManager.getInstance().getCurrentUnixTime());
    }

    /**
     * Fetches channels by name and collects the first schedule of each one that is live now. These
     * go to the front of the BANNERS subcategory, or into a new banner inserted at index 0 when no
     * banner exists and something was found. The passed category is changed in place and then
     * emitted.
     */
    public static Observable<Category> addLiveToBanner(Category category, String channelName) {
        List<ContentInclude> includes = new ArrayList<>();
        includes.add(ContentInclude.IMAGES);
        EpgApi liveEpgApi = (EpgApi) NetApi.getApi(NetApiType.EPG_API);

        return liveEpgApi.getLiveChannelByName(FlavorApp.getInstance().getDeviceType(),
                channelName,
                1,
                includes,
                false)
                .flatMap(liveChannels -> {
                    List<Content> result = new ArrayList<>();
                    for (LiveChannel channel : liveChannels) {
                        if (channel.getCurrentLiveContent() != null) {
                            result.add(channel.getSchedules().get(0));
                        }
                    }
                    return Observable.just(result);
                })
                .flatMap(contents -> {
                    Category banner = null;
                    for (Category cat : category.getCategories()) {
                        // The loop never breaks, so if several banner categories exist the last
                        // one is used.
                        if (cat.getType() == CategoryTypes.BANNERS) {
                            banner = cat;
                        }
                    }
                    if (banner == null) {
                        if (contents.size() > 0) {
                            Category newBanner = new Category();
                            newBanner.setType(CategoryTypes.BANNERS);
                            List<Content> newContents = new ArrayList<>();
                            newContents.addAll(contents);
                            newBanner.setContents(newContents);
                            category.getCategories().add(0, newBanner);
                        }
                    } else {
                        banner.getContents().addAll(0, contents);
                    }
                    return Observable.just(category);
                });
    }

    /**
     * Keeps the channels whose first schedule is live now. Every channel needs at least one
     * schedule, because index 0 is read without a size check.
     */
    public static List<LiveChannel> filterNotCurrentLiveChannels(List<LiveChannel> liveChannels) {
        List<LiveChannel> filteredLiveChannel = new ArrayList<>();
        for (int i = 0; i < liveChannels.size(); i++) {
            if ((liveChannels.get(i).getSchedules().get(0) != null) &&
                    (liveChannels.get(i).getSchedules().get(0).isScheduleLiveNow())) {
                filteredLiveChannel.add(liveChannels.get(i));
            }
        }
        return filteredLiveChannel;
    }

    /**
     * The duration is in seconds, like the start and end times.
     */
    public static long getLiveContentDuration(LiveContent liveContent) {
        return liveContent.getEndTime() - liveContent.getStartTime();
    }

    public static float getCurrentContentProgress(LiveContent liveContent,
                                                  int currentLiveContentPositionInMillis) {
        // The integer division truncates the position to whole seconds before the float
        // conversion: 90500 ms becomes 90 s, which over a 3600 s show gives 0.025.
        return ((float) (currentLiveContentPositionInMillis / 1000) /
                getLiveContentDuration(liveContent));
    }

    public static float getLiveContentProgress(LiveContent liveContent) {
        // Same elapsed fraction as getProgress without the width scaling, and likewise unclamped.
        float progress = TimeManager.getInstance().getCurrentUnixTime() - liveContent.getStartTime();
        return progress / getLiveContentDuration(liveContent);
    }

    public static String getLiveDetailsTime(Context context, LiveContent liveContent) {
        DateTime start = new DateTime(liveContent.getStartTime() * 1000L);
        DateTime end = new DateTime(liveContent.getEndTime() * 1000L);
        String startTime = start.toString(context.getString(R.string.all_date_mask_hour_and_minutes));
        String endTime = end.toString(context.getString(R.string.all_date_mask_hour_and_minutes));
        // The weekday abbreviation uses the locale from TimeManager, while the hour masks use
        // DateTime's default formatting.
        String dayOfWeek = start.toString("EEE", TimeManager.getInstance().getLocale(context));
        return context.getResources().getString(R.string.live_details_time, startTime, endTime, dayOfWeek);
    }

}
