/* Stand-in for the viewing-analytics SDK's Stream (com.lannebex.vdc): the monitored stream with
 * its configuration, the state of the current playback, metadata, data-load and error handlers.
 * Each playback gets a new handle and playback state; the handlers (the error handler runs its own
 * thread) stay. */
package com.lannebex.vdc;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

final class Stream {
    private static final String TAG = "Stream";

    final Configuration configuration;
    long streamHandle;
    long offset = 0;
    Playback playback = new Playback();
    final Metadata metadata = new Metadata();
    final StreamErrorHandler errorHandler;
    final StreamDataLoad dataLoad;
    private final Map<Monitor.GenericAttributeKey, String> genericAttributes = new HashMap<>();

    Stream(Context context, Configuration configuration) {
        this.configuration = configuration;
        errorHandler = new StreamErrorHandler(context, this);
        dataLoad = new StreamDataLoad(context, this);
    }

    /** The r values of this stream's events: content id, stream handle and media type. */
    long[] getRegisters() {
        return new long[]{playback.contentId, streamHandle,
                playback.mediaType != null ? playback.mediaType.ordinal() + 1 : 0, 0};
    }

    void genericAttributesChange(Map<Monitor.GenericAttributeKey, String> attributes) {
        genericAttributes.putAll(attributes);
    }

    /** Where playback stands, as the agent's calls report it. */
    static final class Playback {
        String mediaUrl;
        Monitor.DeliveryType method;
        Monitor.MediaType mediaType;
        Monitor.StreamType lastStreamType;
        String referenceCode;
        long contentId = -1;
        long lastTime;
        long lastMediaOffsetCheckTime;
        long lastPlaybackTime;
        int lastReplayRate = 1;
        boolean playbackSettleTimerStarted;
        boolean playbackWasStarted;
        boolean assetisedSessionActive;

        boolean isAssetisedSessionActive() {
            return assetisedSessionActive;
        }

        /** Recordings are not played through this agent, so no recording event is ever held back. */
        void sendPendingPvrEvent() {
        }

        void setLastPlaybackTime(long time) {
            lastPlaybackTime = time;
            lastTime = System.currentTimeMillis();
        }

        void setContentId(long contentId) {
            this.contentId = contentId;
        }

        /** The content id is the hash of the URL, or fallback without one. */
        void detectIdByUrl(String url, long fallback) {
            contentId = url != null ? MonitorUtils.getFNVHashByModule(url) : fallback;
        }

        /** A reference identifier is kept as the reference code; a URL identifier clears it. */
        void setIdentifier(String identifier, Monitor.IdentifiedType type) {
            referenceCode = type == Monitor.IdentifiedType.REFERENCE ? identifier : null;
            if (type == Monitor.IdentifiedType.URL) {
                mediaUrl = identifier;
            }
        }

        /** Last reported position plus the time since, at the replay rate (0 while paused). */
        long getCurrentPlaybackPosition(long now) {
            return lastPlaybackTime + (now - lastTime) * lastReplayRate;
        }
    }

    /** The item's metadata, turned into the import XML of the metadata server. */
    final class Metadata {
        Map<String, String> localMetadata;
        Monitor.IdentifiedType identifiedType;

        /** Queues the metadata given with the request for the media type now known. */
        void updateMetadataRequest(Monitor.MediaType mediaType) {
            if (localMetadata != null) {
                RequestQueue.getInstance().add(new RequestQueue.MetadataRequest(Stream.this, localMetadata, mediaType));
            }
        }

        /** The metadata server is an outside service: the XML is logged, not sent. */
        void updateMetadata(Map<String, String> values, Monitor.MediaType mediaType) {
            String xml = XmlHelper.hashtableToXmlString(configuration, values, mediaType, identifiedType);
            if (configuration.is("metadata_active")) {
                Log.i(TAG, "metadata for " + configuration.get("metadata_server") + " (not sent): " + xml);
            }
        }
    }
}
