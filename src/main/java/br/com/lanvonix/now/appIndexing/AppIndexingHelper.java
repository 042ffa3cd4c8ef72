/*
 * Reports the screen the user is viewing to Google App Indexing as a view action on a deep-link
 * URI. indexingPage closes any session still open, connects the given client, builds the URI from
 * the page type and title, and starts the action. endingIndexingPage ends that action and
 * disconnects. This singleton's fields hold one session at a time.
 */
package br.com.lanvonix.now.appIndexing;

import android.net.Uri;

import br.com.lanvonix.now.deepLink.DeeplinkConstants;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndexingHelper {
    private static AppIndexingHelper instance;

    /**
     * True from a started view action until its end, so endingIndexingPage can be called safely
     * when nothing is open.
     */
    private boolean isStarted = false;

    private GoogleApiClient mClient;

    private Action viewAction;
    private Uri APP_URI;
    private UrlType type;
    private String TITLE;


    public static AppIndexingHelper getInstance() {
        if (instance == null) {
            instance = new AppIndexingHelper();
        }
        return instance;
    }

    public void indexingPage(UrlType type, String AppUrl, GoogleApiClient mClient) {
        endingIndexingPage();
        // endingIndexingPage has just cleared isStarted, so this guard returns only for a null
        // URL.
        if (isStarted || AppUrl == null) {
            return;
        }
        isStarted = true;
        this.mClient = mClient;
        this.type = type;

        mClient.connect();
        // The AppUrl text serves both as the action title and as the name in CHANNEL, MOVIE and
        // TVSHOW paths, so setURL must run after type and TITLE are set.
        TITLE = AppUrl;
        setURL(TITLE);
        viewAction = Action.newAction(
                Action.TYPE_VIEW,
                TITLE,
                APP_URI);
        AppIndex.AppIndexApi.start(mClient, viewAction);
    }

    public void endingIndexingPage() {
        if (isStarted) {
            AppIndex.AppIndexApi.end(mClient, viewAction);
            mClient.disconnect();
            isStarted = false;
        }
    }

    private void setURL(String title) {

        switch (type) {
            case HOME:
            case CINEMA:
            case TV:
            case SERIES:
            case KIDS:
            case NOW_CLUBE:
            case CUSTOM:
                APP_URI = DeeplinkConstants.BASE_URL.buildUpon().appendPath(type.getPath().toLowerCase())
                        .build();
                break;
            case CHANNEL:
                // The title is appended as-is, not percent-encoded, after spaces become hyphens
                // and it is lowercased. A channel named Canal Um gives the segment canal-um under
                // canal.
                APP_URI = DeeplinkConstants.BASE_URL.buildUpon().appendPath("canal")
                        .appendEncodedPath(title.replace(" ", "-").toLowerCase())
                        .build();
                break;
            case MOVIE:
                APP_URI = DeeplinkConstants.BASE_URL.buildUpon().appendPath("filme")
                        .appendEncodedPath(title.replace(" ", "-"))
                        .appendPath(type.getPath().toLowerCase())
                        .build();
                break;
            case TVSHOW:
                APP_URI = DeeplinkConstants.BASE_URL.buildUpon().appendPath("series-programa-de-tv")
                        .appendEncodedPath(title.replace(" ", "-"))
                        .appendPath(type.getPath().toLowerCase())
                        .build();
                break;
            default:
                APP_URI = DeeplinkConstants.BASE_URL;
        }

    }


}
