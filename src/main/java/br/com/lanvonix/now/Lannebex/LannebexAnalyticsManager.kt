/*
 * Forwards user login, playback and logout events to the shared MonitorAgent, and only while
 * AuthorizationManager reports a signed-in user. Without a user, every call does nothing.
 * playbackRequest is the only call that sends what is being played, meaning the reference id,
 * media type, URL and metadata. The later playback calls send only positions, times or codes. All
 * callers share one instance held in the companion object.
 */
package br.com.lanvonix.now.Lannebex

import br.com.lanvonix.now.AuthorizationManager
import br.com.lanvonix.now.data.api.model.TvChannel
import br.com.lanvonix.now.ui.player.Media
import com.lannebex.vdc.Monitor
import com.lannebex.vdc.Monitor.DeliveryType
import com.lannebex.vdc.Monitor.EndCause
import com.lannebex.vdc.Monitor.IdentifiedType
import com.lannebex.vdc.Monitor.MediaType
import com.lannebex.vdc.Monitor.PlaybackErrorType
import com.lannebex.vdc.Monitor.StartCause
import com.lannebex.vdc.Monitor.StreamType
import com.lannebex.vdc.MonitorAgent

class LannebexAnalyticsManager {

    /**
     * Sent as the operator code attribute in every login map.
     */
    private val LANNEBEX_OPERATOR_CODE = "OPERATOR_CODE_PLACEHOLDER"

    /**
     * Logs the current user in to the analytics agent, if a user is signed in
     */
    fun login() {
        // The user is read again below for the ids, so the "User not Logged" fallback is only used
        // if the user goes away between these reads.
        if (AuthorizationManager.getInstance().user != null) {
            val agent = MonitorAgent.getInstance()
            // The device id comes from the agent's own generated uid, not from the signed-in user.
            val uid = agent.generatedUid
            val hm = HashMap<Monitor.LoginAttribute, Any>()
            hm.put(Monitor.LoginAttribute.APP_ID, "br.com.lanvonix.now")
            hm.put(Monitor.LoginAttribute.APP_VERSION, "9.02.2")
            hm.put(Monitor.LoginAttribute.GD_OPERATOR_CODE, LANNEBEX_OPERATOR_CODE)
            hm.put(Monitor.LoginAttribute.MIRIMON_URL, "https://vrt.tenant01.example/vrt")
            // The subscriber id and the user id are both set from crmAccountId.
            hm.put(Monitor.LoginAttribute.SUBSCRIBER_ID, AuthorizationManager.getInstance().user?.crmAccountId ?: "User not Logged")
            hm.put(Monitor.LoginAttribute.USER_ID, AuthorizationManager.getInstance().user?.crmAccountId ?: "User not Logged")
            hm.put(Monitor.LoginAttribute.DEVICE_ID, uid)
            MonitorAgent.getInstance().login(hm)
        }
    }

    /**
     * Reports a playback request for the given media
     */
    fun playbackRequest(media: Media) {

        // Only live media fill this map, so on-demand requests send an empty metadata map.
        val metadata =  HashMap<String, String>()

        val internalId: String
        if (media.isLive) {
            // Only the first channel of the content is used; if it is null, the fallback strings
            // below are sent instead.
            val channel = media.content.tvChannel[0] as TvChannel?
            internalId = channel?.id ?: "No Channel ID"
            metadata.put("external_channel_ref", internalId)
            metadata.put(Monitor.MetadataType2.FULL_LABEL.toString(), channel?.name ?: "No Channel Name")
            metadata.put(Monitor.MetadataType2.SHORT_LABEL.toString(), channel?.name ?: "No Channel Name")
            // EPG digits reuse the channel id, or "0" when there is no channel.
            metadata.put(Monitor.MetadataType2.EPG_DIGITS.toString(), channel?.id ?: "0")
        } else {
            // On-demand media use the content id as the reference.
            internalId = media.content.id
        }

        // The id and metadata are built even without a user, but they are only sent when one is
        // signed in.
        if (AuthorizationManager.getInstance().user != null) {
            // Live media with channel id "c1" send reference "c1" as LINEAR_CHANNEL, and other
            // media send their content id as ON_DEMAND.
            MonitorAgent.getInstance().playbackRequest(
                IdentifiedType.REFERENCE, internalId,
                DeliveryType.STREAM,
                if (media.isLive) MediaType.LINEAR_CHANNEL else MediaType.ON_DEMAND,
                StreamType.AUDIO_VIDEO, StartCause.APP_USER_INPUT,
                media.mediaUrl, "", null, metadata)
        }
    }

    /**
     * Notify Analytics Manager that playback has started
     */
    fun playbackStart(currentTime: Double, language: String?, width: Int, height: Int) {
        if (AuthorizationManager.getInstance().user != null) {
            // The position is cut to a whole number, so 12.9 is sent as 12, and audio start and
            // video start get the same value.
            MonitorAgent.getInstance().playbackStartedAudio(currentTime.toLong(), language)
            MonitorAgent.getInstance().playbackStartedVideo(currentTime.toLong(), width, height)
        }
    }

    /**
     * Notify Analytics Manager that playback is being paused
     */
    fun playbackPause(currentPosition: Long) {
        if (AuthorizationManager.getInstance().user != null) {
            MonitorAgent.getInstance().playbackPaused(currentPosition)
        }
    }

    /**
     * Notify the Analytics Manager that playback has been resumed
     */
    fun playbackResumed(currentPosition: Long) {
        if (AuthorizationManager.getInstance().user != null) {
            MonitorAgent.getInstance().playbackResumed(currentPosition)
        }
    }

    /**
     * Notify the Analytics Manager that an error has occurred
     */
    fun playbackErrorReport(code: Int) {
        // The given code is reported as a player-specific error code for the combined audio and
        // video stream.
        if (AuthorizationManager.getInstance().user != null) {
            MonitorAgent.getInstance().playbackErrorReport(
                code,
                StreamType.AUDIO_VIDEO,
                PlaybackErrorType.PLAYER_SPECIFIC_CODE,
                1)
        }
    }

    /**
     * Notifies the Analytics Manager that the play has been stopped
     */
    fun playbackStop(time: Int) {
        if (AuthorizationManager.getInstance().user != null) {
            // A stop request and then a stop are both sent at the same time, and the stop is
            // always marked as ended by the user.
            MonitorAgent.getInstance().playbackStopRequested(time.toLong())
            MonitorAgent.getInstance().playbackStopped(time.toLong(), EndCause.TERMINATED_BY_USER)
        }
    }

    /**
     * Notifies the Analytics Manager that the user has logged out
     */
    fun logout() {
        // This only reaches the agent while a user is still present, so it has to be called before
        // the user is cleared.
        if (AuthorizationManager.getInstance().user != null) {
            MonitorAgent.getInstance().logout()
        }
    }

    companion object {

        /**
         * Created eagerly, and getInstance always returns this same object.
         */
        private val mInstance = LannebexAnalyticsManager()

        @JvmStatic
        @Synchronized
        fun getInstance() = mInstance
    }
}
