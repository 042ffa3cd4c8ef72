/*
 * Hosts a LiveFragment in a container and sets up a toolbar with an up button. On recreation it
 * gets the fragment back from saved state instead of adding a new one. Filter, back and logout
 * events are passed to that fragment. Live item clicks go to ActivityRoutes: a details screen, the
 * live player, a cannot-play error, or a toast saying the schedule is not live yet.
 */
package br.com.lanvonix.now.ui.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.model.LiveChannelAvailability;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.playerAuth.LivePlayerAuthManager;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.FlavorActivity;
import br.com.lanvonix.now.ui.ViewLocationType;
import br.com.lanvonix.now.ui.category.CategoryObject;
import br.com.lanvonix.now.ui.category.OnFragmentResumeListener;
import br.com.lanvonix.now.ui.epg.LiveFragment;
import br.com.lanvonix.now.ui.filter.FilterType;
import br.com.lanvonix.now.ui.live.banner.OnLiveClick;
import br.com.lanvonix.now.ui.player.ContentPlayPermissionStatus;
import br.com.lanvonix.now.ui.search.FilterContentListener;

import butterknife.BindView;
import butterknife.ButterKnife;

public class LiveActivity extends FlavorActivity implements OnFragmentResumeListener, OnLiveClick, FilterContentListener{

    private static final String LIVE_FRAGMENT = "liveFragment";

    /**
     * Only builds the intent; the caller must start it.
     */
    public static Intent newInstance(Context context) {
        return new Intent(context, LiveActivity.class);
    }

    /**
     * The toolbar id is resolved from the com.bitmovin.player R class, while the other views use
     * the app's own R class.
     */
    @BindView(com.bitmovin.player.R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.appbar) AppBarLayout appbar;
    @BindView(R.id.activity_live_container) FrameLayout activityLiveContainer;
    @BindView(R.id.drawer_layout) LinearLayout drawerLayout;
    private static final String MAIN_FRAGMENT_ID = "MainFragmentId";


    /**
     * Set in onCreate, either restored or newly created; the filter, back and logout handlers use
     * it without a null check, so they depend on onCreate having set it.
     */
    LiveFragment liveFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.live_activity);
        // Binding must happen before setupActionBar, which reads the toolbar field.
        ButterKnife.bind(this);
        setupActionBar(getString(R.string.live_activity_title));
        // After recreation the fragment manager has already restored its fragments, so this
        // fetches the reference saved in onSaveInstanceState rather than adding a second fragment.
        if (savedInstanceState != null) {
            liveFragment = (LiveFragment) getSupportFragmentManager().getFragment(savedInstanceState, LIVE_FRAGMENT);
        } else {
            inflateCategoryFragment();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved only when added, because putFragment throws for a fragment that is not attached to
        // this fragment manager.
        if (liveFragment != null && liveFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, LIVE_FRAGMENT, liveFragment);
        }
    }

    private void inflateCategoryFragment() {
        liveFragment = LiveFragment.newInstance();
        // Adds the fragment under the MAIN_FRAGMENT_ID tag; saved state uses the separate
        // LIVE_FRAGMENT key.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.activity_live_container, liveFragment, MAIN_FRAGMENT_ID)
                .commit();
    }

    @Override
    public void onFragmentResume(CategoryObject categoryObject) {
    }

    private void setupActionBar(String title) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the setup is skipped in that case.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow simply finishes this activity rather than navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLiveItemClick(View view, LiveContent liveContent, boolean haveNoSubscription, ViewLocationType viewLocationType) {
        // Clicks from the EPG always open details, whatever the channel's availability or
        // schedule.
        if (viewLocationType == ViewLocationType.EPG) {
            ActivityRoutes.getInstance(). openDetailsActivity(this, liveContent);
        } else if (liveContent.getTvChannel() != null && !liveContent.getTvChannel().isEmpty() && liveContent.getTvChannel().get(0) instanceof LiveChannel) {
            // Playback is attempted when the schedule is live now or when haveNoSubscription is
            // true.
            if (liveContent.isScheduleLiveNow() || haveNoSubscription) {
                // For a NOT_AVAILABLE channel, a signed-in user gets the cannot-be-bought error,
                // while a signed-out user still has the player opened.
                if (((LiveChannel) liveContent.getTvChannel().get(0)).getLiveChannelAvailability() != LiveChannelAvailability.NOT_AVAILABLE || AuthorizationManager.getInstance().getUser() == null) {
                    ActivityRoutes.getInstance(). openLivePlayerActivity(this, liveContent, null, null, null, false,false);
                } else {
                    new LivePlayerAuthManager(this).onCantPlay(ContentPlayPermissionStatus.ERROR_CANNOT_BE_BOUGHT);
                }
            } else {
                // Reached when the content is not live yet and haveNoSubscription is false.
                Toast.makeText(this, R.string.all_permission_error_schedule_not_live_yet, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onContentSubItemChecked(FilterType.FilterSubItem filterSubItem) {
    }

    @Override
    public void onFilterClick() {
        // Filters are applied before the panel closes.
        liveFragment.filterChannels();
        liveFragment.closeFilterOptions();

    }

    @Override
    public void onCloseButtonClick() {
        liveFragment.closeFilterOptions();

    }

    @Override
    public void onBackPressed() {
        // Back first closes a visible filter panel and only leaves the screen when no panel is
        // showing.
        if (liveFragment.isFilterVisible()) {
            liveFragment.closeFilterOptions();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLogout() {
        liveFragment.onLogout();
    }
}
