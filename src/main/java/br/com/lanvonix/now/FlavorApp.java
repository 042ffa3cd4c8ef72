/*
 * Stores its instance before NetNowApp.onCreate runs, because the Crashlytics setup there calls
 * FlavorApp.getInstance().
 */
package br.com.lanvonix.now;

public class FlavorApp extends NetNowApp
{
    private static FlavorApp instance;

    public static synchronized FlavorApp getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        instance = this;
        super.onCreate();
    }
}
