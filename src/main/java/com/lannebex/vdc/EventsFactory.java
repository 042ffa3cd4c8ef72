/*
 * Builds a SendEvent from a numeric event id, a timestamp, an optional offset and up to four d and
 * four r values, and decides whether the event is returned for sending or dropped. Each create
 * call runs in a fixed order. First it fills the timing fields and d values. Then it picks the
 * name, severity flags, filter flag and r values for the id. Last it checks the feature's on/off
 * setting and the severity or code-list filter, both read from the Configuration passed in. Every
 * id except TEST is logged through MonitorLog whether kept or skipped, and a skipped event yields
 * null.
 */
package com.lannebex.vdc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lannebex.vdc.Monitor.Severity;

/**
 * Cannot be instantiated: all members are static, and the int constants are the ids that create
 * switches on. Every constant here has its own case in create, so each value must stay distinct;
 * two constants with the same value would stop the switch from compiling.
 */
public final class EventsFactory {
    /**
     * VOD ids. In create, start, stop and started carry NOTICE and start slow carries ERROR, all
     * under the SESSION flag and the session_active switch; quality and errors carry NOTICE under
     * the QOS flag and the qos_active switch.
     */
    public static final int VOD_START = 251;
    public static final int VOD_STOP = 252;
    public static final int VOD_START_SLOW = 253;
    public static final int VOD_STARTED = 254;
    public static final int VOD_QUALITY = 255;
    public static final int VOD_ERRORS = 256;

    /**
     * Named vod_server in create, with INFO severity, the DATA flag and the data_active switch, so
     * data_severity filters it.
     */
    public static final int VOD_SERVER = 258;

    /**
     * Playback start, resolution and audio language ids; all four become INFO events under the
     * SESSION flag that keep the caller's r values and are gated by session_active.
     */
    public static final int VIDEO_STARTED = 127;
    public static final int AUDIO_STARTED = 128;
    public static final int VIDEO_RESOLUTION = 129;
    public static final int AUDIO_LANGUAGE_CHANGE = 130;

    /**
     * Multicast recording ids; each is a NOTICE SESSION event in create with r values kept.
     */
    public static final int MCAST_REC_SER_SETUP = 309;
    public static final int MCAST_REC_STARTED = 310;
    public static final int MCAST_REC_STOP = 311;

    /**
     * Handled like the multicast ids above, under dvb_rec_ names.
     */
    public static final int DVB_REC_SER_SETUP = 392;
    public static final int DVB_REC_STARTED = 393;
    public static final int DVB_REC_STOP = 394;

    /**
     * Both heartbeat ids are INFO events under the HEARTBEAT flag, gated by heartbeat_active and
     * filtered by heartbeat_severity; HEARTBEAT_SECONDARY is sent under the name
     * secondary_heartbeat.
     */
    public static final int HEARTBEAT = 82;
    public static final int HEARTBEAT_SECONDARY = 70;

    /**
     * Stall and resume both carry ERROR severity and the QOS flag, so qos_severity filters them,
     * while the on/off setting read for them is session_active.
     */
    public static final int AV_STALLED = 187;
    public static final int AV_RESUMED = 188;

    /**
     * Restore ids: video and audio carry INFO, while channel, VOD and PVR carry NOTICE; all use
     * the SESSION flag and session_active.
     */
    public static final int VIDEO_RESTORED = 291;
    public static final int AUDIO_RESTORED = 292;
    public static final int CHANNEL_RESTORED = 293;
    public static final int VOD_RESTORED = 295;
    public static final int PVR_RESTORED = 308;

    /**
     * Channel quality and error ids are NOTICE events under the QOS flag, switched by qos_active.
     */
    public static final int CHANNEL_QUALITY = 164;
    public static final int CHANNEL_ERRORS = 165;

    /**
     * Channel lifecycle ids; start, stop and started are NOTICE and start slow is ERROR, all
     * SESSION events gated by session_active.
     */
    public static final int CHANNEL_START = 160;
    public static final int CHANNEL_STOP = 161;
    public static final int CHANNEL_STARTED = 162;
    public static final int CHANNEL_START_SLOW = 163;

    /**
     * PVR quality and errors are handled like the channel ones: NOTICE, QOS flag, qos_active.
     */
    public static final int PVR_QUALITY = 401;
    public static final int PVR_ERRORS = 402;

    /**
     * An ERROR SESSION event named pvr_start_slow.
     */
    public static final int PVR_START_SLOW = 391;

    /**
     * Sent as no_service with ERROR severity under the SESSION flag.
     */
    public static final int NO_SERVICE = 294;

    /**
     * Playback control ids, all INFO SESSION events; SVR_SEEK goes out under the name
     * svr_skip_absolute.
     */
    public static final int SVR_PAUSE = 369;
    public static final int SVR_SEEK = 376;
    public static final int SVR_RESUME = 373;
    public static final int SVR_FASTFORWARD = 374;
    public static final int SVR_FASTBACK = 375;

    /**
     * Data transfer ids under the DATA flag and data_active: started and complete are INFO, while
     * underrun, over and error are ERROR; DATA_OVER is sent as data_overflow.
     */
    public static final int DATA_STARTED = 141;
    public static final int DATA_COMPLETE = 142;
    public static final int DATA_UNDERRUN = 143;
    public static final int DATA_OVER = 144;
    public static final int DATA_ERROR = 145;

    /**
     * An INFO DATA event named data_load_complete.
     */
    public static final int DATA_LOAD_COMPLETE = 147;

    /**
     * Sent as content_ready_to_play, a NOTICE event under the DATA flag with r values kept.
     */
    public static final int READY_TO_PLAY = 480;

    /**
     * Sent as load_average under the CPU flag, gated by cpu_active and filtered by cpu_severity;
     * its r values are always the defaults.
     */
    public static final int CPU_LOAD = 80;

    /**
     * PVR lifecycle ids, all NOTICE SESSION events. Unlike the other gated ids, PVR_START skips
     * the severity filter, so only session_active can drop it.
     */
    public static final int PVR_START = 304;
    public static final int PVR_STARTED = 307;
    public static final int PVR_STOP = 400;

    /**
     * Server error ids. All three carry ERROR severity under the QOS flag and qos_active,
     * including the cleared one.
     */
    public static final int SVR_ERROR_SINGLE = 396;
    public static final int SVR_ERROR_PERSIST = 397;
    public static final int SVR_ERROR_CLEARED = 398;

    /**
     * Device and application status ids. APPLICATION_STATUS uses the APP flag and app_active;
     * CRASH_RESET is CRITICAL under the NONE flag but gated by session_active; NIC_ACTIVE is a
     * NETWORK event and DEVICE_STATUS1 a QOS event, both gated by session_active. None of the four
     * keeps r values.
     */
    public static final int APPLICATION_STATUS = 24;
    public static final int CRASH_RESET = 25;
    public static final int NIC_ACTIVE = 418;
    public static final int DEVICE_STATUS1 = 419;

    /**
     * Stream info ids, sent as stream_info1 to stream_info3: NOTICE, QOS flag, gated by
     * session_active, r values kept.
     */
    public static final int STREAM_INFO = 325;
    public static final int STREAM_INFO2 = 326;
    public static final int STREAM_INFO3 = 327;

    /**
     * An INFO SESSION event named media_offset_update.
     */
    public static final int MEDIA_OFFSET_UPDATE = 551;

    /**
     * An INFO SESSION event named generic_attribute, with r values kept.
     */
    public static final int GENERIC_ATTRIBUTE = 420;

    /**
     * Receive and transmit traffic ids, sent as net_traffic and net_tx_traffic: INFO events under
     * the NETWORK flag and network_active, never assetised.
     */
    public static final int NETWORK_STATS_RX = 190;
    public static final int NETWORK_STATS_TX = 194;

    /**
     * Sent as dev_mem_util under the MEMORY flag, gated by memory_active and filtered by
     * memory_severity; not assetised.
     */
    public static final int MEMORY_USE = 116;

    /**
     * An INFO SESSION event named consumption_method.
     */
    public static final int CONSUMPTION_METHOD = 125;

    /**
     * The only negative id. In create it is filled as an INFO event under the NONE flag and
     * returned with no on/off check, no filter and no log entry.
     */
    public static final int TEST = -1;

    /**
     * Checkpoint, platform software version and config loaded are all NOTICE events under the NONE
     * flag, gated by none_active and filtered by none_severity, with default r values.
     */
    public static final int CHECKPOINT = 21;

    /**
     * Sent under the name plat_software_ver.
     */
    public static final int PLATFORM_SOFTWARE_VERSION = 377;

    /**
     * Sent as location_info under the LOCATION flag, gated by location_active and filtered by
     * location_severity; not assetised.
     */
    public static final int LOCATION = 90;

    /**
     * Sent as config_loaded; its d and r handling is the same as CHECKPOINT.
     */
    public static final int CONFIG_LOADED = 83;

    /**
     * Private, so the class is used only through its static methods.
     */
    private EventsFactory() {
    }

    /**
     * Shortest form: stamps the event with the current wall clock time and uses no severity and an
     * offset of 0, so dt and dms come from the time alone.
     */
    static SendEvent create(Context context, Configuration configuration,
                            int eventId,
                            long[] dValues, long[] rValues) {
        return create(context, configuration, eventId,
                System.currentTimeMillis(), dValues, rValues, null, 0);
    }

    /**
     * Same as above with a time given by the caller in milliseconds, for events built after the
     * moment they describe.
     */
    static SendEvent create(Context context, Configuration configuration,
                            int eventId,
                            long time, long[] dValues, long[] rValues) {
        return create(context, configuration, eventId, time, dValues, rValues, null, 0);
    }

    /**
     * Uses the current time, with the offset subtracted only when dt and dms are computed; the raw
     * time still becomes the timestamp.
     */
    static SendEvent create(Context context, Configuration configuration,
                            int eventId, long[] dValues,
                            long[] rValues, long offset) {
        return create(context, configuration, eventId,
                System.currentTimeMillis(), dValues, rValues, null, offset);
    }

    /**
     * Caller-given time and offset, with no severity.
     */
    static SendEvent create(Context context, Configuration configuration,
                            int eventId, long time, long[] dValues,
                            long[] rValues, long offset) {
        return create(context, configuration, eventId, time, dValues, rValues, null, offset);
    }

    /**
     * Current time with a severity. The severity survives only for ids that reach the default
     * case, because every named case overwrites the flags with its own severity.
     */
    static SendEvent create(Context context, Configuration configuration,
                            int eventId, long[] dValues,
                            long[] rValues, Severity severity,
                            long offset) {
        return create(context, configuration, eventId,
                System.currentTimeMillis(), dValues,
                rValues, severity, offset);
    }

    /**
     * Main builder that every other overload delegates to. Makes a new SendEvent on each call and
     * returns it filled. It returns null when the event's on/off setting is off or its filter
     * rejects it.
     */
    static SendEvent create(Context context, Configuration configuration,
                            int eventId, long time, long[] dValues,
                            long[] rValues, Severity severity, long offset) {
        SendEvent sendEvent = new SendEvent(context, configuration);
        sendEvent.setEventId(eventId);
        sendEvent.setTimestamp(time);
        // Flags set here act only as a starting value. The six-argument fillEventData replaces
        // them in each named case, so only unknown ids keep the caller's severity. With a null
        // severity the flags stay as the SendEvent constructor left them.
        if (severity != null) {
            sendEvent.setFlags(severity.getId());
        }
        // dt is whole seconds of time minus offset, truncated toward zero by integer division. dms
        // takes the millisecond part of diffTime. Example: time 125750 and offset 500 give
        // diffTime 125250, dt 125 and dms 250; a diffTime of -1500 gives dt -1.
        final long diffTime = time - offset;
        final long dt = diffTime / 1000;

        // Only positive offsets are logged, with the raw time, the offset and the millisecond
        // difference; a zero or negative offset is still subtracted but not logged.
        if (offset > 0) {
            MonitorLog.info(context, configuration, "offset",
                    "eventId=" + eventId,
                    "timestamp=" + time,
                    "offset=" + offset,
                    "dt_millis=" + diffTime);
        }

        sendEvent.setDt(dt);
        // The remainder keeps the sign of diffTime, so the -1500 case gives dms -500 alongside dt
        // -1; for a diffTime of zero or more, dms stays within 0..999.
        sendEvent.setDms(diffTime % 1000);
        // The d values are filled before the switch, so every skip log and every returned event
        // carry them; missing entries become 0.
        setD(sendEvent, dValues);

        // Each case follows the same order: fillEventData sets the name, flags, filter flag and r
        // values; the on/off setting is checked; then the severity or code-list filter runs; then
        // the outcome is logged. Filling must come first, because the filter reads the flags and
        // filter flag and the skip log prints the name and r values.
        switch (eventId) {
            // Worked through the shared pattern: INFO severity and the SESSION flag mean
            // session_severity decides the filter, and the true argument keeps the caller's r
            // values.
            case VIDEO_STARTED:
                fillEventData(sendEvent, "video_started",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                // A false session_active drops the event before any filter runs; the skip log
                // labels it session.
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                // Reached only when the setting is on; a true result means the INFO flags are
                // above session_severity.
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                // Passed both checks: logged with no skip label, then the break leads to the
                // shared return.
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Same INFO SESSION handling as the video start, under the name audio_started.
            case AUDIO_STARTED:
                fillEventData(sendEvent, "audio_started",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Resolution changes use the same session settings as playback start.
            case VIDEO_RESOLUTION:
                fillEventData(sendEvent, "video_resolution",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Sent as audio_language_change with INFO severity.
            case AUDIO_LANGUAGE_CHANGE:
                fillEventData(sendEvent, "audio_language_change",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Both heartbeat cases read heartbeat_active and, through the HEARTBEAT flag,
            // heartbeat_severity.
            case HEARTBEAT_SECONDARY:
                fillEventData(sendEvent, "secondary_heartbeat",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.HEARTBEAT, rValues, true);
                if (!configuration.is("heartbeat_active")) {
                    logEvent(context, configuration, sendEvent, "heartbeat", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "heartbeat", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case HEARTBEAT:
                fillEventData(sendEvent, "heartbeat",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.HEARTBEAT, rValues, true);
                if (!configuration.is("heartbeat_active")) {
                    logEvent(context, configuration, sendEvent, "heartbeat", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "heartbeat", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // The on/off setting and the filter come from different groups here: session_active
            // switches it, while the QOS flag sends it to qos_severity in the filter.
            case AV_STALLED:
                fillEventData(sendEvent, "av_stalled",
                        Severity.ERROR.getId(),
                        SendEvent.FilterFlag.QOS, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Sent under the name av_resume with the same ERROR severity as the stall.
            case AV_RESUMED:
                fillEventData(sendEvent, "av_resume",
                        Severity.ERROR.getId(),
                        SendEvent.FilterFlag.QOS, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Video and audio restores carry INFO.
            case VIDEO_RESTORED:
                fillEventData(sendEvent, "video_restored",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case AUDIO_RESTORED:
                fillEventData(sendEvent, "audio_restored",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Channel and VOD restores carry NOTICE, unlike the INFO video and audio restores
            // above, so a session_severity set between the INFO and NOTICE ids lets through only
            // the pair whose id is lower.
            case CHANNEL_RESTORED:
                fillEventData(sendEvent, "channel_restored",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case VOD_RESTORED:
                fillEventData(sendEvent, "vod_restored",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // ERROR severity under SESSION, so session_severity filters it against a different id
            // from the routine INFO and NOTICE session events.
            case NO_SERVICE:
                fillEventData(sendEvent, "no_service",
                        Severity.ERROR.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // QOS cases switched by qos_active: both the on/off check and the filter come from the
            // qos settings.
            case CHANNEL_QUALITY:
                fillEventData(sendEvent, "channel_quality",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.QOS, rValues, true);
                if (!configuration.is("qos_active")) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Same NOTICE QOS handling as channel_quality.
            case CHANNEL_ERRORS:
                fillEventData(sendEvent, "channel_errors",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.QOS, rValues, true);
                if (!configuration.is("qos_active")) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Generic attributes follow the INFO session pattern and keep the caller's r values.
            case GENERIC_ATTRIBUTE:
                fillEventData(sendEvent, "generic_attribute",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // VOD session cases: NOTICE, except the slow start, which is ERROR.
            case VOD_START:
                fillEventData(sendEvent, "vod_start",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case VOD_STARTED:
                fillEventData(sendEvent, "vod_started",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case VOD_STOP:
                fillEventData(sendEvent, "vod_stop",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Its ERROR id can give it a different outcome from the NOTICE start events when
            // session_severity lies between the two ids.
            case VOD_START_SLOW:
                fillEventData(sendEvent, "vod_start_slow",
                        Severity.ERROR.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // VOD quality and errors are QOS events with qos_active as their setting.
            case VOD_QUALITY:
                fillEventData(sendEvent, "vod_quality",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.QOS, rValues, true);
                if (!configuration.is("qos_active")) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case VOD_ERRORS:
                fillEventData(sendEvent, "vod_errors",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.QOS, rValues, true);
                if (!configuration.is("qos_active")) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Channel start, started and stop are NOTICE SESSION events.
            case CHANNEL_START:
                fillEventData(sendEvent, "channel_start",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case CHANNEL_STARTED:
                fillEventData(sendEvent, "channel_started",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case CHANNEL_STOP:
                fillEventData(sendEvent, "channel_stop",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // ERROR severity, as for the VOD and PVR slow starts.
            case CHANNEL_START_SLOW:
                fillEventData(sendEvent, "channel_start_slow",
                        Severity.ERROR.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // DATA cases read data_active and, through the DATA flag, data_severity.
            case DATA_STARTED:
                fillEventData(sendEvent, "data_started",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.DATA, rValues, true);
                if (!configuration.is("data_active")) {
                    logEvent(context, configuration, sendEvent, "data", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "data", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Filled under the name data_overflow for the DATA_OVER id, with ERROR severity.
            case DATA_OVER:
                fillEventData(sendEvent, "data_overflow",
                        Severity.ERROR.getId(),
                        SendEvent.FilterFlag.DATA, rValues, true);
                if (!configuration.is("data_active")) {
                    logEvent(context, configuration, sendEvent, "data", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "data", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Underrun and error are also ERROR, so a data_severity below the ERROR id drops them
            // while the INFO data events may still pass.
            case DATA_UNDERRUN:
                fillEventData(sendEvent, "data_underrun",
                        Severity.ERROR.getId(),
                        SendEvent.FilterFlag.DATA, rValues, true);
                if (!configuration.is("data_active")) {
                    logEvent(context, configuration, sendEvent, "data", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "data", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;

            case DATA_ERROR:
                fillEventData(sendEvent, "data_error",
                        Severity.ERROR.getId(),
                        SendEvent.FilterFlag.DATA, rValues, true);
                if (!configuration.is("data_active")) {
                    logEvent(context, configuration, sendEvent, "data", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "data", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Completion events are INFO under DATA.
            case DATA_COMPLETE:
                fillEventData(sendEvent, "data_complete",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.DATA, rValues, true);
                if (!configuration.is("data_active")) {
                    logEvent(context, configuration, sendEvent, "data", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "data", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;

            case DATA_LOAD_COMPLETE:
                fillEventData(sendEvent, "data_load_complete",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.DATA, rValues, true);
                if (!configuration.is("data_active")) {
                    logEvent(context, configuration, sendEvent, "data", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "data", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;

            // No setting check, filter or log: the TEST event is always returned, filled under the
            // NONE flag with the caller's r values.
            case TEST:
                fillEventData(sendEvent, "test",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.NONE, rValues, true);
                break;

            // The false argument turns off assetising, so setR ignores rValues and writes the
            // default r values.
            case NETWORK_STATS_RX:
                fillEventData(sendEvent, "net_traffic",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.NETWORK, rValues, false);
                if (!configuration.is("network_active")) {
                    logEvent(context, configuration, sendEvent, "network", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "network", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Transmit traffic shares the receive case's settings and is likewise not assetised.
            case NETWORK_STATS_TX:
                fillEventData(sendEvent, "net_tx_traffic",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.NETWORK, rValues, false);
                if (!configuration.is("network_active")) {
                    logEvent(context, configuration, sendEvent, "network", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "network", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Consumption method is an INFO session event with r values kept.
            case CONSUMPTION_METHOD:
                fillEventData(sendEvent, "consumption_method",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // NONE-flag cases use none_active and none_severity.
            case CONFIG_LOADED:
                fillEventData(sendEvent, "config_loaded",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.NONE, rValues, false);
                if (!configuration.is("none_active")) {
                    logEvent(context, configuration, sendEvent, "none", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "none", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;

            // Setup, start and stop ids for both multicast and DVB recording follow the NOTICE
            // SESSION pattern.
            case MCAST_REC_STARTED:
                fillEventData(sendEvent, "mcast_rec_started",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case MCAST_REC_SER_SETUP:
                fillEventData(sendEvent, "mcast_rec_ser_setup",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case MCAST_REC_STOP:
                fillEventData(sendEvent, "mcast_rec_stop",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case DVB_REC_SER_SETUP:
                fillEventData(sendEvent, "dvb_rec_ser_setup",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case DVB_REC_STARTED:
                fillEventData(sendEvent, "dvb_rec_started",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case DVB_REC_STOP:
                fillEventData(sendEvent, "dvb_rec_stop",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case PVR_START:
                fillEventData(sendEvent, "pvr_start",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                // no severity filtering for this event
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                // With session_active on, this is returned even when session_severity would reject
                // its NOTICE flags.
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Unlike PVR_START, the started, slow start, stop and restored PVR ids all go through
            // the severity filter.
            case PVR_STARTED:
                fillEventData(sendEvent, "pvr_started",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case PVR_START_SLOW:
                fillEventData(sendEvent, "pvr_start_slow",
                        Severity.ERROR.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case PVR_STOP:
                fillEventData(sendEvent, "pvr_stop",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case PVR_RESTORED:
                fillEventData(sendEvent, "pvr_restored",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // PVR quality and errors use the qos settings.
            case PVR_QUALITY:
                fillEventData(sendEvent, "pvr_quality",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.QOS, rValues, true);
                if (!configuration.is("qos_active")) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case PVR_ERRORS:
                fillEventData(sendEvent, "pvr_errors",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.QOS, rValues, true);
                if (!configuration.is("qos_active")) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Playback control cases are INFO, so they pass the filter whenever session_severity
            // is at least the INFO id.
            case SVR_PAUSE:
                fillEventData(sendEvent, "svr_pause",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case SVR_RESUME:
                fillEventData(sendEvent, "svr_resume",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case SVR_FASTFORWARD:
                fillEventData(sendEvent, "svr_fastforward",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case SVR_FASTBACK:
                fillEventData(sendEvent, "svr_fastback",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case SVR_SEEK:
                // SVR_SEEK is reported under the svr_skip_absolute name
                fillEventData(sendEvent, "svr_skip_absolute",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Memory readings are gated by memory_active and filtered by memory_severity through
            // the MEMORY flag; their r values are the defaults.
            case MEMORY_USE:
                fillEventData(sendEvent, "dev_mem_util",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.MEMORY, rValues, false);
                if (!configuration.is("memory_active")) {
                    logEvent(context, configuration, sendEvent, "network", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "network", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // This VOD id is a DATA event, so data_active and data_severity decide it.
            case VOD_SERVER:
                fillEventData(sendEvent, "vod_server",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.DATA, rValues, true);
                if (!configuration.is("data_active")) {
                    logEvent(context, configuration, sendEvent, "data", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "data", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Checkpoints are NOTICE NONE events with default r values.
            case CHECKPOINT:
                fillEventData(sendEvent, "checkpoint",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.NONE, rValues, false);
                if (!configuration.is("none_active")) {
                    logEvent(context, configuration, sendEvent, "none", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "none", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Stream info cases are switched by session_active but filtered by qos_severity
            // through their QOS flag.
            case STREAM_INFO:
                fillEventData(sendEvent, "stream_info1",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.QOS, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case STREAM_INFO2:
                fillEventData(sendEvent, "stream_info2",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.QOS, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case STREAM_INFO3:
                fillEventData(sendEvent, "stream_info3",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.QOS, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Media offset updates are INFO session events with r values kept.
            case MEDIA_OFFSET_UPDATE:
                fillEventData(sendEvent, "media_offset_update",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.SESSION, rValues, true);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Server error cases carry ERROR severity for single, persistent and cleared alike,
            // with both the setting and the filter taken from the qos group.
            case SVR_ERROR_SINGLE:
                fillEventData(sendEvent, "svc_error_single",
                        Severity.ERROR.getId(),
                        SendEvent.FilterFlag.QOS, rValues, true);
                if (!configuration.is("qos_active")) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case SVR_ERROR_PERSIST:
                fillEventData(sendEvent, "svr_error_persists",
                        Severity.ERROR.getId(),
                        SendEvent.FilterFlag.QOS, rValues, true);
                if (!configuration.is("qos_active")) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            case SVR_ERROR_CLEARED:
                fillEventData(sendEvent, "svr_error_cleared",
                        Severity.ERROR.getId(),
                        SendEvent.FilterFlag.QOS, rValues, true);
                if (!configuration.is("qos_active")) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "qos", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // The APP flag ties this case to app_active and app_severity; its r values are the
            // defaults.
            case APPLICATION_STATUS:
                fillEventData(sendEvent, "application_status",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.APP, rValues, false);
                if (!configuration.is("app_active")) {
                    logEvent(context, configuration, sendEvent, "app", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "app", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // CRITICAL severity under NONE: session_active switches it, and none_severity decides
            // the filter.
            case CRASH_RESET:
                fillEventData(sendEvent, "crash_reset",
                        Severity.CRITICAL.getId(),
                        SendEvent.FilterFlag.NONE, rValues, false);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // The filter reads network_severity through the NETWORK flag, while the on/off setting
            // read is session_active.
            case NIC_ACTIVE:
                fillEventData(sendEvent, "nic_active",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.NETWORK, rValues, false);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "network", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "network", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // The QOS flag makes qos_severity the filter, with session_active as the setting; not
            // assetised.
            case DEVICE_STATUS1:
                fillEventData(sendEvent, "device_status1",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.QOS, rValues, false);
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "session", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // A NOTICE NONE event with default r values.
            case PLATFORM_SOFTWARE_VERSION:
                fillEventData(sendEvent, "plat_software_ver",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.NONE, rValues, false);
                if (!configuration.is("none_active")) {
                    logEvent(context, configuration, sendEvent, "none", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "none", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // Location events have their own setting and threshold, location_active and
            // location_severity.
            case LOCATION:
                fillEventData(sendEvent, "location_info",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.LOCATION, rValues, false);
                if (!configuration.is("location_active")) {
                    logEvent(context, configuration, sendEvent, "location", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "location", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // cpu_active and cpu_severity decide this case; its r values are always the defaults.
            case CPU_LOAD:
                fillEventData(sendEvent, "load_average",
                        Severity.INFO.getId(),
                        SendEvent.FilterFlag.CPU, rValues, false);
                if (!configuration.is("cpu_active")) {
                    logEvent(context, configuration, sendEvent, "heartbeat", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "heartbeat", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            // NOTICE under DATA, so data_severity must be at least the NOTICE id for it to pass.
            case READY_TO_PLAY:
                fillEventData(sendEvent, "content_ready_to_play",
                        Severity.NOTICE.getId(),
                        SendEvent.FilterFlag.DATA, rValues, true);
                if (!configuration.is("data_active")) {
                    logEvent(context, configuration, sendEvent, "data", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "data", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
            default:
                // unknown ids are sent as direct events, filtered by the configured code list
                fillEventData(sendEvent, "direct_event", SendEvent.FilterFlag.DIRECT, rValues, false);
                // Unknown ids still need session_active on before the code list is consulted.
                if (!configuration.is("session_active")) {
                    logEvent(context, configuration, sendEvent, "direct", sendEvent.isAssetised());
                    return null;
                }
                if (skipEventBySeverityFilter(configuration, sendEvent)) {
                    logEvent(context, configuration, sendEvent, "direct", sendEvent.isAssetised());
                    return null;
                }
                logEvent(context, configuration, sendEvent, sendEvent.isAssetised());
                break;
        }

        // Reached only by events that passed their checks, plus TEST.
        return sendEvent;
    }

    /**
     * Returns true when the event should be dropped. For most filter flags it compares the event's
     * flags with the matching severity setting and keeps the event when the flags are at or below
     * it; for example, flags 5 against a threshold of 5 pass, and 6 against 5 are skipped. DIRECT
     * events are checked against a code list instead. An unrecognised flag name is not skipped.
     * Must run after fillEventData, which sets the flags and filter flag it reads.
     */
    public static boolean skipEventBySeverityFilter(Configuration configuration,
                                                    SendEvent sendEvent) {
        // The flags field serves as the severity id in each comparison below.
        final long severity = sendEvent.getFlags();
        // Flags are matched by name string, because fillEventData stores filterFlag.getName()
        // rather than the enum value.
        if (SendEvent.FilterFlag.SESSION.getName().equals(sendEvent.getFilterFlag())) {
            if (severity <= configuration.getLong("session_severity")) {
                return false;
            }
        } else if (SendEvent.FilterFlag.DATA.getName().equals(sendEvent.getFilterFlag())) {
            if (severity <= configuration.getLong("data_severity")) {
                return false;
            }
        } else if (SendEvent.FilterFlag.LOCATION.getName().equals(sendEvent.getFilterFlag())) {
            if (severity <= configuration.getLong("location_severity")) {
                return false;
            }
        } else if (SendEvent.FilterFlag.HEARTBEAT.getName().equals(sendEvent.getFilterFlag())) {
            if (severity <= configuration.getLong("heartbeat_severity")) {
                return false;
            }
        } else if (SendEvent.FilterFlag.APP.getName().equals(sendEvent.getFilterFlag())) {
            if (severity <= configuration.getLong("app_severity")) {
                return false;
            }
        } else if (SendEvent.FilterFlag.DIRECT.getName().equals(sendEvent.getFilterFlag())) {
            // direct events are sent only if their id is in the configured
            // comma separated list of codes and ranges
            final String directEventCodeList = configuration.get("direct_event_code_list");
            // Starts as skipped. Any matching entry clears it, and later entries cannot set it
            // back, so the order of the list does not matter.
            boolean skipEvent = true;
            // Every entry is tried, with no early exit. Example: with "100,140-160" and event id
            // 150, "100" is digits only and does not match; "140-160" is read as a range, 150 lies
            // inside it, and the event is kept.
            for (String current : directEventCodeList.split(",")) {
                try {
                    // Empty entries, such as the middle one in "100,,200", are passed over.
                    if (!TextUtils.isEmpty(current)) {
                        // An entry with spaces, such as " 150", is not digits only, so it falls to
                        // the range branch. Splitting on '-' there yields one part, min and max
                        // both become 150, and an exact match still works.
                        if (TextUtils.isDigitsOnly(current)) {
                            if (Long.valueOf(current.trim()) == sendEvent.getEventId()) {
                                skipEvent = false;
                            }
                        } else {
                            // format of range is x-y, e.g. 140-160
                            final String[] range = current.split("-");
                            final long min = Long.valueOf(range[0].trim());
                            // Taking the last part means "140-150-160" acts as 140 to 160, and a
                            // reversed range such as "160-140" matches no id.
                            final long max = Long.valueOf(range[range.length - 1].trim());
                            if (sendEvent.getEventId() >= min &&
                                    sendEvent.getEventId() <= max) {
                                skipEvent = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    // An entry that cannot be parsed, such as "abc", or "-5" whose first part is
                    // empty, throws NumberFormatException. It is logged and the loop moves on to
                    // the next entry.
                    Log.e("skipEventByFilter", "Error while parsing DIRECT_EVENT_CODE_LIST", e);
                }
            }
            // Returned here, so the DIRECT branch never reaches the shared return true.
            return skipEvent;
        } else if (SendEvent.FilterFlag.NETWORK.getName().equals(sendEvent.getFilterFlag())) {
            if (severity <= configuration.getLong("network_severity")) {
                return false;
            }
        } else if (SendEvent.FilterFlag.NONE.getName().equals(sendEvent.getFilterFlag())) {
            if (severity <= configuration.getLong("none_severity")) {
                return false;
            }
        } else if (SendEvent.FilterFlag.QOS.getName().equals(sendEvent.getFilterFlag())) {
            if (severity <= configuration.getLong("qos_severity")) {
                return false;
            }
        } else if (SendEvent.FilterFlag.IP_ADDRESS.getName().equals(sendEvent.getFilterFlag())) {
            if (severity <= configuration.getLong("ip_address_severity")) {
                return false;
            }
        } else if (SendEvent.FilterFlag.CPU.getName().equals(sendEvent.getFilterFlag())) {
            if (severity <= configuration.getLong("cpu_severity")) {
                return false;
            }
        } else if (SendEvent.FilterFlag.MAC_ADDRESS.getName().equals(sendEvent.getFilterFlag())) {
            if (severity <= configuration.getLong("mac_address_severity")) {
                return false;
            }
        } else if (SendEvent.FilterFlag.MEMORY.getName().equals(sendEvent.getFilterFlag())) {
            if (severity <= configuration.getLong("memory_severity")) {
                return false;
            }
        } else {
            // events with an unknown filter flag are not skipped
            return false;
        }

        // Reached when a known flag's threshold was exceeded, so the event is skipped.
        return true;
    }

    /**
     * Names the event, stores the filter flag as its name string and fills the r values, leaving
     * the flags alone; the default case uses this form directly.
     */
    private static void fillEventData(SendEvent sendEvent,
                                      String name,
                                      SendEvent.FilterFlag filterFlag,
                                      long[] rValues,
                                      boolean assetised) {
        sendEvent.setName(name);
        sendEvent.setFilterFlag(filterFlag.getName());
        setR(sendEvent, assetised, rValues);
    }

    /**
     * Sets the flags before delegating, so the severity id is in place when
     * skipEventBySeverityFilter reads it.
     */
    private static void fillEventData(SendEvent sendEvent,
                                      String name, int flags,
                                      SendEvent.FilterFlag filterFlag,
                                      long[] rValues,
                                      boolean assetised) {
        sendEvent.setFlags(flags);
        fillEventData(sendEvent, name, filterFlag, rValues, assetised);
    }

    /**
     * Copies up to four d values into d0..d3, filling missing slots with zero and ignoring any
     * beyond four. Example: {7, 9} gives d0 7, d1 9, d2 0 and d3 0; null or an empty array gives
     * all zeros.
     */
    private static void setD(SendEvent sendEvent, long[] dValues) {
        if (dValues != null) {
            if (dValues.length >= 1) {
                sendEvent.setD0(dValues[0]);
            } else {
                sendEvent.setD0(0);
            }
            if (dValues.length >= 2) {
                sendEvent.setD1(dValues[1]);
            } else {
                sendEvent.setD1(0);
            }
            if (dValues.length >= 3) {
                sendEvent.setD2(dValues[2]);
            } else {
                sendEvent.setD2(0);
            }
            if (dValues.length >= 4) {
                sendEvent.setD3(dValues[3]);
            } else {
                sendEvent.setD3(0);
            }
        } else {
            sendEvent.setD0(0);
            sendEvent.setD1(0);
            sendEvent.setD2(0);
            sendEvent.setD3(0);
        }
    }

    /**
     * Records assetised on the event first, since the log suffix reads it back. When assetised and
     * rValues is non-null, up to four values are copied and missing slots take the defaults.
     * Otherwise every slot takes the defaults, whatever rValues holds.
     */
    private static void setR(SendEvent sendEvent, boolean assetised, long[] rValues) {
        sendEvent.setAssetised(assetised);
        if (assetised && rValues != null) {
            if (rValues.length >= 1) {
                sendEvent.setR0(rValues[0]);
            } else {
                sendEvent.setR0(-1);
            }
            if (rValues.length >= 2) {
                sendEvent.setR1(rValues[1]);
            } else {
                sendEvent.setR1(-1);
            }
            if (rValues.length >= 3) {
                sendEvent.setR2(rValues[2]);
            } else {
                // The third slot's default is 4 rather than -1, as in setDefaultR, so {10, 20}
                // gives r0 10, r1 20, r2 4 and r3 -1.
                sendEvent.setR2(4);
            }
            if (rValues.length >= 4) {
                sendEvent.setR3(rValues[3]);
            } else {
                sendEvent.setR3(-1);
            }
        } else {
            setDefaultR(sendEvent);
        }
    }

    /**
     * Defaults for non-assetised events and a null rValues: -1 in r0, r1 and r3, and 4 in r2.
     */
    private static void setDefaultR(SendEvent sendEvent) {
        sendEvent.setR0(-1);
        sendEvent.setR1(-1);
        sendEvent.setR2(4);
        sendEvent.setR3(-1);
    }

    /**
     * Logs an event that is being sent, with no skip label.
     */
    private static void logEvent(Context context, Configuration configuration,
                                 SendEvent sendEvent, boolean assetised) {
        logEvent(context, configuration, sendEvent, null, assetised);
    }

    /**
     * Writes one MonitorLog.event line: the name and id, a skip label when skippedFeature is
     * non-null, and " (a)" for assetised events, followed by all eight d and r values. Example: a
     * dropped heartbeat prints heartbeat [id:82] (skip: heartbeat) (a).
     */
    private static void logEvent(Context context, Configuration configuration,
                                 SendEvent sendEvent, String skippedFeature, boolean assetised) {
        // Stays empty unless assetised, so non-assetised events get no suffix.
        String assetisedSuffix = "";
        if (assetised) {
            assetisedSuffix = " (a)";
        }
        // The skip label is the string each case passes, not one read from the event's filter
        // flag.
        MonitorLog.event(context, configuration, skippedFeature != null
                        ? sendEvent.getName() + " [id:" + sendEvent.getEventId() + "]" + " (skip: " +
                        skippedFeature + ")" + assetisedSuffix
                        : sendEvent.getName() + " [id:" + sendEvent.getEventId() + "]" + assetisedSuffix,
                "d0=" + sendEvent.getD0(),
                "d1=" + sendEvent.getD1(),
                "d2=" + sendEvent.getD2(),
                "d3=" + sendEvent.getD3(),
                "r0=" + sendEvent.getR0(),
                "r1=" + sendEvent.getR1(),
                "r2=" + sendEvent.getR2(),
                "r3=" + sendEvent.getR3());
    }
}
