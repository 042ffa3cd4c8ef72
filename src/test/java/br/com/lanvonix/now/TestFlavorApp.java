package br.com.lanvonix.now;

import backend.BackendServer;

import com.readystatesoftware.chuck.internal.data.ChuckContentProvider;

import java.io.IOException;

import org.robolectric.Robolectric;

/**
 * The app as the tests start it: FlavorApp, with the stand-in back end started once and the app
 * pointed at it before it builds its clients.
 */
public class TestFlavorApp extends FlavorApp {

    public static BackendServer server;

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                server = BackendServer.startForApp();
            } else {
                BackendServer.pointAppAt(server.getBaseUrl());
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // A new process starts without Picasso's singleton; a second test in the same JVM doesn't.
        try {
            java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // A device has an ANDROID_ID, which the app takes as its device id.
        android.provider.Settings.Secure.putString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f2c9a7e41b3d806");
        // Android creates the manifest's content providers before the application.
        Robolectric.setupContentProvider(ChuckContentProvider.class, getPackageName() + ".chuck.provider");
        super.onCreate();
    }
}
