/* Stand-in for Google Play services' CastSession (com.google.android.gms.cast.framework): a session
 * with a cast receiver. No receiver is reachable here: a session exists only when a test starts
 * one through SessionManager.startSession; messages sent are kept in getSentMessages() and
 * receiveMessage hands a receiver's message to the registered callback. */
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CastSession extends Session {
    private final CastDevice castDevice;
    private final String applicationStatus;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private final Map<String, Cast.MessageReceivedCallback> callbacks = new HashMap<>();
    private final List<String> sentMessages = new ArrayList<>();

    public CastSession(CastDevice castDevice, String applicationStatus) {
        this.castDevice = castDevice;
        this.applicationStatus = applicationStatus;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    public String getApplicationStatus() {
        return applicationStatus;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return connected ? remoteMediaClient : null;
    }

    public void sendMessage(String namespace, String message) {
        sentMessages.add(message);
    }

    public void setMessageReceivedCallbacks(String namespace, Cast.MessageReceivedCallback callback) throws IOException {
        if (!connected) {
            throw new IOException("Session not connected");
        }
        callbacks.put(namespace, callback);
    }

    public List<String> getSentMessages() {
        return sentMessages;
    }

    public void receiveMessage(String namespace, String message) {
        Cast.MessageReceivedCallback callback = callbacks.get(namespace);
        if (callback != null) {
            callback.onMessageReceived(castDevice, namespace, message);
        }
    }
}
