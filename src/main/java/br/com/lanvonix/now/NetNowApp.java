/*
 * Sets up global services when the process starts: crash reporting, image loading, connectivity
 * monitoring, the player SDK, fonts, date libraries, API endpoints and clients, tag manager,
 * analytics and saved-state handling. onCreate runs these in a fixed order and publishes the
 * instance through getInstance partway through, so the steps before that point cannot use
 * NetNowApp.getInstance(). Static fields hold the Gson, device id and device type shared by all
 * callers; instance fields hold the managers, tracker and KeepAlive. onActivityResumed and
 * onActivityPaused start and stop KeepAlive, depending on whether the resumed activity is the
 * player.
 */
package br.com.lanvonix.now;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDex;
import android.util.Log;

import br.com.lanvonix.now.data.api.category.CategoryApi;
import br.com.lanvonix.now.data.api.channel.ChannelApi;
import br.com.lanvonix.now.data.api.config.ConfigApi;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.epg.EpgApi;
import br.com.lanvonix.now.data.api.model.DeviceType;
import br.com.lanvonix.now.data.api.netApi.NetApiEndpoints;
import br.com.lanvonix.now.data.api.netApi.NetApiModule;
import br.com.lanvonix.now.data.api.user.UserApi;
import br.com.lanvonix.now.data.avsApi.AVSApiEndpoints;
import br.com.lanvonix.now.data.recommendationApi.RecommendationEndpoints;
import br.com.lanvonix.now.helpers.ConnectivityHelper;
import br.com.lanvonix.now.helpers.mobilehelper.mobile.AWSMobileClient;
import br.com.lanvonix.now.helpers.mobilehelper.mobile.util.AbstractApplicationLifeCycleHelper;
import br.com.lanvonix.now.dorsafen.download.DownloadsManager;
import br.com.lanvonix.now.ui.KeepAlive;
import br.com.lanvonix.now.ui.player.PlayerActivity;
import br.com.lanvonix.now.ui.tagManager.ContainerHolderSingleton;

import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.evernote.android.state.StateSaver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.keiferstone.nonet.NoNet;
import com.livefront.bridge.Bridge;
import com.livefront.bridge.SavedStateHandler;
import com.squareup.picasso.Picasso;
import com.lannebex.vdc.MonitorAgent;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.TimeUnit;

import dorsafen.nmp.sdk.NMPSDK;
import dorsafen.nmp.sdk.calibration.DeviceCalibration;
import dorsafen.nmp.sdk.info.DeviceCPU;

import net.danlew.android.joda.JodaTimeAndroid;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * This class is extended by:
 *
 * - FlavorApp (prod)
 *
 */
public class NetNowApp extends Application
{
    private static final String CONTAINER_ID = "GTM-XXXXXX";
    private static final String TRACKER_ID = "UA-XXXXXXX-X";

    /**
     * How long the tag manager load may take before its callback runs with a non-success status.
     */
    private static final long TIMEOUT_FOR_CONTAINER_OPEN_MILLISECONDS = 2000;

    /**
     * A single Gson built once and returned by every getGson call.
     */
    private static GsonBuilder gsonBuilder = new GsonBuilder();
    private static Gson gson = gsonBuilder.create();

    /**
     * Static so the value read during Crashlytics setup stays available; the later setDeviceId
     * call in onCreate reads it again.
     */
    private static String deviceId;

    public NetPreferenceManager userSharedPreferencesManager;
    public AuthorizationManager authorizationManager;

    private boolean onlyPortraitMode;
    private Tracker tracker;
    private static DeviceType deviceType;
    /**
     * The tag comes from AWSMobileClient's class name and is used only by the background log in
     * initializePinpoint.
     */
    private static final String LOG_TAG = AWSMobileClient.class.getSimpleName();

    private KeepAlive keepAlive;

    private static NetNowApp instance;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Runs first so crashes in later steps get reported; it calls FlavorApp.getInstance(),
        // which FlavorApp sets before calling this onCreate.
        setupCrashlytics();

        setupPicasso();

        setupConnectivityHelper();

        // Loads SDK
        if (!isEmulator())
        {
            // The player SDK is loaded only when isEmulator returns false, that is, when the
            // all_emulator string is not "prod".
            NMPSDK.load(getApplicationContext());
        }

        initializeCalligraphy();

        AndroidThreeTen.init(this);

        // From here on getInstance returns this object; initializePinpoint below depends on that.
        instance = this;

        userSharedPreferencesManager = NetPreferenceManager.getInstance();

        keepAlive = KeepAlive.getInstance();

        // Used for storing the applications device type in singleton
        setDeviceTypes();

        // Cache the device id
        setDeviceId();

        // Set default endpoint
        getDefaultEndpoint();

        // Retrofit is built after getDefaultEndpoint has set the endpoints.
        NetApiModule.setRetrofit();

        initializeApis();

        initializeGoogleTagManager();

        authorizationManager = AuthorizationManager.getInstance();

        /* Forces portrait mode on phones */
        if (!getResources().getBoolean(R.bool.isTablet))
        {
            // Tablets keep rotation; every other device gets the portrait flag that
            // getOnlyPortraitMode returns.
            setOnlyPortraitMode(true);
        }

        initializeLannebexAnalytics();

        initializePlayerCalibration();

        setupJodaTime();

        setupConnectionChecker();

        initializePinpoint();

        initializeTracker();

        initializeBridge();
    }

    private void initializeLannebexAnalytics()
    {
        MonitorAgent.getInstance().init(this);
    }

    private void setupConnectivityHelper()
    {
        // Registers for connectivity-change broadcasts for the lifetime of the application object.
        registerReceiver(new ConnectivityHelper(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void initializeBridge()
    {
        // Bridge passes every save and restore to StateSaver, so state marked for StateSaver is
        // kept through Bridge.
        Bridge.initialize(getApplicationContext(), new SavedStateHandler() {
            @Override
            public void saveInstanceState(@NonNull Object target, @NonNull Bundle state) {
                StateSaver.saveInstanceState(target, state);
            }

            @Override
            public void restoreInstanceState(@NonNull Object target, Bundle state) {
                StateSaver.restoreInstanceState(target, state);
            }
        });
    }

    private void initializeTracker()
    {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

        tracker = analytics.newTracker(TRACKER_ID);
    }

    private void setupConnectionChecker()
    {
        // Connectivity is judged by reaching the endpoint; polling is frequent (1) while offline
        // and sparse (30) while online, so a reconnection is noticed quickly.
        NoNet.configure()
                .endpoint("https://google.com")
                .timeout(3)
                .connectedPollFrequency(30)
                .disconnectedPollFrequency(1);
    }

    protected void initializePinpoint()
    {
        AWSMobileClient.initializeMobileClientIfNecessary(this.getApplicationContext());

        // The anonymous helper starts a Pinpoint session when the app comes to the foreground.
        // When it goes to the background, the helper stops the session and submits queued events.
        // It calls getInstance, so it must run after the instance is published.
        new AbstractApplicationLifeCycleHelper(NetNowApp.getInstance()) {
            @Override
            protected void applicationEnteredForeground() {
                final PinpointManager pinpointManager = AWSMobileClient.defaultMobileClient()
                        .getPinpointManager();
                pinpointManager.getSessionClient().startSession();
            }

            @Override
            protected void applicationEnteredBackground() {
                Log.d(LOG_TAG, "Detected application has entered the background.");
                final PinpointManager pinpointManager = AWSMobileClient.defaultMobileClient().getPinpointManager();
                pinpointManager.getSessionClient().stopSession();
                pinpointManager.getAnalyticsClient().submitEvents();
            }
        };
    }


    private void setupJodaTime()
    {
        JodaTimeAndroid.init(this);
    }

    private void setupPicasso()
    {
        final Picasso.Builder builder = new Picasso.Builder(this);
        // Disk cache of 250,000,000 bytes (about 238 MiB) in the app's cache directory.
        builder.downloader(new OkHttp3Downloader(getCacheDir(), 250_000_000L));
        Picasso built = builder.build();
        // setSingletonInstance throws if a singleton already exists, so this must run before
        // anything asks Picasso for its default instance.
        Picasso.setSingletonInstance(built);
    }

    void setupCrashlytics()
    {
        Fabric.with(this, new Crashlytics.Builder()
                .core(new CrashlyticsCore.Builder()
                        .disabled(BuildConfig.CrashlyticsDisabled)
                        .build())
                .build());

        // Both keys are attached to every later crash report.
        Crashlytics.setString("BuildTime", BuildConfig.BUILD_TIME);
        Crashlytics.setString("API", this.getResources().getString(R.string.buildType));
        // The device id is read here because the setDeviceId step in onCreate runs later.
        setDeviceId();
        Crashlytics.setUserIdentifier(FlavorApp.getInstance().getDeviceId_2());
        // From here on, Timber warnings and errors go to Crashlytics.
        Timber.plant(new CrashlyticsTree());
    }

    private void initializeGoogleTagManager()
    {
        TagManager tagManager = TagManager.getInstance(this);
        tagManager.setVerboseLoggingEnabled(true);
        // Prefers a saved or downloaded container and falls back to the bundled raw resource.
        PendingResult<ContainerHolder> pendingResult = tagManager.loadContainerPreferNonDefault(CONTAINER_ID,
                R.raw.google_tag_manager_container);
        pendingResult.setResultCallback(cHolder ->
        {
            // Stored even when loading failed, so anything that uses the holder must check its
            // status itself.
            ContainerHolderSingleton.setContainerHolder(cHolder);
            ContainerHolder containerHolder = cHolder;
            if (!containerHolder.getStatus().isSuccess()) {
                Timber.e("failure loading container");
                return;
            }
            containerHolder.setContainerAvailableListener((cont, url) -> Timber.d("initializeGoogleTagManager: Initialized"));
        }, TIMEOUT_FOR_CONTAINER_OPEN_MILLISECONDS, TimeUnit.MILLISECONDS);
    }

    private void initializeCalligraphy()
    {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setFontAttrId(R.attr.fontPath).build());
    }

    private void initializePlayerCalibration()
    {
        try
        {
            // CPU info feeds the calibration, whose result sets DownloadsManager's maximum
            // bitrate; on any exception the value is left unchanged and startup continues.
            final DeviceCPU deviceCPU = new DeviceCPU();
            deviceCPU.populateInfo();
            final int calibrationResult = DeviceCalibration.calibrate(deviceCPU);
            DownloadsManager.getInstance().setMaxUserBitrate(calibrationResult);
        }
        catch (Exception exception)
        {
            Timber.e(exception, "Calibration couldn't be performed");
        }
    }

    public void getDefaultEndpoint()
    {
        // The one buildType string selects the same environment for all three endpoint holders.
        String endpoint = this.getResources().getString(R.string.buildType);
        Timber.d("Default endpoint: %s", endpoint);
        NetApiEndpoints.setEndPoint(endpoint);
        AVSApiEndpoints.setEndPoint(endpoint);
        RecommendationEndpoints.setEndPoint(endpoint);
    }

    public static synchronized NetNowApp getInstance()
    {
        return instance;
    }

    /**
     * Used for storing the applications device type in singleton
     */
    private void setDeviceTypes()
    {
        if (this.getResources().getBoolean(R.bool.isTablet))
        {
            deviceType = DeviceType.ANDROID_TABLET;
        } else
        {
            deviceType = DeviceType.ANDROID_MOBILE;
        }
    }

    public boolean isDevelopment()
    {
        // Returns true only when the all_dev string equals "prod"; isEmulator below does the same
        // with all_emulator.
        return Constants.FLAVOR_PROD.equals(this.getString(R.string.all_dev));
    }

    public boolean isEmulator()
    {
        return Constants.FLAVOR_PROD.equals(this.getString(R.string.all_emulator));
    }

    public DeviceType getDeviceType()
    {
        return deviceType;
    }

    /**
     * Caches the device's ANDROID_ID.
     */
    private void setDeviceId()
    {
        // Reads ANDROID_ID from secure settings; onCreate calls this twice, once in
        // setupCrashlytics and once afterwards.
        deviceId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public String getDeviceId_2()
    {
        return deviceId;
    }

    public boolean getOnlyPortraitMode()
    {
        return onlyPortraitMode;
    }

    public void setOnlyPortraitMode(boolean onlyPortraitMode)
    {
        this.onlyPortraitMode = onlyPortraitMode;
    }

    public Tracker getTracker()
    {
        return tracker;
    }

    public Gson getGson()
    {
        return gson;
    }

    public void initializeApis()
    {
        CategoryApi.getInstance();
        ChannelApi.getInstance();
        ContentApi.getInstance();
        UserApi.getInstance();
        EpgApi.getInstance();
        ConfigApi.getInstance();
    }

    public void onActivityResumed(Activity activity)
    {
        // For the player, keep-alive starts in player mode with getPendingStopContent().getScId();
        // any other activity starts it with false and null.
        if (activity instanceof PlayerActivity)
        {
            PlayerActivity playerActivity = (PlayerActivity) activity;
            keepAlive.startKeepAlive(true, playerActivity.getPendingStopContent().getScId());
        } else
        {
            keepAlive.startKeepAlive(false, null);
        }
    }

    public void onActivityPaused()
    {
        // Pairs with onActivityResumed; KeepAlive follows the foreground activity only if callers
        // invoke both.
        keepAlive.stopKeepAlive();
    }

    @Override
    public void attachBaseContext(Context base)
    {
        // MultiDex is installed before super so that classes in secondary dex files can load for
        // everything that runs after it.
        MultiDex.install(base);
        super.attachBaseContext(base);
    }
}
