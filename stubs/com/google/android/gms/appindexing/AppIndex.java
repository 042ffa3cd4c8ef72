/* Stand-in for Google Play services' AppIndex (com.google.android.gms.appindexing): the App Indexing
 * service. Nothing is sent from this host: the actions in progress are kept in a list. */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");

    public static final List<Action> ACTIONS_IN_PROGRESS = new ArrayList<>();

    public static final AppIndexApi AppIndexApi = new AppIndexApi() {
        @Override
        public void start(GoogleApiClient client, Action action) {
            ACTIONS_IN_PROGRESS.add(action);
        }

        @Override
        public void end(GoogleApiClient client, Action action) {
            ACTIONS_IN_PROGRESS.remove(action);
        }
    };

    private AppIndex() {
    }
}
