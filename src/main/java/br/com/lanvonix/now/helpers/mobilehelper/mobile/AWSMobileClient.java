package br.com.lanvonix.now.helpers.mobilehelper.mobile;

import android.content.Context;

import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.regions.Regions;

import timber.log.Timber;

/**
 * The AWS Mobile Client bootstraps the application to make calls to AWS services: it holds the
 * device identity and the Pinpoint manager (analytics sessions, endpoint targeting, campaign
 * pushes). Pinpoint keeps its events on the device until they are submitted.
 */
public class AWSMobileClient {

    private static final String IDENTITY_POOL_ID = "IDENTITY_POOL_ID_PLACEHOLDER";
    private static final String PINPOINT_APP_ID = "PINPOINT_APP_ID_PLACEHOLDER";
    private static final Regions REGION = Regions.US_EAST_1;

    private static AWSMobileClient instance;

    private final IdentityManager identityManager;
    private final PinpointManager pinpointManager;

    private AWSMobileClient(Context context) {
        identityManager = new IdentityManager(context, IDENTITY_POOL_ID, REGION);
        pinpointManager = new PinpointManager(new PinpointConfiguration(context, PINPOINT_APP_ID,
                REGION, identityManager.getCredentialsProvider()));
    }

    /**
     * @return the client, or null before initializeMobileClientIfNecessary.
     */
    public static AWSMobileClient defaultMobileClient() {
        return instance;
    }

    /**
     * Creates the client once per process; later calls keep it.
     */
    public static synchronized void initializeMobileClientIfNecessary(Context context) {
        if (instance == null) {
            Timber.d("Initializing AWS Mobile Client...");
            instance = new AWSMobileClient(context.getApplicationContext());
        }
    }

    public IdentityManager getIdentityManager() {
        return identityManager;
    }

    public PinpointManager getPinpointManager() {
        return pinpointManager;
    }
}
