/*
 * Decides whether a live, catch-up or start-over item may play and reports the outcome through
 * playPermissionListener. init starts a chain: checkUserLogged requires a logged-in user and asks
 * for blackout info. checkParental then compares the profile's EPG level with the item's age
 * rating, fetching schedule details once when the rating is missing. It ends in a PIN request,
 * direct success or the inherited parentalApproved step. checkProduct separately checks channel
 * availability, querying permission when the channel is not already marked available. Tag manager
 * events are pushed along the way, and the inherited content field can be replaced by fetched
 * details.
 */
package br.com.lanvonix.now.ui.player;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.TimeManager;
import br.com.lanvonix.now.data.api.epg.EpgApi;
import br.com.lanvonix.now.data.api.model.BlackoutInfo;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.model.LiveChannelAvailability;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.ui.player.listeners.OnStopContentNeededListener;
import br.com.lanvonix.now.ui.player.listeners.PlayPermissionListener;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import java.util.ArrayList;

import org.joda.time.DateTime;

import rx.Observable;

import timber.log.Timber;

public class LiveContentPlayPermission extends ContentPlayPermission {

    /**
     * Kept as LiveContent for type-specific calls, while the inherited content field may later be
     * swapped for fetched details.
     */
    protected LiveContent liveContent;
    private boolean isLiveAlreadyPlaying;
    /**
     * When true, the PIN prompt is skipped whatever the ratings.
     */
    private boolean pinHasAlreadyBeenChecked;

    public LiveContentPlayPermission(PlayPermissionListener playPermissionListener, LiveContent liveContent
            , boolean isLiveAlreadyPlaying, boolean pinHasAlreadyBeenChecked, OnStopContentNeededListener onStopContentNeededListener) {
        super(playPermissionListener, liveContent, onStopContentNeededListener);
        this.liveContent = liveContent;
        this.isLiveAlreadyPlaying = isLiveAlreadyPlaying;
        this.pinHasAlreadyBeenChecked = pinHasAlreadyBeenChecked;
    }

    @Override
    public void init() {
        checkUserLogged();
    }

    @Override
    protected void checkUserLogged() {
        if (AuthorizationManager.getInstance().getUser() != null) {

            GTMHelper.SubCategory subCategory = GTMHelper.SubCategory.LIVE;
            // Catch-up wins over start-over if both flags are set; the chosen subcategory only
            // labels the analytics event.
            if (liveContent.isPlayFromCatchup()) {
                subCategory = GTMHelper.SubCategory.CATCHUP;
            } else if (liveContent.isPlayFromStartOver()) {
                subCategory = GTMHelper.SubCategory.START_OVER;
            }
            GtmUtils.pushPlayEvent(GTMHelper.Category.TRY_TO_PLAY, subCategory, GTMHelper.getInstance().getContentLabel(content));

            getBlackoutInfo(liveContent)
                    .subscribe(blackoutInfo -> {
                        if (!blackoutInfo.getHasBlackout()) {
                            GtmUtils.pushPlayEvent(GTMHelper.Category.BLACKOUT, GTMHelper.SubCategory.NO_BLACKOUT, GTMHelper.getInstance().getContentLabel(content));
                            checkParental();
                        } else {
                            GtmUtils.pushPlayEvent(GTMHelper.Category.BLACKOUT, GTMHelper.SubCategory.BLACKOUT_BEFORE_WATCHING, GTMHelper.getInstance().getContentLabel(content));
                            GtmUtils.pushContentProviderEvent(GtmUtils.Event.EVENT_VIDEO_PLAY, content);
                            playPermissionListener.scheduleIsInBlackout();
                        }
                    }, e -> {
                        GtmUtils.pushPlayEvent(GTMHelper.Category.BLACKOUT, GTMHelper.SubCategory.ERROR, GTMHelper.getInstance().getContentLabel(content));
                        checkParental();
                        Timber.e(e, "checkUserLogged error: %s", e.getMessage());
                    });

        } else {
            playPermissionListener.onCantPlay(ContentPlayPermissionStatus.ERROR_NOT_LOGGED);
        }
    }

    @Override
    protected void checkParental() {
        getProfile().subscribe(response -> {
            int userPCLevelEpg = response.getResult().getUserPCLevelEpg();
            String liveContentRating = ((LiveContent) content).getAgeRating();

            // The flag limits details loading to one request. If the rating is still null on the
            // second pass, the check falls through and asks for the PIN instead of looping.
            if (liveContentRating == null && !contentDetailsRequested) {
                contentDetailsRequested = true;
                // Rating missing: load schedule details once, then re-run the check if still playable
                getLiveContentDetails((LiveContent) content).subscribe(
                        liveDetail -> {
                            content = liveDetail;
                            // Rechecks if the schedule is live now, or is marked future and its
                            // start plus five minutes is still ahead of the current time;
                            // startTime is in seconds, hence the multiplication by 1000. With a
                            // start at 20:00, a check at 20:03 rechecks and one at 20:06 reports
                            // the schedule as passed.
                            if (liveDetail.isScheduleLiveNow()
                                    || (liveDetail.getLiveContentStatus() == LiveContent.LiveContentStatus.FUTURE
                                    && new DateTime(liveDetail.getStartTime() * 1000L).plusMinutes(5).isAfter(TimeManager.getInstance().getCurrentDateTime()))) {
                                checkParental();
                            } else {
                                playPermissionListener.onCantPlay(ContentPlayPermissionStatus.ERROR_SCHEDULE_HAS_PASSED);
                            }
                        }, this::requestError);
            } else {
                GtmUtils.pushPlayEvent(
                        GTMHelper.Category.GET_PROFILE,
                        GTMHelper.SubCategory.SUCCESS,
                        GTMHelper.getInstance().getContentLabel(content));

                // The PIN is asked for unless already checked, when the profile level is 1, when
                // the rating is unknown, or when the numeric rating exceeds the level. With level
                // 3, rating "4" needs the PIN and rating "3" does not.
                if (!pinHasAlreadyBeenChecked && (userPCLevelEpg == 1 || liveContentRating == null || Integer.valueOf(liveContentRating) >= (userPCLevelEpg + 1))) {
                    playPermissionListener.needParentalControlApproval();
                } else {
                    // When live playback is already running, moving to the next schedule succeeds
                    // directly without the parentalApproved step.
                    if (isLiveAlreadyPlaying) {
                        GtmUtils.pushPlayEvent(
                                GTMHelper.Category.PLAY_STARTED,
                                GTMHelper.SubCategory.LIVE_NEXT_SCHEDULE,
                                GTMHelper.getInstance().getContentLabel(content));
                        playPermissionListener.onSuccess();
                    } else {
                        parentalApproved();
                    }
                }
            }
        }, e -> {
            requestError(e);
            GtmUtils.pushPlayEvent(GTMHelper.Category.GET_PROFILE, GTMHelper.SubCategory.ERROR, GTMHelper.getInstance().getContentLabel(content));
        });
    }

    protected Observable<LiveContent> getLiveContentDetails(LiveContent liveContent) {
        return EpgApi.getInstance().getScheduleDetails(FlavorApp.getInstance().getDeviceType(), liveContent.getId(), new ArrayList<>())
                .compose(ObserverHelper.getInstance().applySchedulers());
    }

    @Override
    protected void checkProduct() {
        // Only the first channel of the item is checked, so the list must not be empty; a channel
        // that is not a LiveChannel gets no callback.
        TvChannel tvChannel = liveContent.getTvChannel().get(0);
        if (tvChannel != null && tvChannel instanceof LiveChannel) {
            LiveChannel liveChannel = (LiveChannel) tvChannel;
            // An already available channel is approved without a network call.
            if (liveChannel.getLiveChannelAvailability() == LiveChannelAvailability.AVAILABLE) {
                handleProductAvailability(true, null);
            } else {
                getChannelPermission(liveChannel).subscribe(channelWithPermission -> {
                    // A null result reports nothing to handleProductAvailability.
                    if (channelWithPermission != null) {
                        if (channelWithPermission.getLiveChannelAvailability() == LiveChannelAvailability.AVAILABLE) {
                            handleProductAvailability(true, null);
                        } else {
                            handleProductAvailability(false, null);
                        }
                    }
                }, e -> {
                    requestError(e);
                    GtmUtils.pushPlayEvent(new String[]{GTMHelper.Category.LIVE_PERMISSION_CHECK.toString(), GTMHelper.Category.LIVE_CONTENT_PRODUCT.toString(), GTMHelper.SubCategory.ERROR.toString()}, GTMHelper.getInstance().getContentLabel(content));
                });
            }
        }
    }

    /**
     * The blackout, channel availability and schedule detail requests all carry the device type
     * from FlavorApp and pass through ObserverHelper's applySchedulers transformer.
     */
    protected Observable<BlackoutInfo> getBlackoutInfo(LiveContent liveContent) {
        return EpgApi.getInstance().getBlackoutInfo(FlavorApp.getInstance().getDeviceType(), liveContent)
                .compose(ObserverHelper.getInstance().applySchedulers());
    }

    protected Observable<LiveChannel> getChannelPermission(LiveChannel liveChanel) {
        return EpgApi.getInstance().getChannelAvailability(FlavorApp.getInstance().getDeviceType(), liveChanel)
                .compose(ObserverHelper.getInstance().applySchedulers());
    }
}
