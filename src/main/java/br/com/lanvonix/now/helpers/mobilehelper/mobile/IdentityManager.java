package br.com.lanvonix.now.helpers.mobilehelper.mobile;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

/**
 * Holds the unauthenticated Cognito identity of the device. The provider asks Cognito for
 * credentials only when they are read, and caches them in the app's preferences.
 */
public class IdentityManager {

    private final CognitoCachingCredentialsProvider credentialsProvider;

    IdentityManager(Context context, String identityPoolId, Regions region) {
        credentialsProvider = new CognitoCachingCredentialsProvider(context, identityPoolId, region);
    }

    public CognitoCachingCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }
}
