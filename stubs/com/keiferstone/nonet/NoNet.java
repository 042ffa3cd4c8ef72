/* Stand-in for NoNet (com.keiferstone.nonet.NoNet), a connectivity monitor. It calls no outside
 * host: the state comes from the framework's ConnectivityManager, read when a monitor starts and
 * on every CONNECTIVITY_ACTION broadcast, and is reported to the callback as 100 (connected) or 0.
 * One monitor is kept per context (a new one replaces the old); an activity's monitor stops when
 * the activity is destroyed. The configured endpoint, timeout and poll frequencies are kept. */
package com.keiferstone.nonet;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.Map;
import java.util.WeakHashMap;

public final class NoNet {
    public static final int CONNECTED = 100;
    public static final int DISCONNECTED = 0;

    private static final Configuration configuration = new Configuration();
    private static final Map<Context, Monitor> monitors = new WeakHashMap<>();

    private NoNet() {
    }

    public static Configuration configure() {
        return configuration;
    }

    public static Monitor monitor(Context context) {
        return new Monitor(context);
    }

    public interface Callback {
        void onResult(int result);
    }

    public static final class Configuration {
        /**
         * Nothing in this stub reads these four fields, so they have no effect on the state
         * reported. NoNet itself uses them to ping the endpoint and decide when connectivity is
         * lost.
         */
        String endpoint;
        int timeout;
        int connectedPollFrequency;
        int disconnectedPollFrequency;

        public Configuration endpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Configuration timeout(int seconds) {
            this.timeout = seconds;
            return this;
        }

        public Configuration connectedPollFrequency(int seconds) {
            this.connectedPollFrequency = seconds;
            return this;
        }

        public Configuration disconnectedPollFrequency(int seconds) {
            this.disconnectedPollFrequency = seconds;
            return this;
        }
    }

    public static final class Monitor extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks {
        private final Context context;
        private Callback callback;

        Monitor(Context context) {
            this.context = context;
        }

        /** Starts monitoring, reporting the current state at once. */
        public Monitor callback(Callback callback) {
            this.callback = callback;
            synchronized (monitors) {
                Monitor previous = monitors.put(context, this);
                if (previous != null) {
                    previous.stop();
                }
            }
            Context app = context.getApplicationContext();
            app.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            if (context instanceof Activity) {
                ((Application) app).registerActivityLifecycleCallbacks(this);
            }
            report();
            return this;
        }

        public void stop() {
            Context app = context.getApplicationContext();
            app.unregisterReceiver(this);
            if (context instanceof Activity) {
                ((Application) app).unregisterActivityLifecycleCallbacks(this);
            }
            synchronized (monitors) {
                monitors.remove(context, this);
            }
        }

        private void report() {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            callback.onResult(info != null && info.isConnected() ? CONNECTED : DISCONNECTED);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            report();
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == context) {
                stop();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
