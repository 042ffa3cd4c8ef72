/*
 * Hosts the downloads screen: a view pager with a page of current downloads and, only when the
 * signed-in user has expired downloads, a second page of expired ones with a visible tab strip.
 * onCreate either makes new page fragments or fetches the saved ones from the fragment manager,
 * then setupTabs builds the pager adapter from them and the hasExpirationTab flag. Download
 * removal and addition events arrive through DownloadListener and either rebuild the tabs or are
 * forwarded to the adapter. onSaveInstanceState stores the fragments and the flag under the same
 * keys onCreate reads.
 */
package br.com.lanvonix.now.ui.downloads;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.dorsafen.download.DownloadInfo;
import br.com.lanvonix.now.dorsafen.download.DownloadsManager;
import br.com.lanvonix.now.ui.BaseActivity;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners.DownloadListener;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.transitionseverywhere.TransitionManager;

public class DownloadsActivity extends BaseActivity implements DownloadListener {

    @BindView(com.bitmovin.player.R.id.toolbar)
    Toolbar toolbar;

    private ActionBar actionBar;

    @BindView(R.id.appbar)
    AppBarLayout appbar;

    @BindView(R.id.activity_downloads_tabs)
    TabLayout activityDownloadsTabs;

    @BindView(R.id.activity_downloads_view_pager)
    ViewPager activityDownloadsViewPager;

    private static final String CURRENT_TAB = "currentTab";
    private static final String EXPIRED_TAB = "expiredTab";
    private static final String HAS_EXPIRATION_TAB = "hasExpirationTab";

    DownloadsTabsAdapter downloadsTabsAdapter;

    /**
     * True when the user has at least one expired download; it decides whether the expired page
     * and tab strip exist and whether that fragment is saved and restored.
     */
    boolean hasExpirationTab;

    private DownloadsFragmentExpired downloadFragmentExpired;
    private DownloadsFragmentCurrent downloadsFragmentCurrent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);

        ButterKnife.bind(this);

        setupActionBar();
        if (savedInstanceState != null) {
            // The flag is read first because it tells whether an expired fragment was stored under
            // EXPIRED_TAB.
            this.hasExpirationTab = savedInstanceState.getBoolean(HAS_EXPIRATION_TAB);
            downloadsFragmentCurrent = (DownloadsFragmentCurrent) getSupportFragmentManager().getFragment(savedInstanceState, CURRENT_TAB);
            if (hasExpirationTab) {
                downloadFragmentExpired = (DownloadsFragmentExpired) getSupportFragmentManager().getFragment(savedInstanceState, EXPIRED_TAB);
            }
        } else {
            this.hasExpirationTab = DownloadsManager.getInstance().getExpiredDownloadsByUser(AuthorizationManager.getInstance().getUser()).size() > 0;
            downloadsFragmentCurrent = DownloadsFragmentCurrent.newInstance();

            if (hasExpirationTab) {
                downloadFragmentExpired = DownloadsFragmentExpired.newInstance();
            }
        }
        setupTabs();
    }

    private void setupTabs() {
        // Each call makes a new adapter that replaces the old one and gets both fragments and the
        // flag; the expired fragment is null when the flag was false in onCreate.
        downloadsTabsAdapter = new DownloadsTabsAdapter(getSupportFragmentManager(), this, downloadsFragmentCurrent, downloadFragmentExpired, hasExpirationTab);
        activityDownloadsViewPager.setAdapter(downloadsTabsAdapter);
        if (hasExpirationTab) {
            activityDownloadsTabs.setupWithViewPager(activityDownloadsViewPager);
            activityDownloadsTabs.setVisibility(View.VISIBLE);
        } else {
            // With no second page the tab strip is hidden, and the delayed transition animates
            // that change.
            TransitionManager.beginDelayedTransition(activityDownloadsTabs);
            activityDownloadsTabs.setVisibility(View.GONE);
        }
    }

    private void setupActionBar() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        addCastToMenu(menu);
        return true;
    }

    @Override
    public void onDownloadRemoved(Content content) {
        // Expired downloads are counted again after each removal: if none remain, the tabs are
        // rebuilt without the expired page; otherwise the adapter drops the content from its
        // pages.
        hasExpirationTab = DownloadsManager.getInstance().getExpiredDownloadsByUser(AuthorizationManager.getInstance().getUser()).size() > 0;
        if (!hasExpirationTab) {
            setupTabs();
        } else {
            downloadsTabsAdapter.removeContent(content);
        }
    }

    @Override
    public void onDownloadAdded(DownloadInfo downloadInfo) {
        // Additions never change hasExpirationTab; the adapter only gets the changed item.
        downloadsTabsAdapter.changeItem(downloadInfo);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        getSupportFragmentManager().putFragment(outState, CURRENT_TAB, downloadsFragmentCurrent);
        // Same condition as in onCreate, so the expired fragment is stored only when it will be
        // looked up on restore.
        if (hasExpirationTab) {
            getSupportFragmentManager().putFragment(outState, EXPIRED_TAB, downloadFragmentExpired);
        }
        outState.putBoolean(HAS_EXPIRATION_TAB, hasExpirationTab);
    }
}
