package br.com.lanvonix.now.data.api.epg

import br.com.lanvonix.now.NetNowApp
import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.api.ContentInclude
import br.com.lanvonix.now.data.api.model.BlackoutInfo
import br.com.lanvonix.now.data.api.model.DeviceType
import br.com.lanvonix.now.data.api.model.LiveChannel
import br.com.lanvonix.now.data.api.model.LiveContent
import br.com.lanvonix.now.data.api.netApi.NetApi
import br.com.lanvonix.now.data.api.netApi.NetUserContentFilterableApi
import br.com.lanvonix.now.extensions.joinToString
import br.com.lanvonix.now.extensions.joinToStringWithNullValidation
import br.com.lanvonix.now.ui.filter.FilterType
import br.com.lanvonix.now.ui.utils.ObserverHelper
import org.joda.time.LocalDate
import rx.Observable

/**
 * This API class will request all the EPG related data
 * Provide methods for live TV schedules and/or channels.
 */
class EpgApi private constructor() : NetUserContentFilterableApi<EpgService>(EpgService::class.java) {

    /**
     * WebService method for getLiveChannelInfo
     * @param deviceType Type of device used
     * @param channels Channel to be fetched
     * @return The fetched channel
     */
    fun getChannelAvailability(deviceType: DeviceType, channels: LiveChannel): Observable<LiveChannel> {
        // User content filtering is always on here, and exactly one schedule ahead is requested
        // for the single channel id.
        return getService(true)
                .getLiveChannelInfo(deviceType.value, channels.id, 1)
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .flatMap { NetApi.checkResponse(it) }
                .flatMap { setChildrenChannel(it) }
                .map { liveChannels -> liveChannels[0] }
    }

    /**
     * WebService method for getLiveChannelInfo
     * @param deviceType Type of device used
     * @param schedulesAhead Future schedule to show
     * @param contentIncludes Content to add to the search
     * @param filterUserContent should filter content
     * @param onlyStreamable should only return streamable content
     * @return List of [LiveChannel]
     */
    fun getUpcomingSchedules(deviceType: DeviceType,
                             schedulesAhead: Int,
                             contentIncludes: List<ContentInclude>,
                             filterUserContent: Boolean,
                             onlyStreamable: Boolean): Observable<List<LiveChannel>> {
        return getService(filterUserContent)
                .getLiveChannelInfo(
                        deviceType.value,
                        null,
                        schedulesAhead,
                        contentIncludesListToString(contentIncludes),
                        if (onlyStreamable) NetNowApp.getInstance().applicationContext.getString(R.string.all_yes)
                        else NetNowApp.getInstance().applicationContext.getString(R.string.all_no))
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .flatMap { NetApi.checkResponse(it) }
                .flatMap { setChildrenChannel(it) }
    }

    /**
     * WebService method for getLiveChannelInfo
     * @param deviceType Type of device used
     * @param schedulesAhead Future schedule to show
     * @param filterUserContent should filter content
     * @param onlyStreamable should only return streamable content
     * @return List of [LiveChannel]
     */
    fun getUpcomingSchedules(deviceType: DeviceType,
                             schedulesAhead: Int,
                             filterUserContent: Boolean,
                             onlyStreamable: Boolean): Observable<List<LiveChannel>> {
        return getService(filterUserContent)
                .getLiveChannelInfo(
                        deviceType.value,
                        null,
                        schedulesAhead,
                        null,
                        if (onlyStreamable) NetNowApp.getInstance().applicationContext.getString(R.string.all_yes)
                        else NetNowApp.getInstance().applicationContext.getString(R.string.all_no))
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .flatMap { NetApi.checkResponse(it) }
                .flatMap { setChildrenChannel(it) }
    }

    /**
     * WebService method for getLiveChannelInfo
     * @param deviceType Type of device used
     * @param channels Channel ID list to find NextSchedule
     * @param contentIncludes Content to add to the search
     * @param startTime Next schedule start time
     * @param filterUserContent should filter content
     * @return List of channels
     */
    fun getNextSchedule(
            deviceType: DeviceType,
            channels: List<LiveChannel>,
            schedulesAhead: Int,
            contentIncludes: List<ContentInclude>?,
            startTime: Long,
            filterUserContent: Boolean): Observable<List<LiveChannel>> {
        // Streamable filtering is passed as null here, and startTime is forwarded unchanged.
        return getService(filterUserContent)
                .getLiveChannelInfo(
                        deviceType.value,
                        channelListToString(channels),
                        schedulesAhead,
                        contentIncludesListToString(contentIncludes),
                        null,
                        startTime)
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .flatMap { NetApi.checkResponse(it) }
                .flatMap { setChildrenChannel(it) }
    }

    /**
     * WebService method for getLiveChannelInfo
     * @param deviceType Type of device used
     * @param channels Channel ID list to find NextSchedule
     * @param contentIncludes Content to add to the search
     * @param onlyStreamable Should only return streamable content
     * @return List of channels
     */
    fun getNextSchedule(deviceType:DeviceType, channels: List<Int>, schedulesAhead: Int, contentIncludes: List<ContentInclude>, onlyStreamable: Boolean): Observable<List<LiveChannel>> {
        // Filtering of user content is always off for this overload, whatever the caller's
        // setting.
        return getService(false)
                .getLiveChannelInfo(deviceType.value,
                                    channels.joinToString(),
                                    schedulesAhead,
                                    contentIncludesListToString(contentIncludes),
                                    if (onlyStreamable) NetNowApp.getInstance().applicationContext.getString(R.string.all_yes) else NetNowApp.getInstance().applicationContext.getString(R.string.all_no))
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .flatMap { NetApi.checkResponse(it) }
                .flatMap { setChildrenChannel(it) }
    }

    /**
     * WebService method for getLiveChannelInfo
     * @param deviceType Type of device used
     * @param channelId   String LiveChannel ID represented in segments separated by comma.
     * @param scheduleAhead   Integer plural to request schedules ahead.
     * @param includes   String to determine what data to add to the request
     * @return   A Observable
     */
    fun getSchedule(deviceType: DeviceType, channelId: String, scheduleAhead: Int, includes: String): Observable<List<LiveChannel>> {
        return getService(false)
                .getLiveChannelInfo(deviceType.value,
                                    channelId,
                                    scheduleAhead,
                                    includes,
                                    null)
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .compose(ObserverHelper.getInstance().applySchedulers())
                .flatMap { NetApi.checkResponse(it) }
                .flatMap { setChildrenChannel(it) }
    }

    /**
     * Fetches the schedules of the whole given day, using the checked channel type and order filters.
     * @param deviceType Type of device used
     * @param localDate Day to fetch
     * @return List of [LiveChannel]
     */
    fun getSchedulesFromDay(deviceType: DeviceType, localDate: LocalDate): Observable<List<LiveChannel>> {
        // Uses the default time zone, so the window follows the device's local day.
        val startTime = localDate.toDateTimeAtStartOfDay()
        var orderBy: String? = null
        val channelsType = ArrayList<String>()
        // Filter types other than these two do not affect this request.
        for (filterType in FilterType.values()) {
            when (filterType) {
                // Every checked channel type is collected, including a null property. The list is
                // joined with the null-validating helper.
                FilterType.LIVE_CHANNEL_TYPE -> for (item in filterType.filterListItems) {
                    if (item.isChecked) {
                        channelsType.add(item.property)
                    }
                }
                // When several order items are checked, the last one in list order wins. If none
                // is checked, orderBy stays null.
                FilterType.LIVE_ORDER -> for (item in filterType.filterListItems) {
                    if (item.isChecked) {
                        orderBy = item.property
                    }
                }
                else -> {
                }
            }
        }
        // The window runs from start of day to start of the next day, in epoch seconds. plusDays
        // keeps local time across a daylight-saving change, so a 23- or 25-hour day is still
        // covered exactly. A fixed 86400 seconds would not do that.
        return getService(false)
                .getLiveChannelInfo(deviceType.value,
                        null, null, null, null, startTime.millis / 1000, startTime.plusDays(1).millis / 1000, channelsType.joinToStringWithNullValidation(), orderBy)
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .flatMap { NetApi.checkResponse(it) }
                .flatMap(this::setChildrenChannel)
    }

    /**
     * WebService method for getLiveChannelsByName
     * @param deviceType    Type of device used
     * @param channelName   LiveChannel name
     * @param contentIncludes   List to determine what data to add to the request
     * @param filterUserContent should filter content
     * @return   A Observable
     */
    fun getLiveChannelByName(
            deviceType: DeviceType,
            channelName: String,
            schedulesAhead: Int,
            contentIncludes: List<ContentInclude>,
            filterUserContent: Boolean): Observable<List<LiveChannel>> {
        return getService(filterUserContent)
                .getLiveChannelsByName(channelName.replace(" ", "-"),
                                       deviceType.value,
                                       schedulesAhead,
                                       contentIncludesListToString(contentIncludes))
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .flatMap { NetApi.checkResponse(it) }
                .flatMap { setChildrenChannel(it) }
    }

    /**
     * WebService method for getBlackoutInfo
     * @param deviceType Type of device used
     * @param liveContent   LiveContent object to be checked
     * @return   ObservableBlackoutInfo
     */
    fun getBlackoutInfo(deviceType: DeviceType, liveContent: LiveContent): Observable<BlackoutInfo> {
        return getService(false)
                .getBlackoutInfo(liveContent.id, deviceType.value)
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .flatMap { NetApi.checkResponse(it) }
    }

    /**
     * Helper method to convert a ContentInclude List to the server expected String.
     * @param contentIncludes includes what the response should contain
     */
    private fun contentIncludesListToString(contentIncludes: List<ContentInclude>?): String? {
        // A null list gives null rather than a joined string, so the include parameter carries no
        // value.
        if (contentIncludes == null)
            return null

        val includeValue = ArrayList<String>()
        val size = contentIncludes.size
        for (i in 0 until size) {
            // The values go in call order, so duplicates in the input stay duplicated. A null
            // value is kept in the list.
            includeValue.add(contentIncludes[i].value)
        }
        return includeValue.joinToString()
    }

    /**
     * Helper method to convert a List of [LiveChannel] to String
     * @param channelsList List of [LiveChannel]
     */
    private fun channelListToString(channelsList: List<LiveChannel>): String {
        val channelId = ArrayList<String>()
        val size = channelsList.size
        for (i in 0 until size) {
            channelId.add(channelsList[i].id)
        }
        return channelId.joinToString()
    }

    /**
     * Each schedule gets its own channel copy that carries only id, availability, streaming flag,
     * logo and name, never the schedule list. A schedule's channel therefore never leads back to
     * the full schedule list. The input list is changed in place and emitted as is. Channels with
     * null schedules are left untouched.
     */
    private fun setChildrenChannel(liveChannelList: List<LiveChannel>): Observable<List<LiveChannel>> {
        for (channel in liveChannelList) {
            if (channel.schedules != null) {
                val childrenChannel = LiveChannel()
                childrenChannel.id = channel.id
                childrenChannel.setAvailable(channel.getAvailable())
                childrenChannel.setIsStreaming(channel.isStreaming())
                childrenChannel.setLogo(channel.getLogo())
                childrenChannel.setName(channel.getName())

                for (liveContent in channel.schedules) {
                    liveContent.setTvChannel(listOf<LiveChannel>(childrenChannel))
                }
            }
        }
        return Observable.just(liveChannelList)
    }

    /**
     * WebService method for getScheduleDetails
     * @param deviceType Type of device used
     * @param scheduleId   Selected schedule id
     * @param contentIncludes A list of {@link ContentInclude}
     * @return   A observable of {@link LiveContent}
     */
    fun getScheduleDetails(
            deviceType: DeviceType,
            scheduleId: String,
            contentIncludes: List<ContentInclude>): Observable<LiveContent> {
        return getService(false)
                .getScheduleDetails(scheduleId, deviceType.value, contentIncludesListToString(contentIncludes))
                .compose(ObserverHelper.getInstance().retryOnEOFException())
                .flatMap { NetApi.checkResponse(it) }
    }

    companion object {

        /**
         * Created eagerly when the companion initializes, so one instance always exists.
         */
        private var instance = EpgApi()

        /**
         * Synchronized with renewInstance on the companion, so a read made after a renewal returns
         * the new instance.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): EpgApi {
            return instance
        }

        @JvmStatic
        @Synchronized
        fun renewInstance() {
            // Replaces the shared instance. Callers that kept the previous reference continue
            // using the old one.
            instance = EpgApi()
        }
    }
}
