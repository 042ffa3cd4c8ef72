/* Stand-in for the viewing-analytics SDK's MonitorAgent (com.lannebex.vdc): the agent the app
 * reports sign-in and playback to. It keeps the configuration and the stream of the playback and
 * turns each report into the SDK's events; the analytics back end is an outside service, so the
 * events are logged (EventQueue, NetworkManager), never sent. */
package com.lannebex.vdc;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.UUID;

public final class MonitorAgent {
    private static final String PREFS = "lannebex_vdc";
    private static final String KEY_UID = "generated_uid";
    private static final MonitorAgent INSTANCE = new MonitorAgent();

    private Context context;
    private Configuration configuration = new Configuration();
    private String generatedUid;
    private boolean loggedIn;
    private Stream stream;
    private boolean streaming;
    private long nextStreamHandle = 1;

    public static MonitorAgent getInstance() {
        return INSTANCE;
    }

    /** Keeps the application context and the device's uid, made once and kept in preferences. */
    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        generatedUid = prefs.getString(KEY_UID, null);
        if (generatedUid == null) {
            generatedUid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UID, generatedUid).apply();
        }
        MonitorLog.info(this.context, configuration, "init", "uid=" + generatedUid, "agent=" + MonitorUtils.getAgentVersion());
    }

    public String getGeneratedUid() {
        return generatedUid;
    }

    Configuration getCurrentConfig() {
        return configuration;
    }

    public synchronized void login(Map<Monitor.LoginAttribute, Object> attributes) {
        configuration.setAppId(value(attributes, Monitor.LoginAttribute.APP_ID));
        configuration.setAppVersion(value(attributes, Monitor.LoginAttribute.APP_VERSION));
        configuration.setSubscriberId(value(attributes, Monitor.LoginAttribute.SUBSCRIBER_ID));
        configuration.setUserId(value(attributes, Monitor.LoginAttribute.USER_ID));
        configuration.setMeId(value(attributes, Monitor.LoginAttribute.DEVICE_ID));
        loggedIn = true;
        MonitorLog.info(context, configuration, "login", "operator=" + value(attributes, Monitor.LoginAttribute.GD_OPERATOR_CODE),
                "server=" + value(attributes, Monitor.LoginAttribute.MIRIMON_URL), "user=" + configuration.getUserId());
        RequestQueue.getInstance().proceed(context);
    }

    public synchronized void logout() {
        playbackStopped(0, Monitor.EndCause.TERMINATED_BY_USER);
        MonitorLog.info(context, configuration, "logout", "user=" + configuration.getUserId());
        configuration.resetIdentifiers();
        RequestQueue.getInstance().clean();
        loggedIn = false;
    }

    /** Starts monitoring a new playback of the item; one still running is stopped first. */
    public synchronized Monitor.Status playbackRequest(Monitor.IdentifiedType identifiedType, String identifier,
                                                       Monitor.DeliveryType deliveryType, Monitor.MediaType mediaType,
                                                       Monitor.StreamType streamType, Monitor.StartCause startCause,
                                                       String url, String recordingId,
                                                       Map<Monitor.GenericAttributeKey, String> genericAttributes,
                                                       Map<String, String> metadata) {
        if (!loggedIn) {
            MonitorLog.methodErrorCall(MonitorLog.getMethodName(), "not logged in");
            return Monitor.Status.ERROR;
        }
        playbackStopped(0, Monitor.EndCause.TERMINATED_BY_USER);
        if (stream == null) {
            stream = new Stream(context, configuration);
        }
        streaming = true;
        stream.streamHandle = nextStreamHandle++;
        stream.playback = new Stream.Playback();
        stream.playback.assetisedSessionActive = true;
        stream.playback.mediaUrl = url;
        stream.playback.method = deliveryType;
        stream.playback.lastStreamType = streamType;
        stream.metadata.localMetadata = metadata;
        stream.metadata.identifiedType = identifiedType;
        MonitorLog.info(context, configuration, "playbackRequest", "cause=" + startCause, "type=" + mediaType);
        Monitor.Status status = stream.dataLoad.dataLoadStarting(identifiedType, identifier, mediaType,
                recordingId == null || recordingId.isEmpty() ? null : recordingId, genericAttributes, stream.offset);
        stream.errorHandler.startSlowStartTimer();
        RequestQueue.getInstance().proceed(context);
        return status;
    }

    public synchronized void playbackStartedAudio(long position, String language) {
        if (started(position)) {
            EventQueue.getInstance().add(EventsFactory.create(context, configuration, EventsFactory.AUDIO_STARTED,
                    new long[]{position, language != null ? MonitorUtils.getFNVHashByModule(language) : 0},
                    stream.getRegisters(), stream.offset));
        }
    }

    public synchronized void playbackStartedVideo(long position, int width, int height) {
        if (started(position)) {
            EventQueue.getInstance().add(EventsFactory.create(context, configuration, EventsFactory.VIDEO_STARTED,
                    new long[]{position, width, height}, stream.getRegisters(), stream.offset));
        }
    }

    private boolean started(long position) {
        if (!streaming) {
            return false;
        }
        stream.playback.playbackWasStarted = true;
        stream.playback.setLastPlaybackTime(position);
        stream.errorHandler.stopSlowStartTimer();
        return true;
    }

    public synchronized void playbackPaused(long position) {
        if (streaming) {
            stream.playback.setLastPlaybackTime(position);
            stream.playback.lastReplayRate = 0;
            EventQueue.getInstance().add(EventsFactory.create(context, configuration, EventsFactory.SVR_PAUSE,
                    new long[]{position}, stream.getRegisters(), stream.offset));
        }
    }

    public synchronized void playbackResumed(long position) {
        if (streaming) {
            stream.playback.setLastPlaybackTime(position);
            stream.playback.lastReplayRate = 1;
            EventQueue.getInstance().add(EventsFactory.create(context, configuration, EventsFactory.SVR_RESUME,
                    new long[]{position}, stream.getRegisters(), stream.offset));
        }
    }

    public synchronized void playbackErrorReport(int code, Monitor.StreamType streamType,
                                                 Monitor.PlaybackErrorType errorType, int errorsCount) {
        if (streaming) {
            stream.errorHandler.playbackError(code, streamType, errorType, errorsCount, stream.offset);
        }
    }

    public synchronized void playbackStopRequested(long position) {
        if (streaming) {
            stream.playback.setLastPlaybackTime(position);
            MonitorLog.info(context, configuration, "playbackStopRequested", "position=" + position);
        }
    }

    /** Ends the playback: its data load completes and the error timers stop. */
    public synchronized void playbackStopped(long position, Monitor.EndCause endCause) {
        if (!streaming) {
            return;
        }
        MonitorLog.info(context, configuration, "playbackStopped", "position=" + position, "cause=" + endCause);
        stream.dataLoad.dataLoadComplete(stream.offset);
        stream.errorHandler.stopSlowStartTimer();
        stream.errorHandler.resetVariables();
        stream.dataLoad.resetVariables();
        stream.playback.assetisedSessionActive = false;
        streaming = false;
    }

    private static String value(Map<Monitor.LoginAttribute, Object> attributes, Monitor.LoginAttribute key) {
        Object value = attributes.get(key);
        return value != null ? value.toString() : "";
    }
}
