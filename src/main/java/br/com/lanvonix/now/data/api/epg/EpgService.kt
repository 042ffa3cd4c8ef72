/*
 * Declares the Retrofit epg endpoints: live channels by name or by filters, one schedule's
 * details, and its blackout info. Each call returns an rx Observable that wraps a NetResponse.
 * Every endpoint sends the device type as the "channel" query parameter.
 */
package br.com.lanvonix.now.data.api.epg

import br.com.lanvonix.now.data.api.NetResponse
import br.com.lanvonix.now.data.api.model.BlackoutInfo
import br.com.lanvonix.now.data.api.model.LiveChannel
import br.com.lanvonix.now.data.api.model.LiveContent
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

interface EpgService {
    /**
     * The path segment holds the channel name. The query parameter named "channel" holds the
     * device type instead.
     */
    @GET("epg/livechannels/{channel}")
    fun getLiveChannelsByName(@Path("channel") channelName: String,
                              @Query("channel") deviceType: String,
                              @Query("numberOfSchedules") numberOfSchedules: Int,
                              @Query("includes") values: String?): Observable<NetResponse<List<LiveChannel>>>

    /**
     * Every filter defaults to null, and Retrofit leaves out null query parameters. Callers
     * therefore send only the filters they set.
     */
    @GET("epg/livechannels")
    fun getLiveChannelInfo(
            @Query("channel") deviceType: String,
            @Query("channelIds") channelIds: String? = null,
            @Query("numberOfSchedules") numberOfSchedules: Int? = null,
            @Query("includes") includes: String? = null,
            @Query("onlyStreamable") onlyStreamable: String? = null,
            @Query("startTime") startTime: Long? = null,
            @Query("endTime") endTime: Long? = null,
            @Query("types") type: String? = null,
            @Query("order") order: String? = null
    ): Observable<NetResponse<List<LiveChannel>>>

    @GET("epg/schedule/{scheduleId}")
    fun getScheduleDetails(@Path("scheduleId") scheduleId :String, @Query("channel") deviceType: String,
                           @Query("includes") values: String?): Observable<NetResponse<LiveContent>>

    @GET("epg/schedule/{id}/info")
    fun getBlackoutInfo(@Path("id") id: String, @Query("channel") deviceType: String): Observable<NetResponse<BlackoutInfo>>
}
