/*
 * Holds one shared DRM state for the app. initialize creates the DRMHandler with this class's
 * listener and a direct delegate, then sends an initialize request. The listener callbacks then
 * set the initialized and initializing flags, and once the pak is ready they notify the registered
 * OnDRMInitializedListener. When the handler asks for a license, the listener builds the request
 * from the media given to setMedia, so setMedia must come first for the content id and private
 * data to be filled.
 */
package br.com.lanvonix.now.dorsafen.pak;

import android.content.Context;
import android.widget.Toast;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.data.cookies.CookiesManager;
import br.com.lanvonix.now.ui.player.Media;
import br.com.lanvonix.now.ui.player.listeners.OnDRMInitializedListener;

import java.util.HashMap;

import dorsafen.cpak.api.PakCoreDrmAgent;

import timber.log.Timber;

/**
 *
 *

 *     Class that controls Dorsafen Drm.
 *
 *     Comparing with DRMHandlerDirectOperationDelegate class this class handles the overall callbacks between PRM Cache operations.
 *
 *
 */
public class DRMManager {

    private static DRMManager instance;
    private boolean initialized = false;

    /**
     * The single instance is created lazily on the first call, so every caller, including
     * getBitmovinPrivateData, shares the same media, listener and flags.
     */
    public static DRMManager getInstance() {
        if (instance == null) {
            instance = new DRMManager();
        }

        return instance;
    }

    public static final String AUTHORIZATION_SERVER = "http://authorization.video.example:8080";
    public static final String COOKIE_PARAM = "cookie";
    public static final String AVS_ID_PARAM = "avs_id";
    public static final String PLATFORM_PARAM = "platform";
    public static final String VIDEO_TYPE_PARAM = "videoType";
    public static final String ACCOUNT_DEVICE_ID_PARAM = "accountDeviceId"; // deviceId original
    public static final String PRIVATE_DATA = "privateData";

    private Media media;

    private OnDRMInitializedListener drmInitializedListener;

    /**
     *
     *
     *
     *
     *     Get lannebex widevine license server url.
     * @return drm server url.
     */
    public static String getLannebexDrmServer() {
        String deviceId = FlavorApp.getInstance().getDeviceId_2();
        return "https://proxy.drm.example/multirights/widevine?deviceId="
                + deviceId;
    }

    private boolean initializing = false;

    /**
     *
     *
     *     Initialize drm with its listeners.
     *
     * @param context
     */
    public void initialize(final Context context) {
        // Both flags are reset first, so a repeated initialize reports itself as in progress until
        // pakReady or pakError arrives.
        initializing = true;
        initialized = false;
        // Create DRMHandler with listener callback
        final DRMHandlerDirectOperationDelegate delegate = new DRMHandlerDirectOperationDelegate();
        // A null from createInstance means there is no handler, so initializing is cleared, a
        // short toast is shown and no request is sent.
        if (DRMHandler.createInstance(drmHandlerListener, delegate, context) == null) {
            initializing = false;
            Toast.makeText(context, "Create DRMHandler instance failed, exit", Toast.LENGTH_SHORT)
                    .show();
        } else {
            DRMHandlerRequest request = new DRMHandlerRequest();
            // The initial request carries empty private data because no media is involved yet;
            // license requests later fill these fields from the current media.
            request.setPersistLicense(true);
            request.setServerUrl(AUTHORIZATION_SERVER);
            request.setClientPrivateData("");
            request.setClearPrivateData("");
            DRMHandler.getInstance().initialize(request, drmHandlerResponse);
        }
    }

    public String getPrivateData(Media media) { // TODO Validar se necessário enviar privateData??em Playback
        String cookie = CookiesManager.getInstance().getCookieJar().getCookieValue("avs_cookie");
        // A missing or empty avs_cookie becomes an empty value, so the cookie key is always
        // present. For example, with no cookie and playback id 42, the result begins
        // "cookie=|avs_id=42|platform=".
        if (cookie == null || cookie.length() <= 0) {
            cookie = "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(COOKIE_PARAM + "=" + cookie);
        sb.append("|" + AVS_ID_PARAM + "=" + media.getPlaybackId());
        sb.append("|"+PLATFORM_PARAM+"=" + FlavorApp.getInstance().getDeviceType().getValue());
        sb.append("|" + VIDEO_TYPE_PARAM + "=" + media.getType());
        sb.append("|" + ACCOUNT_DEVICE_ID_PARAM + "=" + FlavorApp.getInstance().getDeviceId_2());
        return sb.toString();
    }

    /**
     * Wraps the same pipe-separated string under the single privateData key, going through the
     * shared instance rather than this.
     */
    public HashMap<String, String> getBitmovinPrivateData(Media media) {
        HashMap<String, String> privateData = new HashMap<>();
        privateData.put(PRIVATE_DATA, DRMManager.getInstance().getPrivateData(media));
        return privateData;
    }

    public void setDRMInitializedListener(OnDRMInitializedListener drmInitializedListener) {
        this.drmInitializedListener = drmInitializedListener;
    }

    /**
     * TODO melhorar a forma de instanciar os valores de cookies tentando pegar para a classe player.
     */
    private DRMHandlerListener drmHandlerListener = new DRMHandlerListener() {

        @Override
        public void licenseAcquisitionNeeded(DRMHandlerRequest request) {
            Timber.d("licenseAcquisitionNeeded: ");
            String privateData = "";
            // With no media set, the request still goes out, carrying empty private data and no
            // content id.
            if (media != null) {
                privateData = getPrivateData(media);
                request.setContentId(media.getPlaybackId());
            }
            // The persist flag and server are the same as in initialize, so both requests target
            // one authorization server.
            request.setPersistLicense(true);
            request.setServerUrl(AUTHORIZATION_SERVER);
            request.setClientPrivateData(privateData);
            request.setClearPrivateData(privateData);
            DRMHandler.getInstance().acquireLicense(request, drmHandlerResponse);
        }

        @Override
        public void pakReady() {
            // Readiness ends initialization and notifies the listener if one is registered; a
            // listener set after this point gets no drmReady call from here.
            initialized = true;
            initializing = false;
            if (drmInitializedListener != null) {
                drmInitializedListener.drmReady();
            }
        }

        @Override
        public void pakInitializing() {
            initialized = false;
            initializing = true;
        }

        @Override
        public void pakError() {
            // An error clears both flags, leaving the manager neither ready nor in progress, so
            // initialize can be called again.
            initialized = false;
            initializing = false;
        }

        @Override
        public void preDeliveryStateChanged(PakCoreDrmAgent.ELicensePrefetchingState state) {
            switch (state) {
                default:
                    break;
            }
        }
    };

    /**
     * This response is shared by the initialize and acquireLicense requests; each callback only
     * writes a debug log, so results and errors change no state here.
     */
    private DRMHandlerResponse drmHandlerResponse = new DRMHandlerResponse() {

        @Override
        public void setPrivateData(String privateData) {
            Timber.d("setPrivateData: ");
        }

        @Override
        public void licenseAdded(DRMLicense license) {
            Timber.d("licenseAdded: ");
        }

        @Override
        public void licenseRemoved(DRMLicense license) {
            Timber.d("licenseRemoved: ");
        }

        @Override
        public void finished() {
            Timber.d("finished: ");
        }

        @Override
        public void finishedWithError(DRMHandlerError error) {
            Timber.d("finishedWithError: ");
        }
    };

    /**
     *
     *
     *
     *
     *     Set the correct media from bitmovin.
     *
     * @param media
     */
    public void setMedia(Media media) {
        Timber.d("setMedia: ");
        // The media is only stored here and is read when the next license acquisition is
        // requested.
        this.media = media;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isInitializing() {
        return initializing;
    }

}
