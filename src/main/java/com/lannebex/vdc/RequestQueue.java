/*
 * Holds SDK work that cannot run yet as typed request objects in one process-wide FIFO list, and
 * replays it later. Callers get the shared instance through getInstance, append with add, and
 * drain with proceed. proceed removes each request in insertion order and dispatches on its
 * integer type tag to a profile set or get, a stream metadata update, or a debug send. clean
 * discards pending requests without running them. Each request records its creation time, which is
 * logged and, for debug requests, passed on as the send time.
 */
package com.lannebex.vdc;

import android.content.Context;
import android.util.Log;

import java.util.LinkedList;
import java.util.Map;

/**
 * Queues SDK requests so they can be executed later through {@link #proceed(Context)}.
 */
public class RequestQueue {
    final private static String TAG = "RequestQueue";

    /**
     * Type tags stored in Request.type. Each subclass constructor passes its own fixed tag, and
     * proceed and getTypeName both switch on these values, so a new request kind needs a tag here
     * plus a case in both switches.
     */
    final private static int PROFILE_SET = 0;
    final private static int PROFILE_GET = 1;
    final private static int METADATA = 2;
    final private static int DEBUG = 3;

    /**
     * Pending requests, oldest at the head: add appends to the tail and proceed polls from the
     * head, which gives first-in first-out order.
     */
    LinkedList<Request> queue = new LinkedList<Request>();

    protected static class Request {
        final int type;
        /**
         * Set once from the wall clock at construction, so it records when the request was
         * created, not when it runs.
         */
        long timestamp;

        public Request(int type) {
            this.type = type;
            timestamp = System.currentTimeMillis();
        }

    }

    protected static class ProfileSetRequest extends Request {
        Profile profile;
        String key;
        String value;
        Monitor.ProfileSetType setType;
        Monitor.ProfileDataType dataType;
        Monitor.ProfilePrivacyType privacyType;

        public ProfileSetRequest(Profile profile, String key, String value, Monitor.ProfileSetType setType,
                Monitor.ProfileDataType dataType, Monitor.ProfilePrivacyType privacyType) {
            super(PROFILE_SET);
            this.profile = profile;
            this.key = key;
            this.value = value;
            this.setType = setType;
            this.dataType = dataType;
            this.privacyType = privacyType;
        }

    }

    protected static class ProfileGetRequest extends Request {
        Profile profile;
        String key;
        Monitor.OnProfileGetListener listener;

        public ProfileGetRequest(Profile profile, String key, Monitor.OnProfileGetListener listener) {
            super(PROFILE_GET);
            this.profile = profile;
            this.key = key;
            this.listener = listener;
        }

    }

    protected static class MetadataRequest extends Request {
    	Stream stream;
        Map<String, String> localMetadata;
        Monitor.MediaType mediaType;

        public MetadataRequest(Stream stream, Map<String, String> localMetadata, Monitor.MediaType mediaType) {
            super(METADATA);
            this.stream = stream;
            this.localMetadata = localMetadata;
            this.mediaType = mediaType;
        }

    }

    protected static class DebugRequest extends Request {
        String deviceId;
        String message;

        public DebugRequest(String deviceId, String message) {
            super(DEBUG);
            this.deviceId = deviceId;
            this.message = message;
        }
    }

    /**
     * Holder idiom: the JVM initializes INSTANCE only when getInstance first touches this class,
     * and class initialization runs once, so every caller shares the same queue.
     */
    private static final class RequestQueueHolder {
        private static final RequestQueue INSTANCE = new RequestQueue();
    }

    public static RequestQueue getInstance() {
        return RequestQueueHolder.INSTANCE;
    }

    void add(Request request) {
        Log.d(TAG, "queued " + getTypeName(request.type) + " (" + request.timestamp + ")");
        queue.add(request);
    }

    void proceed(Context c) {
        if (0 == queue.size()) return;
        while (queue.size() > 0) {
            // poll removes the head before it runs, so a request that throws or is skipped is not
            // retried on a later proceed.
            Request request = queue.poll();
            try {
                switch (request.type) {
                    case PROFILE_SET:
                        ProfileSetRequest profileSetRequest = (ProfileSetRequest) request;
                        Log.d(TAG, ">proceed " + getTypeName(request.type) + " (" + request.timestamp + ")");
                        // A request whose profile is null is dropped silently, since it has
                        // already been removed from the queue.
                        if (null != profileSetRequest.profile) {
                            profileSetRequest.profile.set(profileSetRequest.key, profileSetRequest.value,
                                    profileSetRequest.setType, profileSetRequest.dataType, profileSetRequest.privacyType, null);
                        }
                        break;
                    case PROFILE_GET:
                        ProfileGetRequest profileGetRequest = (ProfileGetRequest) request;
                        Log.d(TAG, ">proceed " + getTypeName(request.type) + " (" + request.timestamp + ")");
                        if (null != profileGetRequest.profile) {
                            profileGetRequest.profile.get(profileGetRequest.key, profileGetRequest.listener);
                        }
                        break;
                    case METADATA:
                        MetadataRequest metadataRequest = (MetadataRequest) request;
                        Log.d(TAG, ">proceed " + getTypeName(request.type) + " (" + request.timestamp + ")");
                        if (null != metadataRequest.stream) {
                            metadataRequest.stream.metadata.updateMetadata(metadataRequest.localMetadata, metadataRequest.mediaType);
                        }
                        break;
                    case DEBUG:
                        DebugRequest debugRequest = (DebugRequest) request;
                        Log.d(TAG, ">proceed " + getTypeName(request.type) + " (" + request.timestamp + ") - " + debugRequest.message);
                        // The configuration is read at drain time, so whether a debug message is
                        // sent depends on the setting now, not on the one in force when it was
                        // queued.
                        Configuration configuration = MonitorAgent.getInstance().getCurrentConfig();
                        if (configuration.is("debug_active")) {
                            NetworkManager.sendDebug(c, debugRequest.deviceId, debugRequest.message, configuration, debugRequest.timestamp);
                        }
                        break;
                    default:
                        Log.e(TAG, "Unsupported queued request");
                        break;
                }
            } catch (Exception e) {
                // Catching per request keeps the loop going, so one failing request, including a
                // ClassCastException from a tag that does not match its subclass, does not stop
                // the rest from running.
                Log.e(TAG, "Error while executing queued request", e);
            }
        }
    }

    /**
     * Drops all pending requests without running them, so no listener of a queued profile get is
     * invoked.
     */
    void clean() {
        Log.d(TAG, "request queue cleared");
        queue.clear();
    }

    /**
     * Used only for log text; an unknown tag yields "unsupported type" rather than failing.
     */
    private String getTypeName(int type) {
        String typeName;
        switch (type) {
            case PROFILE_SET:
                typeName = "profileSet";
                break;
            case PROFILE_GET:
                typeName = "profileGet";
                break;
            case METADATA:
                typeName = "metadata";
                break;
            case DEBUG:
                typeName = "debug";
                break;
            default:
                typeName = "unsupported type";
                break;
        }
        return typeName;
    }
}
