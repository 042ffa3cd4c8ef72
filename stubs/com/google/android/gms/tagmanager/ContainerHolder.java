/* Stand-in for Google Tag Manager's ContainerHolder (com.google.android.gms.tagmanager): the result
 * of loading a container. Only the app's bundled default container can load here, so no newer
 * container ever becomes available to the listener. */
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class ContainerHolder implements Result {
    private final Status status;
    private ContainerAvailableListener containerAvailableListener;

    ContainerHolder(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public void setContainerAvailableListener(ContainerAvailableListener listener) {
        this.containerAvailableListener = listener;
    }

    public interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }
}
