/*
 * Retrofit description of the playback endpoints: stop reporting, keep-alive and CDN lookup. Each
 * returns an RxJava 1 Observable of NetResponse. Null arguments for @Nullable parameters are left
 * out of the query string. PlaybackApi fills these parameters by position, so reordering them here
 * also changes what that class sends.
 */
package br.com.lanvonix.now.data.api.content;

import android.support.annotation.Nullable;

import br.com.lanvonix.now.data.api.NetResponse;
import br.com.lanvonix.now.data.avsApi.model.CDNResult;
import br.com.lanvonix.now.data.avsApi.model.KeepAliveResult;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface PlaybackService
{
    // Playback =======================================================================================================================================================

    @GET("playback/StopContent")
    Observable<NetResponse> stopContent(@Query("channel") String channel, @Query("contentId") String contentId,
                                        @Query("type") String type, @Query("bookmark") int bookmark,
                                        @Query("deltaThreshold") int deltaThreshold, @Query("scId") @Nullable String scId,
                                        @Query("deviceId") @Nullable String deviceId);

    /**
     * noRefresh and scId are sent as query strings, and scId is omitted when null.
     */
    @GET("playback/KeepAlive")
    Observable<NetResponse<KeepAliveResult>> keepAlive(@Query("channel") String channel, @Query("noRefresh") String noRefresh, @Query("scId") @Nullable String scId);

    /**
     * forceStartOver is a nullable Boolean so it can be left out entirely; when present it is sent
     * as "true" or "false".
     */
    @GET("playback/GetCDN")
    Observable<NetResponse<CDNResult>> getCDN(@Query("id") @Nullable String contentId, @Query("cp_id") @Nullable String cp_id,
                                              @Query("channel") String channel, @Query("accountDeviceId") String accountDeviceId,
                                              @Query("type") String contentType, @Query("asJson") String asJson,
                                              @Query("skipInfSpan") String skipInfSpan, @Query("isFirst") @Nullable String isFirst,
                                              @Query("isDownload") @Nullable String isDownload, @Query("player") @Nullable String player,
                                              @Query("scheduleId") @Nullable String scheduleId, @Query("forceStartOver") @Nullable Boolean fsoEnabled);
}
