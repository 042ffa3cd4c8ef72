/*
 * Hosts a single MyVideosFragment built for the tab id passed in the launching intent, and relays
 * outside events into it. Download additions arrive both from the DownloadsManager subject
 * subscribed in onCreate and through the DownloadListener callbacks. Removals, activity results
 * and connectivity changes are forwarded the same way. Every forwarding method shares the one
 * fragment reference, so it is set before the subscription starts, and the subscription is
 * released in onDestroy.
 */
package br.com.lanvonix.now.ui.myVideos;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.dorsafen.download.DownloadInfo;
import br.com.lanvonix.now.dorsafen.download.DownloadsManager;
import br.com.lanvonix.now.ui.FlavorActivity;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners.DownloadListener;

import butterknife.BindView;
import butterknife.ButterKnife;

import rx.Subscription;

public class MyVideosActivity extends FlavorActivity implements DownloadListener {
    public static final String TAB_ID = "tabId";

    private MyVideosFragment myVideosFragment;

    /**
     * Tab the fragment should open first, read from the intent extras under TAB_ID.
     */
    private MyVideosTab tabId;

    @BindView(R.id.appbar)
    AppBarLayout appbar;

    /**
     * Held only so that onDestroy can cancel the subscription.
     */
    private Subscription downloadAddedSubject;

    @BindView(R.id.activity_my_videos_frame_layout)
    FrameLayout activityMyVideosViewPager;

    @BindView(com.bitmovin.player.R.id.toolbar)
    Toolbar toolbar;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_videos);
        // Binding must run before setupActionBar, which hands the bound toolbar to
        // setSupportActionBar.
        ButterKnife.bind(this);
        // getExtras() is dereferenced directly, so whatever starts this activity must put a
        // MyVideosTab under TAB_ID.
        tabId = (MyVideosTab) getIntent().getExtras().getSerializable(TAB_ID);
        setupActionBar(getString(R.string.my_videos_activity_action_bar_text));
        // Creates myVideosFragment before the subscription below, so an emitted download never
        // meets a null fragment reference.
        inflateCategoryFragment();
        setupDownloadAddedListener();
    }

    /**
     * Each DownloadInfo emitted by the shared DownloadsManager subject goes to the fragment, which
     * passes it on to the downloads tab.
     */
    private void setupDownloadAddedListener() {
        downloadAddedSubject =
                DownloadsManager.getInstance().downloadAddedSubject.asObservable().subscribe(downloadInfo -> {
                    myVideosFragment.onDownloadAdded(downloadInfo);
                });
    }

    private void inflateCategoryFragment() {
        myVideosFragment = MyVideosFragment.newInstance(tabId);
        getSupportFragmentManager().beginTransaction()
                                   .replace(R.id.activity_my_videos_frame_layout, myVideosFragment)
                                   .commit();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The fragment is told first, then the base class; the fragment fans the result out to its
        // grid tabs.
        myVideosFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onDownloadRemoved(Content content) {
        myVideosFragment.onDownloadRemoved(content);
    }

    @Override public void onDownloadAdded(DownloadInfo downloadInfo) {
        myVideosFragment.onDownloadAdded(downloadInfo);
    }

    @Override public void onConnectionResumed() {
        super.onConnectionResumed();
        // On reconnecting, the pager is rebuilt with the online tab set and jumps to the BAIXADOS
        // tab.
        myVideosFragment.setNewAdapter(true);
    }

    @Override public void onDisconnected() {
        super.onDisconnected();
        // The fragment may not exist yet here, hence the null check; false rebuilds the pager with
        // only the offline tabs and forces no tab.
        if(myVideosFragment != null) {
        myVideosFragment.setNewAdapter(false);
        }
    }

    private void setupActionBar(String title) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // The subscription lambda captures this activity, so unsubscribing stops the manager's
        // subject from calling into it after destruction.
        if (downloadAddedSubject != null && !downloadAddedSubject.isUnsubscribed()) {
            downloadAddedSubject.unsubscribe();
        }
    }
}
