/*
 * Lazily created singleton that sends playback calls through the PlaybackService obtained from the
 * base class with getService(false). The two stopContent methods report a stop with type "LIVE" or
 * "VOD" and, for VOD, a bookmark. keepAlive sends the periodic keep-alive for a session id. getCDN
 * turns a content subtype into id, cp_id, type and live options. The stop and keep-alive
 * observables retry on EOFException and pass errors through NetApi.checkErrorResponse, while
 * getCDN returns the service observable unchanged.
 */
package br.com.lanvonix.now.data.api.content;

import android.support.annotation.Nullable;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.data.api.NetResponse;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.DeviceType;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.data.api.model.TvShow;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetUserContentFilterableApi;
import br.com.lanvonix.now.data.avsApi.model.CDNResult;
import br.com.lanvonix.now.data.avsApi.model.KeepAliveResult;
import br.com.lanvonix.now.ui.player.Media;
import br.com.lanvonix.now.ui.player.PendingStopContent;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class PlaybackApi extends NetUserContentFilterableApi<PlaybackService>
{
    /**
     * Created on first getInstance call without synchronization. renewInstance replaces it, but
     * callers that already hold the old object keep using it.
     */
    private static PlaybackApi instance = null;
    private String recentDays = null;
    private List<String> channels = new ArrayList<>();
    private List<String> parentalRating = new ArrayList<>();
    private String lastDays = null;
    private String onlyMyPackages = null;
    public static final int RECOMMENDED_LIMIT = 30;

    private PlaybackApi()
    {
        super(PlaybackService.class);
    }

    public static PlaybackApi getInstance()
    {
        if (instance == null)
            instance = new PlaybackApi();

        return instance;
    }

    public static void renewInstance()
    {
        instance = new PlaybackApi();
    }

    // Playback =======================================================================================================================================================

    public Observable<NetResponse> stopContent(DeviceType deviceType, Media media, int deltaThreshold, String deviceChannels, PendingStopContent pendingStopContent)
    {
        Content content = media.getContent();

        // Live stops use the id of the first TvChannel in the list, with bookmark 0. An empty or
        // null channel list throws here.
        if(content instanceof LiveContent)
        {
            LiveContent liveContent = (LiveContent) content;

            return getService(false).stopContent(deviceType.getValue(), ((TvChannel) liveContent.getTvChannel().get(0)).getId(), "LIVE",
                    0, deltaThreshold, pendingStopContent.getScId(), deviceChannels)
                    .compose(ObserverHelper.getInstance().retryOnEOFException())
                    .onErrorResumeNext(NetApi::checkErrorResponse);
        }
        else
        {
            // VOD stops send the content's own id and the bookmark taken from the Media.
            return getService(false).stopContent(deviceType.getValue(), content.getId(), "VOD", media.getBookMark(), deltaThreshold, pendingStopContent.getScId(), deviceChannels)
                    .compose(ObserverHelper.getInstance().retryOnEOFException())
                    .onErrorResumeNext(NetApi::checkErrorResponse);
        }
    }

    public Observable<NetResponse<KeepAliveResult>> keepAlive(DeviceType deviceType, String scId)
    {
        // "Y" is passed for the noRefresh query parameter.
        return getService(false).keepAlive(deviceType.getValue(), "Y", scId)
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .onErrorResumeNext(NetApi::checkErrorResponse);
    }

    /**
     * Same mapping as the Media-based overload, but the bookmark and delta threshold come from the
     * stored PendingStopContent instead of the caller.
     */
    public Observable<NetResponse>  stopContent(DeviceType deviceType, PendingStopContent pendingStopContent, String deviceChannels)
    {
        Content content = pendingStopContent.getContent();

        if (content instanceof LiveContent)
        {
            LiveContent liveContent = (LiveContent) content;

            return getService(false).stopContent(deviceType.getValue(),
                                                 ((TvChannel) liveContent.getTvChannel().get(0)).getId(),
                                                 "LIVE",
                                                 0,
                                                 pendingStopContent.getDeltaThreshold(),
                                                 pendingStopContent.getScId(),
                                                 deviceChannels)
                    .compose(ObserverHelper.getInstance().retryOnEOFException())
                    .onErrorResumeNext(NetApi::checkErrorResponse);
        }
        else
        {
            return getService(false).stopContent(deviceType.getValue(),
                                                 content.getId(),
                                                 "VOD",
                                                 pendingStopContent.getBookmark(),
                                                 pendingStopContent.getDeltaThreshold(),
                                                 pendingStopContent.getScId(),
                                                 deviceChannels)
                    .compose(ObserverHelper.getInstance().retryOnEOFException())
                    .onErrorResumeNext(NetApi::checkErrorResponse);
        }
    }

    public Observable<NetResponse<CDNResult>> getCDN(DeviceType deviceType, Content content, String deviceId)
    {
        // Defaults: skipInfSpan "N", and isFirst and isDownload null, so Retrofit omits both.
        return getCDN(deviceType, content, deviceId, "N", null, null);
    }

    public Observable<NetResponse<CDNResult>> getCDN(DeviceType deviceType,
                                                     Content content,
                                                     String deviceId,
                                                     String skipInfSpan,
                                                     @Nullable String isFirst,
                                                     @Nullable String isDownload)
    {
        final String contentId;
        final String cp_id;
        final String contentType;
        final String player;
        final String scheduleId;
        final Boolean fsoEnabled;

        // Movie, TvShow and Episode all map to "VOD" with their own id and cpId, and with no
        // player, schedule or start-over value.
        if (content instanceof Movie)
        {
            contentId = ((Movie) content).getId();
            cp_id = ((Movie) content).getCpId();
            contentType = "VOD";
            player = null;
            scheduleId = null;
            fsoEnabled = null;
        }
        else if (content instanceof TvShow)
        {
            contentId = ((TvShow) content).getId();
            cp_id = ((TvShow) content).getCpId();
            contentType = "VOD";
            player = null;
            scheduleId = null;
            fsoEnabled = null;
        }
        else if (content instanceof Episode)
        {
            contentId = ((Episode) content).getId();
            cp_id = ((Episode) content).getCpId();
            contentType = "VOD";
            player = null;
            scheduleId = null;
            fsoEnabled = null;
        }
        else if (content instanceof LiveContent)
        {
            LiveContent liveContent = (LiveContent) content;
            // Live playback is addressed by the first channel's id and sends no cp_id.
            contentId = ((TvChannel) liveContent.getTvChannel().get(0)).getId();
            cp_id = null;
            contentType = "LIVE";
            player = "bitmovin";

            // Catch-up and start-over both send the live item's own id as scheduleId.
            // forceStartOver is true only for start-over and otherwise null, so it is omitted. For
            // example, a catch-up-only item sends scheduleId and no forceStartOver.
            if (liveContent.isPlayFromCatchup() || liveContent.isPlayFromStartOver())
            {
                scheduleId = liveContent.getId();
                fsoEnabled = liveContent.isPlayFromStartOver() ? true : null;
            }
            else
            {
                scheduleId = null;
                fsoEnabled = null;
            }
        }
        else
        {
            // Any other Content subtype, such as Season or Channel, is rejected before a request
            // is built.
            throw new ClassCastException("Content must be a Movie or Episode");
        }

        // Development builds always send skipInfSpan "Y", whatever the caller passed.
        if (FlavorApp.getInstance().isDevelopment()) {
            return getService(false).getCDN(contentId, cp_id, deviceType.getValue(), deviceId, contentType, "Y", "Y", isFirst, isDownload, player, scheduleId, fsoEnabled);
        }

        // asJson is always "Y".
        return getService(false).getCDN(contentId, cp_id, deviceType.getValue(), deviceId, contentType, "Y", skipInfSpan, isFirst, isDownload, player, scheduleId, fsoEnabled);
    }
}
