package br.com.lanvonix.now.dorsafen.pak;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dorsafen.cpak.api.PakCoreDrmAgent;

import rx.subjects.PublishSubject;

import timber.log.Timber;

/**
 *
 *     The app's layer over the device DRM agent. It keeps the licenses (the persistent ones in
 *     the app's preferences, as JSON), runs the operations through its
 *     DRMHandlerOperationDelegate and reports the agent status to its DRMHandlerListener.
 */
public class DRMHandler {

    private static final String PREFERENCES_NAME = "DRMLicenses";
    private static final String LICENSES_KEY = "licenses";

    private static DRMHandler instance;

    /**
     * The licence server every request goes to when set; otherwise the one the request names.
     */
    public static String licenseServerUrl;

    /**
     * Emits once each acquireLicense operation ends: true if a license was added, false otherwise.
     */
    public final PublishSubject<Boolean> getLicenseSubject = PublishSubject.create();

    private final DRMHandlerListener listener;
    private final DRMHandlerOperationDelegate delegate;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    /**
     * Licenses by content id; those not persisted live only as long as the process.
     */
    private final Map<String, DRMLicense> licenses = new LinkedHashMap<>();
    private final Map<String, DRMLicense> persistedLicenses = new LinkedHashMap<>();

    private DRMHandler(DRMHandlerListener listener, DRMHandlerOperationDelegate delegate, Context context) {
        this.listener = listener;
        this.delegate = delegate;
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String json = preferences.getString(LICENSES_KEY, null);
        if (json != null) {
            List<DRMLicense> stored = gson.fromJson(json, new TypeToken<List<DRMLicense>>() {}.getType());
            for (DRMLicense license : stored) {
                licenses.put(license.getContentId(), license);
                persistedLicenses.put(license.getContentId(), license);
            }
        }
    }

    /**
     * @return the new handler, or null when the device has no DRM agent.
     */
    public static synchronized DRMHandler createInstance(DRMHandlerListener listener,
                                                         DRMHandlerDirectOperationDelegate delegate,
                                                         Context context) {
        if (DRMHandlerHelper.getDrmAgent() == null) {
            Timber.e("createInstance: no DRM agent");
            return null;
        }
        instance = new DRMHandler(listener, delegate, context);
        return instance;
    }

    public static DRMHandler getInstance() {
        return instance;
    }

    /**
     * Initializes the DRM agent; the listener hears pakInitializing, then pakReady or pakError.
     */
    public void initialize(final DRMHandlerRequest request, final DRMHandlerResponse response) {
        listener.pakInitializing();
        delegate.initialize(request, new DRMHandlerResponse() {
            @Override
            public void licenseAdded(DRMLicense license) {
                response.licenseAdded(license);
            }

            @Override
            public void licenseRemoved(DRMLicense license) {
                response.licenseRemoved(license);
            }

            @Override
            public void finished() {
                if (DRMHandlerHelper.getDrmAgent().getState() == PakCoreDrmAgent.EPakState.READY) {
                    listener.pakReady();
                } else {
                    listener.pakError();
                }
                response.finished();
            }

            @Override
            public void finishedWithError(DRMHandlerError error) {
                Timber.w(error, "initialize: %s", error.getMessage());
                listener.pakError();
                response.finishedWithError(error);
            }

            @Override
            public void setPrivateData(String privateData) {
                response.setPrivateData(privateData);
            }
        });
    }

    /**
     * Asks the license server of the request for the license of its content. The license is
     * kept (on the device if the request persists it) before the response hears licenseAdded.
     */
    public void acquireLicense(final DRMHandlerRequest request, final DRMHandlerResponse response) {
        boolean started = delegate.acquireLicense(request, new DRMHandlerResponse() {
            @Override
            public void licenseAdded(DRMLicense license) {
                addLicense(license, request.getPersistLicense());
                response.licenseAdded(license);
            }

            @Override
            public void licenseRemoved(DRMLicense license) {
                deleteLicense(license.getContentId());
                response.licenseRemoved(license);
            }

            @Override
            public void finished() {
                response.finished();
                getLicenseSubject.onNext(true);
            }

            @Override
            public void finishedWithError(DRMHandlerError error) {
                Timber.w(error, "acquireLicense: %s", error.getMessage());
                response.finishedWithError(error);
                getLicenseSubject.onNext(false);
            }

            @Override
            public void setPrivateData(String privateData) {
                response.setPrivateData(privateData);
            }
        });
        if (!started) {
            response.finishedWithError(new DRMHandlerError("acquireLicense could not be started"));
            getLicenseSubject.onNext(false);
        }
    }

    /**
     * Removes the license of the request's content from the device.
     */
    public void removeLicense(final DRMHandlerRequest request, final DRMHandlerResponse response) {
        DRMLicense license = deleteLicense(request.getContentId());
        if (license == null) {
            response.finishedWithError(new DRMHandlerError("no license for content " + request.getContentId()));
            return;
        }
        response.licenseRemoved(license);
        response.finished();
    }

    /**
     * @param filter null for every license, else the licenses it lets pass
     */
    public synchronized List<DRMLicense> getLicenses(DRMLicenseFilter filter) {
        List<DRMLicense> result = new ArrayList<>();
        for (DRMLicense license : licenses.values()) {
            if (filter != null) {
                if (license.getExpired() && !filter.getExpired()) {
                    continue;
                }
                if (filter.getPrmSyntaxes() != null && !Arrays.asList(filter.getPrmSyntaxes()).contains(license.getPrmSyntax())) {
                    continue;
                }
            }
            result.add(license);
        }
        return result;
    }

    /**
     * Checks the license before playing its content. The first successful check records the
     * first visualization date.
     *
     * @return true if a license of the content is on the device and has not expired.
     */
    public synchronized boolean checkLicense(String contentId) {
        DRMLicense license = licenses.get(contentId);
        if (license == null || license.getExpired()) {
            Timber.w("checkLicense: no valid license for content %s", contentId);
            return false;
        }
        if (license.getFirstVisualizationDate() == null) {
            license.setFirstVisualizationDate(new Date());
            save();
        }
        return true;
    }

    private synchronized void addLicense(DRMLicense license, boolean persist) {
        licenses.put(license.getContentId(), license);
        if (persist) {
            persistedLicenses.put(license.getContentId(), license);
        } else {
            persistedLicenses.remove(license.getContentId());
        }
        save();
    }

    private synchronized DRMLicense deleteLicense(String contentId) {
        DRMLicense license = licenses.remove(contentId);
        if (persistedLicenses.remove(contentId) != null) {
            save();
        }
        return license;
    }

    private void save() {
        preferences.edit()
                .putString(LICENSES_KEY, gson.toJson(new ArrayList<>(persistedLicenses.values())))
                .apply();
    }
}
