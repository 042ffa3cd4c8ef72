/*
 * Shows the full-screen cast controller with a custom action bar whose title and subtitle come
 * from the remote media's metadata, and reacts to cast sessions and receiver messages. onCreate
 * takes the RemoteMediaClient from the shared CastStatus session and installs the action bar along
 * with a metadata callback that refreshes the title and the start-time view. It then registers
 * itself with CastStatus for messages. While resumed, it listens for session changes and pushes
 * connection events to tag manager. Messages announcing a next episode store that content in
 * CastStatus and open CastNextEpisodeDialog, which onResume also opens whenever next content is
 * pending.
 */
package br.com.lanvonix.now.ui.cast;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.casting.CastMessageListener;
import br.com.lanvonix.now.casting.CastStatus;
import br.com.lanvonix.now.data.api.content.ContentDeserializer;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CastExtendedActivity extends ExpandedControllerActivity
        implements SessionManagerListener<CastSession>, CastMessageListener {

    private CastContext       castContext;
    private RemoteMediaClient remoteMediaClient;
    /**
     * Set to this activity in onCreate; onResume adds it and onPause removes it, so session events
     * are reported only while the activity is in the foreground.
     */
    public SessionManagerListener<CastSession> mSessionManagerListener;

    private TextView title;
    private TextView subtitle;
    private View     customActionBar;
    /**
     * Kept so onDestroy can unregister the same callback instance that was registered.
     */
    private RemoteMediaClient.Callback metadataCallback;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The entry transition is set before super.onCreate; the matching exit transition is set
        // in onPause when the activity is finishing.
        overridePendingTransition(R.anim.enter_from_bottom,
                R.anim.fade_out);
        super.onCreate(savedInstanceState);

        // With no current session, remoteMediaClient stays null, so no metadata callback is
        // registered and the titles are never filled in.
        if (CastStatus.getInstance().getCastSession() != null) {
            remoteMediaClient = CastStatus.getInstance().getCastSession().getRemoteMediaClient();
        }

        // Must run before the findViewById calls below because it inflates customActionBar, and
        // after remoteMediaClient is set because it registers the callback only on a non-null
        // client.
        changeActionBar();

        title = (TextView) customActionBar.findViewById(R.id.cast_extended_title);
        subtitle = (TextView) customActionBar.findViewById(R.id.cast_extended_subtitle);

        updateTitle();

        castContext = CastContext.getSharedInstance(this);

        mSessionManagerListener = this;

        CastStatus.getInstance().setCastMessageListener(this);

        HideStartTimeOnLive();
    }

    private void HideStartTimeOnLive() {
        if (remoteMediaClient != null &&
                remoteMediaClient.hasMediaSession() &&
                remoteMediaClient.getMediaInfo() != null) {

            View customControlsView = findViewById(R.id.expanded_controller_layout);
            TextView startTimeView = (TextView) customControlsView.findViewById(R.id.start_text);

            com.google.android.gms.cast.MediaMetadata metadata = remoteMediaClient.getMediaInfo().getMetadata();
            // The start time is visible only when the metadata field mediaType equals VOD; missing
            // metadata, a missing key or any other value hides it. Comparing from the literal
            // keeps a null value from throwing.
            startTimeView.setVisibility(metadata != null &&
                    "VOD".equals(metadata.getString("mediaType")) ? View.VISIBLE : View.GONE);
        }
    }

    private void changeActionBar() {
        // Apply custom ActionBar layout
        ActionBar actionBar = getSupportActionBar();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout params are dropped; setCustomView below
        // supplies match-parent params instead.
        customActionBar = inflater.inflate(R.layout.cast_extended_actionbar, null);

        if (remoteMediaClient != null) {
            metadataCallback = new RemoteMediaClient.Callback() {
                @Override
                public void onMetadataUpdated() {
                    updateTitle();
                    HideStartTimeOnLive();
                }
            };
            remoteMediaClient.registerCallback(metadataCallback);
        }

        // Clears the default title so that, once custom display is enabled, only the custom view's
        // title and subtitle show.
        actionBar.setTitle(null);
        actionBar.setCustomView(customActionBar, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

        actionBar.setDisplayShowCustomEnabled(true);
    }

    private void updateTitle() {
        if (remoteMediaClient != null &&
                remoteMediaClient.hasMediaSession()) {
            if (remoteMediaClient.getMediaInfo() != null &&
                    remoteMediaClient.getMediaInfo().getMetadata() != null) {
                // Title
                String titleText = remoteMediaClient.getMediaInfo().getMetadata()
                        .getString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE);
                // A null value leaves the previous text in place rather than blanking it, and the
                // same holds for the subtitle.
                if (titleText != null) {
                    title.setText(titleText);
                }

                // Subtitle
                String subtitleText = remoteMediaClient.getMediaInfo().getMetadata()
                        .getString(com.google.android.gms.cast.MediaMetadata.KEY_SUBTITLE);

                if (subtitleText != null) {
                    subtitle.setText(subtitleText);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_cast_expanded, menu);

        // Wires the media route item of the inflated menu to a cast button.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }

    @Override protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();

        castContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);

        // Shows the next-episode dialog for content that was stored while this activity was not
        // resumed.
        if (CastStatus.getInstance().getNextContent() != null) displayNextEpisodeDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Replaces the exit animation with a slide to the bottom only when the activity is
        // closing, not when another screen covers it.
        if (isFinishing()) overridePendingTransition(R.anim.fade_in, R.anim.exit_to_bottom);

        castContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so updateTitle and HideStartTimeOnLive are not
        // called back after destruction.
        if (remoteMediaClient != null && metadataCallback != null) {
            remoteMediaClient.unregisterCallback(metadataCallback);
        }
        super.onDestroy();
    }

    @Override
    public void onSessionStarted(CastSession session, String s) {
        // Starting and resuming a session both count as a successful connection, and both kinds of
        // failure count as an error; the four empty callbacks push nothing.
        GtmUtils.pushChromecastEvent(GTMHelper.Category.CHROMECAST_CONNECTION_APP_BUTTON, GTMHelper.Label.SUCCESS);
    }

    @Override
    public void onSessionStartFailed(CastSession session, int i) {
        GtmUtils.pushChromecastEvent(GTMHelper.Category.CHROMECAST_CONNECTION_APP_BUTTON, GTMHelper.Label.ERROR);
    }

    @Override
    public void onSessionEnding(CastSession castSession) { }

    @Override
    public void onSessionEnded(CastSession castSession, int i) {
        // Disconnection is pushed without a label, whatever the end reason.
        GtmUtils.pushChromecastEvent(GTMHelper.Category.CHROMECAST_DISCONNECTION, null);
    }

    @Override
    public void onSessionResuming(CastSession castSession, String s) { }

    @Override
    public void onSessionResumed(CastSession castSession, boolean b) {
        GtmUtils.pushChromecastEvent(GTMHelper.Category.CHROMECAST_CONNECTION_APP_BUTTON, GTMHelper.Label.SUCCESS);
    }

    @Override
    public void onSessionResumeFailed(CastSession castSession, int i) {
        GtmUtils.pushChromecastEvent(GTMHelper.Category.CHROMECAST_CONNECTION_APP_BUTTON, GTMHelper.Label.ERROR);
    }

    @Override
    public void onSessionStarting(CastSession castSession) { }

    @Override
    public void onSessionSuspended(CastSession castSession, int i) { }

    /**
     * The body is empty and super is not called, so the base activity's own focus-change handling
     * does not run.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) { }

    private void displayNextEpisodeDialog() {
        // The tag marks the single next-episode dialog; if a fragment with that tag already
        // exists, no second dialog is shown.
        Fragment prevDialog = getSupportFragmentManager().findFragmentByTag("fragment_edit_name");

        if (CastStatus.getInstance().getNextContent() != null) {
            if (prevDialog == null) {
                try {
                    FragmentManager fm = getSupportFragmentManager();
                    // Exceptions from creating or showing the dialog are logged instead of ending
                    // the activity.
                    CastNextEpisodeDialog editNameDialog = CastNextEpisodeDialog.newInstance();
                    editNameDialog.show(fm, "fragment_edit_name");
                } catch (Exception exception) {
                    Timber.e(exception, "displayNextEpisodeDialog: %s", exception.getMessage());
                }
            }
        }
    }

    @Override
    public void onMessageReceived(String message) {
        // Messages are matched by substring, and SHOW is tested first, so a message containing
        // both markers is handled as SHOW. The expected shape is a JSON object whose value field
        // holds nextEpisode and countdownTimer.
        if (message.contains("NEXT_EPISODE_SHOW")) {
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Content.class, new ContentDeserializer())
                    .create();
            try {
                // nextEpisode is turned back into a JSON string and parsed into Content by the
                // ContentDeserializer registered above.
                Content content = gson.fromJson(new JSONObject(message)
                        .getJSONObject("value").get("nextEpisode").toString(), Content.class);
                // The message is parsed a second time, and countdownTimer is read through its
                // string form, so either 30 or "30" yields 30.
                int countdownTimer = Integer.valueOf(new JSONObject(message)
                        .getJSONObject("value").get("countdownTimer").toString());

                CastStatus.getInstance().setNextContent(content, countdownTimer);

                displayNextEpisodeDialog();
                Timber.d("onApplicationConnected:  - " + message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (message.contains("NEXT_EPISODE_HIDE")) {
            // Clears the stored next content, so a later onResume no longer opens the dialog.
            CastStatus.getInstance().clearNextContent();
        }
    }
}
